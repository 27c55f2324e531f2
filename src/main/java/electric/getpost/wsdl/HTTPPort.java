package electric.getpost.wsdl;

import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Represents a WSDL port whose endpoint is a plain HTTP address. Parsing requires an address child
 * with a location attribute and throws WSDLException if either is absent. A failure to set the
 * endpoint is rethrown as a WSDLException built from its message. The generating constructor names
 * the port from a prefix and the binding's verb.
 */
public final class HTTPPort extends Port
{

// constructor

    public HTTPPort( Service service, Element xml )
        throws WSDLException, SchemaException
    {
        super( service, xml );

        Element element = xml.getElement("address");
        if ( element == null ) 
            throw new WSDLException("HTTP <port> is missing address element");

        String location = element.getAttributeValue("location");
        if ( location == null )
            throw new WSDLException("HTTP <port> is missing location attribute");

        try 
        {
            setEndpoint( location );
        } 
        catch ( Exception ex )
        {
            // Only the exception's toString text is kept, so callers see one exception type but
            // lose the original stack trace.
            throw new WSDLException( ex.toString() );
        }
    }

    public HTTPPort( Service service, HTTPBinding binding, String prefix, XURL endpoint )
    {
        // For example, prefix "Quote" with a GET binding gives the port name "Quote-HttpGet", the
        // same suffix the factory gives the binding.
        super( service, binding, prefix+(binding.isGet() ? "-HttpGet" : "-HttpPost"), endpoint );
    }

// generate WSDL

    public Element writeWSDL( Element parent )
    {
        Element element = super.writeWSDL( parent );
        element.addElement( "http", "address" ).setAttribute( "location", endpoint.toString() );
        return element;
    }

}
