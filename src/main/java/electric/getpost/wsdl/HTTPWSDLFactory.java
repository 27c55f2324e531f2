/*
 * Plugs HTTP GET and POST into WSDL reading and generation. newBinding and newPort return null
 * when the element has no http:binding or http:address child, and otherwise parse it. addPorts
 * generates one GET and one POST binding, each with its port type, from the given methods. It adds
 * ports only for adapters whose protocol appears in the static list filled by addProtocol.
 */
package electric.getpost.wsdl;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public class HTTPWSDLFactory implements IWSDLFactory
{
    /**
     * Static, so the list is shared by every factory instance. While it is empty, bindings are
     * still generated but no ports are added.
     */
    private static String protocols[] = new String[0];

    public static void addProtocol( String protocol )
    {
        // Adapter protocols are lowercased before the lookup, so a protocol registered as "HTTP"
        // never matches; it must be registered as "http".
        protocols = (String[]) ArrayUtil.addElement( protocols, protocol );
    }

// IWSDLFactory methods

    public Binding newBinding( WSDL wsdl, String namespace, Element xml )
        throws WSDLException, SchemaException
    {
        if ( xml.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "binding" ) == null )
            return null;
        return new HTTPBinding( wsdl, namespace, xml );
    }

    public Port newPort( Service service, Element xml )
        throws WSDLException, SchemaException
    {
        if ( xml.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "address" ) == null )
            return null;
        return new HTTPPort( service, xml );
    }

    public void addPorts( WSDL wsdl, Service service, String name, Method methods[], XURL[] adapters, Context context )
        throws WSDLException, SchemaException
    {
        // GET is generated before POST, so the GET binding and port type are added to the WSDL
        // first.
        addPort( wsdl, service, name, methods, adapters, true, "-HttpGet" );
        addPort( wsdl, service, name, methods, adapters, false, "-HttpPost" );
    }

    private void addPort( WSDL wsdl, Service service, String name, Method methods[], XURL[] adapters, boolean isGet, String suffix )
        throws WSDLException, SchemaException
    {
        // Without endpoints there is no service: the binding alone goes into the WSDL.
        HTTPBinding binding = new HTTPBinding( wsdl, service != null ? service.getNamespace() : wsdl.getTargetNamespace(), name, methods, isGet, suffix );
        wsdl.add( binding.getPortType() );
        wsdl.add( binding );

        // A null service skips the loop, so the bindings are written without ports.
        for( int i=0; service != null && i<adapters.length; i++ )
            if ( ArrayUtil.indexOf( adapters[i].getProtocol().toLowerCase(), protocols ) != -1 )
                service.addPort( new HTTPPort( service, binding, name, adapters[i] ) );
    }
}
