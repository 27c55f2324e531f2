package electric.soap;

import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaProperties;

/**
 * A SOAP message: an envelope document, or when optimized a document whose root is the bare call
 * or response element, plus MIME headers and attachments. A Fault in the body makes the message
 * an exception.
 */
public class SOAPMessage implements ISOAPConstants
{
    private Document document;
    /**
     * Set together with the document: setDocument clears it, setOptimizedDocument sets it.
     */
    private boolean optimized;
    private MIMEHeaders mimeHeaders = new MIMEHeaders();
    private MIMEData[] attachments;

    public SOAPMessage()
    {
    }

    public void setDocument( Document document )
    {
        this.document = document;
        this.optimized = false;
    }

    public Document getDocument()
    {
        return document;
    }

    public void setOptimizedDocument( Document document )
    {
        this.document = document;
        this.optimized = true;
    }

    public boolean isOptimized()
    {
        return optimized;
    }

    public Element getRoot()
    {
        return document == null ? null : document.getRoot();
    }

    /**
     * Returns the Body of the envelope, or null when there is none (e.g. optimized messages).
     */
    public Element getBody()
    {
        Element root = getRoot();
        // The Body is found by local name; an envelope without one gives null.
        return root == null || optimized ? null : root.getElement( "Body" );
    }

    /**
     * Adds an entry to the Header, which is made before the Body when missing. Optimized messages
     * have no envelope and so no header; the entry is then dropped.
     */
    public void addHeaderElement( Element element )
    {
        Element root = getRoot();

        if ( root == null || optimized )
            return;

        Element header = root.getElement( "Header" );

        if ( header == null )
            header = root.insertElement( Namespaces.getPrefix( root, SOAP_ENVELOPE, "soap" ), "Header" );

        header.addElement( element );
    }

    public void addMIMEHeader( String name, String value )
    {
        mimeHeaders.addHeader( name, value );
    }

    public MIMEHeaders getMIMEHeaders()
    {
        return mimeHeaders;
    }

    /**
     * If parsing throws, the previous document and flag are left as they were.
     */
    public void setBytes( byte[] bytes, boolean optimized ) throws ParseException
    {
        this.document = new Document( bytes );
        this.optimized = optimized;
    }

    public byte[] getBytes()
    {
        return document.getBytes();
    }

    public boolean hasAttachments()
    {
        // An empty attachment array counts as none.
        return attachments != null && attachments.length > 0;
    }

    public MIMEData[] getAttachments()
    {
        return attachments;
    }

    public void setAttachments( MIMEData[] attachments )
    {
        this.attachments = attachments;
    }

    /**
     * True when the first element of the body is a Fault.
     */
    public boolean isException()
    {
        return getFault() != null;
    }

    /**
     * Returns the fault of this message, or null if it is not a fault.
     */
    public SOAPException getSOAPException()
    {
        Element fault = getFault();
        // Each call builds a new exception from the Fault element.
        return fault == null ? null : new SOAPException( fault );
    }

    /**
     * Replaces the content with a fault envelope for the throwable; anything but a SOAPException
     * becomes a Server fault.
     */
    public void setException( Throwable throwable )
    {
        // A SOAPException keeps its own fault code.
        SOAPException exception = throwable instanceof SOAPException ? (SOAPException)throwable : new SOAPException( throwable, "Server" );
        // The document is replaced and the optimized flag cleared, so a fault is always a full
        // envelope, even for an optimized request.
        setDocument( SOAPEnvelopes.newLiteralEnvelope( SchemaProperties.getDefaultSchema() ) );
        exception.writeFault( getBody() );
    }

    private Element getFault()
    {
        Element body = getBody();
        Element first = body == null ? null : body.getFirstElement();
        // Unlike getBody, the Fault is matched by namespace as well as name, and only as the first
        // body element.
        return first != null && first.hasName( SOAP_ENVELOPE, "Fault" ) ? first : null;
    }

    public String toString()
    {
        // A message without a document prints as an empty string.
        return document == null ? "" : document.toString();
    }
}
