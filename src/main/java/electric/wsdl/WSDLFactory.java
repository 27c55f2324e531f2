package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * Generic fallback factory used by WSDL. It accepts every binding and port element, so it never
 * returns null.
 */
public class WSDLFactory implements IWSDLFactory
{
	/**
	  * creates a new Binding represented by this element
	  */
	public Binding newBinding( WSDL wsdl, String uri, Element binding )
		throws WSDLException, SchemaException
	{
		return new Binding( wsdl, uri, binding );
	}
	
	
	/**
	  * creates a new Port represented by this element
	  */
	public Port newPort( Service service, Element port )
		throws WSDLException, SchemaException
	{
		return new Port( service, port );
	}

	
	/**
	 * Adds no ports. A protocol mapped to this factory contributes nothing when a definition is
	 * built from Java methods.
	 */
	public void addPorts( WSDL wsdl, Service service, String name, Method[] methods, XURL[] xurls, Context context )
	{		
	}
}
