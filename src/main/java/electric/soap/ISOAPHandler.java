package electric.soap;

/**
 * A published target that handles raw SOAP messages itself.
 */
public interface ISOAPHandler
{
    /**
     * Returns the response message built for the given request message.
     */
    public SOAPMessage handle( SOAPMessage request );
}
