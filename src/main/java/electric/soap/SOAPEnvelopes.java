package electric.soap;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;

/**
 * Makes the empty documents that SOAP messages are written into.
 */
public final class SOAPEnvelopes implements ISOAPConstants, ISchemaConstants
{
    /**
     * An optimized message has no envelope: the call element becomes the root later.
     */
    public static Document newOptimizedEnvelope()
    {
        // No envelope, Body or namespace declarations are made here; the response writer names the
        // root element itself.
        return new Document();
    }

    /**
     * An envelope with an empty body for literal content, declaring xsd and xsi for the given
     * XML schema version.
     */
    public static Document newLiteralEnvelope( String xsdVersion )
    {
        return newEnvelope( xsdVersion, false );
    }

    /**
     * Like a literal envelope, plus the soapenc prefix and the SOAP encoding style.
     */
    public static Document newEncodedEnvelope( String xsdVersion )
    {
        return newEnvelope( xsdVersion, true );
    }

    private static Document newEnvelope( String xsdVersion, boolean encoded )
    {
        Document document = new Document();
        Element envelope = document.newRoot();
        envelope.setNamespace( "soap", SOAP_ENVELOPE );
        envelope.setNamespace( "xsd", xsdVersion );
        envelope.setNamespace( "xsi", xsdVersion + "-instance" );

        if ( encoded )
        {
            envelope.setNamespace( "soapenc", SOAP_ENCODING );
            envelope.setAttribute( "soap", "encodingStyle", SOAP_ENCODING );
        }

        // The element is named after the prefixes are declared on it, so "soap" is already bound
        // here.
        envelope.setName( "soap", "Envelope" );
        // Body is the only child; SOAPMessage.addHeaderElement later inserts a Header before it.
        envelope.addElement( "soap", "Body" );
        return document;
    }
}
