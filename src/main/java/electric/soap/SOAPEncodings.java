package electric.soap;

import electric.util.Context;
import electric.xml.Document;
import electric.xml.Instruction;

/**
 * The character encoding of outgoing SOAP requests: none by default (UTF-8 without a declaration),
 * a configured encoding, or the system default encoding.
 */
public final class SOAPEncodings
{
    private static String defaultEncoding;
    private static boolean useSystemDefaultEncoding;

    public static void setDefaultEncoding( String encoding )
    {
        defaultEncoding = encoding;
    }

    public static void setUseSystemDefaultEncoding( boolean flag )
    {
        useSystemDefaultEncoding = flag;
    }

    /**
     * Declares the encoding in the document's XML declaration, which getBytes then follows, and
     * in the message's Content-Type header for the transport. Does nothing when no encoding is
     * chosen.
     */
    public static void setEncoding( SOAPMessage message )
    {
        // The system default flag takes precedence over a configured encoding.
        String encoding = useSystemDefaultEncoding ? Context.getSystemProperty( "file.encoding" ) : defaultEncoding;
        Document document = message.getDocument();

        // With no encoding or no document, neither the declaration nor the header is touched.
        if ( encoding == null || document == null )
            return;

        // For example, "ISO-8859-1" gives "version='1.0' encoding='ISO-8859-1'".
        String content = "version='1.0' encoding='" + encoding + "'";

        // An existing XML declaration is rewritten, since a document may begin with only one.
        if ( document.getFirstChild() instanceof Instruction && "xml".equals( ((Instruction)document.getFirstChild()).getTarget() ) )
            ((Instruction)document.getFirstChild()).setContent( content );
        else
            document.insertBefore( new Instruction( "xml", content ), document.getFirstChild() );

        // This replaces any Content-Type already set with text/xml in the chosen charset.
        message.getMIMEHeaders().setHeader( "Content-Type", "text/xml; charset=" + encoding );
    }
}
