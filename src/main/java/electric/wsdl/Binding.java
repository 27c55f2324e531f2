/*
 * Models a named WSDL binding that links a qualified name to a port type, either parsed from a
 * binding element or built directly by name, and writes itself back as a binding element.
 * Namespace prefixes come from the owning WSDL, and the type attribute is resolved through
 * WSDL.getPortType, so that port type must be resolvable when the parsing constructor runs.
 */
package electric.wsdl;

import electric.util.IQNamed;
import electric.util.reflect.IOperation;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;

public class Binding implements IQNamed
{
	
	/**
	 * Shared empty array returned by getOperations, so callers get a non-null result that lists no
	 * operations.
	 */
	private static IOperation[] NO_OPERATIONS = new IOperation[0];
	
	protected WSDL wsdl;
	protected String namespace;
	protected String name;
	protected PortType portType;
	
	public Binding( WSDL wsdl, String namespace, Element element )
		throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		
		name = element.getAttributeValue( "name" );
		
		if ( name == null )
			throw new WSDLException( "<binding> is missing name attribute" );
		
		String type = element.getAttributeValue( "type" );
		
		if ( type == null )
			throw new WSDLException( "<binding> is missing type attribute" );
			
		portType = wsdl.getPortType( element.getQName( type ) );
	}

	/**
	 * portType stays null here, so getTypes and writeWSDL need it assigned by other code before
	 * they are called.
	 */
	public Binding( WSDL wsdl, String namespace, String name )
	{
		this.wsdl = wsdl;
		this.namespace = namespace;
		this.name = name;
	}
	
	public String toString()
	{
		return "Binding( "+namespace+":"+name+" )";
	}
	
	public WSDL getWSDL()
	{
		return wsdl;
	}
	
	public Namespaces getNamespaces()
	{
		return wsdl.getNamespaces();
	}

	public String getNamespace()
	{
		return namespace;
	}
	
	public String getName()
	{
		return name;
	}

	public PortType getPortType()
	{
		return portType;
	}
	
	public IOperation[] getOperations()
	{
		return NO_OPERATIONS;
	}

	public Enumeration getTypes() 
	  throws SchemaException
	{
		return portType.getTypes();
	}

	public Element writeWSDL( Element parent )
	{
		String wsdlNS = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );

		Element node = parent.addElement( wsdlNS, "binding" );
		
		node.setAttribute( "name", name );
		// The type attribute is the tns prefix plus the port type's local name, so tns must map to
		// that port type's namespace in the written document.
		node.setAttribute( "type", "tns:"+portType.getName() );
		
		return node;
	}

}
