package electric.soap;

import electric.util.log.Log;

/**
 * Constants shared by the SOAP classes.
 */
public interface ISOAPConstants
{
    /**
     * Log code for SOAP messages sent and received.
     */
    public final static long SOAP_EVENT = Log.getCode( "SOAP" );

    /**
     * The SOAP 1.1 envelope namespace.
     */
    public final static String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
}
