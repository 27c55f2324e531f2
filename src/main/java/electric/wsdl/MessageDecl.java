/*
 * Describes the input or output declaration of an operation: the element name, an optional name
 * attribute and the referenced message. A shared empty Message marks the void case, used when no
 * element exists or no message was given, and writeWSDL writes nothing for it.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.util.Vector;

public class MessageDecl implements IWSDLConstants
{

	/**
	 * Sentinel compared by identity in isVoid and writeWSDL; because it has zero parts,
	 * addDependencies adds nothing for a void declaration.
	 */
	private static final Message VOID = new Message();
	
	String type;
	String name;
	Message message;

	public MessageDecl( String type )
	{
		this.type = type;
		this.message = MessageDecl.VOID;
	}
	
	public MessageDecl( Operation op, Element element, String type )
		throws WSDLException, SchemaException
	{
		this.type = type;
		
		// type serves both as the child element to look for, such as input or output, and as the
		// element name written back.
		Element node = element.getElement( type );

		if ( node == null )
		{
			message = MessageDecl.VOID;
			return;
		}

		name = node.getAttributeValue( "name" );
		
		String messageStr = node.getAttributeValue( "message" );
		
		if ( messageStr == null )
			throw new WSDLException( "<"+type+"> is missing message attribute" );
		
		WSDL wsdl = op.getWSDL();
		String messageQName = node.getQName( messageStr );
		
		message = wsdl.getMessage( messageQName );
	}

	public MessageDecl( Message message, String name, String type )
	{
		this.type = type;
		this.message = message;
		this.name = name;
	}

	public void addDependencies( Vector v )
	{
		message.addDependencies( v );
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public Message getMessage()
	{
		return message;
	}
	
	public void setMessage( Message message )
	{
		this.message = message;
	}

	public void writeWSDL( Element parent )
	{
		if ( message != VOID )
		{
			String wsdlNS = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
			
			Element node = parent.addElement( wsdlNS, type );
			
			node.setAttribute( "name", name );
			node.setAttribute( "message", "tns:"+message.getName() );
		}
	}

	public boolean isVoid()
	{
		return message == VOID;
	}

}
