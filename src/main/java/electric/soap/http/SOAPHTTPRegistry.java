/*
 * Resolves http and https WSDL paths to SOAP references and never publishes. bind loads the WSDL
 * and takes the endpoint from the context's endpoint property when present, otherwise from the
 * first SOAP port found. It returns null for other paths so that other registries can try them.
 */
package electric.soap.http;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.util.Enumeration;

/**
 * Binds http(s) WSDL URLs: loads the WSDL and returns a SOAPHTTPReference to its first SOAP
 * endpoint, or to the context's "endpoint" when set. Other paths are left to other registries.
 */
public final class SOAPHTTPRegistry implements IRegistry
{
    /**
     * Publishing and unpublishing are refused by returning false, leaving those paths to other
     * registries.
     */
    public boolean publish( String path, Object object ) throws RegistryException
    {
        return false;
    }

    public boolean unpublish( String path ) throws RegistryException
    {
        return false;
    }

    public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
    {
        if( path == null || !(path.startsWith( "http:" ) || path.startsWith( "https:" )) )
            return null;

        try
        {
            WSDL wsdl = WSDLLoader.getWSDL( path, context, interfaces );
            String endpoint = context == null ? null : context.getStringProperty( "endpoint" );
            XURL xurl = endpoint != null ? new XURL( endpoint ) : getSOAPEndpoint( wsdl );

            if( xurl == null )
                throw new RegistryException( "no SOAP endpoint in " + path );

            return new SOAPHTTPReference( wsdl, xurl );
        }
        catch( RegistryException e )
        {
            throw e;
        }
        catch( RuntimeException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new RegistryException( e );
        }
    }

    /**
     * Walks the services in enumeration order and each service's ports in array order, returning
     * the first SOAP port's endpoint; returns null when no port is a SOAPPort.
     */
    private static XURL getSOAPEndpoint( WSDL wsdl )
    {
        for( Enumeration services = wsdl.getServices(); services.hasMoreElements(); )
        {
            Port[] ports = ((Service) services.nextElement()).getPorts();
            for( int i = 0; i < ports.length; i++ )
                if( ports[ i ] instanceof SOAPPort )
                    return ports[ i ].getEndpoint();
        }

        return null;
    }
}
