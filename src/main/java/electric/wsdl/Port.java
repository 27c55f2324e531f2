/*
 * Represents a named WSDL port that links a service to a binding and an optional endpoint URL.
 * Parsing resolves the binding attribute through the service's WSDL, while the other constructor
 * takes all four values directly; writeWSDL emits only the name and binding, not the endpoint.
 */
package electric.wsdl;

import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

public class Port
{

	protected Service service;
	protected String name;
	protected Binding binding;
	/**
	 * Null after parsing; assigned by the four-argument constructor or by either setEndpoint.
	 */
	protected XURL endpoint;
	
	public Port( Service service, Element node )
		throws WSDLException, SchemaException
	{
		this.service = service;
		
		name = node.getAttributeValue( "name" );
		
		if ( name == null )
			throw new WSDLException( "<port> is missing name attribute" );
		
		String bindingStr = node.getAttributeValue( "binding" );
		
		if ( bindingStr == null )
			throw new WSDLException( "<port> is missing binding attribute" );
		
		String bindingQ = node.getQName( bindingStr );
		WSDL wsdl = service.getWSDL();
		binding = wsdl.getBinding( bindingQ );
	}

	public Port( Service service, Binding binding, String name, XURL endpoint )
	{
		this.service = service;
		this.binding = binding;
		this.name = name;
		this.endpoint = endpoint;
	}
	
	public String toString()
	{
		return "Port( "+name+" )";
	}
	
	public String getName()
	{
		return name;
	}
	
	public Service getService()
	{
		return service;
	}
	
	public Binding getBinding()
	{
		return binding;
	}
	
	public XURL getEndpoint()
	{
		return endpoint;
	}

	public void setEndpoint( XURL endpoint )
	{
		this.endpoint = endpoint;
	}
	
	public void setEndpoint( String url )
		throws MalformedURLException
	{
		this.endpoint = new XURL( url );
	}
	
	public Element writeWSDL( Element parent )
	{
		Element node = parent.addElement( parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" ), "port" );
		
		node.setAttribute( "name", name );
		// The binding is referenced as tns plus its local name, so tns must map to the binding's
		// namespace in the written document.
		node.setAttribute( "binding", "tns:"+binding.getName() );
		
		return node;
	}

}
