package electric.soap;

import electric.util.Context;

/**
 * Sees a SOAP message on its way in or out. The context is a scratch context for the one message;
 * an inbound interceptor that processes a header marks it understood by setting a property named
 * after the header element.
 */
public interface ISOAPInterceptor
{
    /**
     * Works on the message in place; there is no return value to replace it.
     */
    public void intercept( SOAPMessage message, Context context );
}
