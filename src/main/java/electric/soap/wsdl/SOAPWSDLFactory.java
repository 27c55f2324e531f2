package electric.soap.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * Makes the SOAP bindings and ports of WSDL documents, both when parsing and when building a
 * definition from Java methods. Registered for the "soap" protocol at startup.
 */
public class SOAPWSDLFactory implements IWSDLFactory, ISchemaConstants
{
    public static void startup()
    {
        // Registered under the key "soap".
        WSDL.addFactory( "soap", new SOAPWSDLFactory() );
    }

    /**
     * Returns null for bindings without a soap:binding, so that other factories may take them.
     */
    public Binding newBinding( WSDL wsdl, String namespace, Element xml )
        throws WSDLException, SchemaException
    {
        // Returns null so that other factories may take the binding.
        if ( xml.getElement( WSDL_SOAP, "binding" ) == null )
            return null;

        return new SOAPBinding( wsdl, namespace, xml );
    }

    /**
     * Returns null for ports without a soap:address.
     */
    public Port newPort( Service service, Element xml )
        throws WSDLException, SchemaException
    {
        if ( xml.getElement( WSDL_SOAP, "address" ) == null )
            return null;

        // The port is built from this element alone.
        return new SOAPPort( service, xml );
    }

    /**
     * Adds the port type and SOAP binding for the methods, and one SOAP port per endpoint. The
     * service is null when there are no endpoints; the binding then takes the target namespace.
     */
    public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] endpoints, Context context )
        throws WSDLException, SchemaException
    {
        // The namespace comes from the service when there is one, otherwise from the document's
        // target namespace.
        SOAPBinding binding = new SOAPBinding( wsdl, service != null ? service.getNamespace() : wsdl.getTargetNamespace(), name, methods, context );
        // The port type is added before the binding that refers to it.
        wsdl.add( binding.getPortType() );
        wsdl.add( binding );

        // With no service the loop never runs, so endpoints is not touched and may be null.
        for ( int i = 0; service != null && i < endpoints.length; i++ )
            service.addPort( new SOAPPort( service, binding, name, endpoints[ i ] ) );
    }
}
