package electric.soap;

import electric.soap.rpc.Parameter;
import electric.util.ArrayUtil;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;

/**
 * Moves MIME data arguments and results into the attachments of a message and back. On the wire
 * the parameter element refers to its part with href="cid:...".
 */
public final class SOAPAttachments
{
    /**
     * Attaches the MIME data passed to the input parameters.
     */
    public static void addRequestAttachments( SOAPMessage message, Parameter[] parameters, Object[] args )
    {
        // Arguments are matched to parameters by index, so args must be at least as long as
        // parameters.
        for ( int i = 0; i < parameters.length; i++ )
            if ( parameters[ i ].isInput() )
                addAttachment( message, parameters[ i ].getRawObject( args[ i ] ) );
    }

    /**
     * Attaches the value if it is MIME data.
     */
    static void addAttachment( SOAPMessage message, Object value )
    {
        // Values that are not MIME data are ignored, so every argument can be passed through here.
        if ( !(value instanceof MIMEData) )
            return;

        // Existing attachments are kept, and the new one goes at the end, so parts follow
        // parameter order.
        MIMEData[] attachments = message.hasAttachments() ? message.getAttachments() : new MIMEData[ 0 ];
        message.setAttachments( (MIMEData[])ArrayUtil.addElement( attachments, value ) );
    }

    /**
     * Makes each attachment of the message available to the reader under its "cid:" label.
     */
    public static void registerAttachments( SOAPMessage message, IReader reader )
    {
        MIMEData[] attachments = message.getAttachments();

        for ( int i = 0; i < attachments.length; i++ )
        {
            String label = attachments[ i ].getContentLabel();
            // An attachment without a label is registered under a generated id instead.
            reader.setProperty( label != null ? label : attachments[ i ].generateId(), attachments[ i ] );
        }
    }
}
