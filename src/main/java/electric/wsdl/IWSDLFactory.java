package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * A protocol factory registered with WSDL.addFactory. It builds the bindings and ports of its
 * protocol, from parsed elements or from Java methods. A null return means "not mine".
 */
public interface IWSDLFactory
{
    /**
     * creates the binding for the element, or null if the binding is not of this protocol
     */
    Binding newBinding( WSDL wsdl, String namespace, Element binding ) throws WSDLException, SchemaException;

    /**
     * creates the port for the element, or null if the port is not of this protocol
     */
    Port newPort( Service service, Element port ) throws WSDLException, SchemaException;

    /**
     * adds the port type, binding and one port per endpoint for the methods
     */
    void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] xurls, Context context ) throws WSDLException, SchemaException;
}
