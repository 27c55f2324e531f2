package electric.soap.wsdl;

import electric.soap.ISOAPConstants;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * SOAP-specific binding: holds the transport, the style and one SOAPOperation per wsdl operation,
 * built either from parsed WSDL xml or from Java methods.
 */
public final class SOAPBinding extends Binding implements IWSDLConstants, ISOAPConstants
{
	/**
	 * Used only by the method-based constructor when the context has no "style" property; changing
	 * it affects bindings built afterwards, not existing ones.
	 */
	private static String defaultStyle = "rpc";

	//transport
	private String transport;
	
	//style
	private String style;

	//the soapOperations
	private SOAPOperation[] operations = new SOAPOperation[0];

	/**
	 * creates from xml
	 */ 
	public SOAPBinding( WSDL wsdl, String name, Element element ) throws WSDLException, SchemaException
	{
		super( wsdl, name, element );
		
		// The soap:binding child is dereferenced without a null check, so a binding element
		// lacking it fails here with a NullPointerException.
		Element binding = element.getElement( "http://schemas.xmlsoap.org/wsdl/soap/", "binding" );
	
		transport = binding.getAttributeValue( "transport" );
		if ( transport == null )
			transport = "http://schemas.xmlsoap.org/soap/http";
	
		style = binding.getAttributeValue( "style" );
		// Parsed bindings default to "document" when style is absent, unlike method-built
		// bindings, which fall back to defaultStyle.
		if ( style == null )
			style = "document";
		
		// Operations are added one at a time because each SOAPOperation asks this binding which
		// wsdl operations are already claimed, so overloads with the same name map to distinct
		// operations.
		Elements list = element.getElements( "operation" );
		while ( list.hasMoreElements() )
			addSOAPOperation( new SOAPOperation ( this, list.next() ) );
	}

	public SOAPBinding( WSDL wsdl, String name, String type, Method[] methods, Context context ) throws WSDLException, SchemaException
	{
		super( wsdl, name, type );
		// The port type is built here so each generated operation can be registered on it in the
		// loop below.
		this.portType = new PortType( wsdl, name, type );

		transport = "http://schemas.xmlsoap.org/soap/http";
		
		style = (String)Context.getProperty( context, "style" );
		if ( style == null )
			style = defaultStyle;

		// rpc style pairs with encoded use and any other style with literal use, e.g. "document"
		// gives "literal".
		String use = style.equals("rpc") ? "encoded" : "literal";
		String namespace = context.getStringProperty( "namespace" );
		Object soapAction = context.getProperty( "soapAction" );
		
		//construct the soapOperations
		for ( int i=0; i<methods.length; i++ )
		{
			SOAPOperation sop = new SOAPOperation( this, methods, i, namespace, use, soapAction );
			// The operation is added to the port type before the SOAPOperation is stored, keeping
			// both lists in the same order.
			portType.addOperation( sop.operation );
			addSOAPOperation( sop );
		}		
		
	}

	public String toString()
	{
		return "SOAPBinding( "+namespace+":"+name+" )";
	}

	/**
	 * returns the style of this binding (rpc or document)
	 */ 
	public String getStyle()
	{
		return style;
	}

	/**
	 * sets the default style (rpc or document);
	 */ 
	public static void setDefaultStyle( String style )
	{
		defaultStyle = style;
	}

	/**
	 * returns the transport for this binding
	 */ 
	public String getTransport()
	{
		return transport;
	}

	/**
	 * adds an SOAPOperation to this binding
	 */
	private void addSOAPOperation( SOAPOperation op )
	{
		// Grows the array by one per call, so the order of operations matches the order they were
		// added.
		operations = (SOAPOperation[])ArrayUtil.addElement( operations, op );
	}
	
	/**
	 * returns the SOAPOperation associated with the given Operation
	 */ 
	public SOAPOperation getSOAPOperation( Operation operation )
	{
		// Matches by identity, not equals, so only the exact Operation instance used at
		// construction is found.
		for ( int i=0; i<operations.length; i++ )
			if ( operations[i].operation == operation )
				return operations[i];

		return null;
	}

	/**
	 * returns a list of the SOAPOperations in this Binding
	 */
	public SOAPOperation[] getSOAPOperations()
	{
		return operations;
	}

	/**
	 * returns a list of the SOAPOperations in this Binding
	 */
	public IOperation[] getOperations()
	{
		// Returns the internal array itself; callers that modify it change this binding's
		// operation list.
		return operations;
	}

	/**
	 * write the wsld for this binding
	 */ 
	public Element writeWSDL( Element binding )
	{
		// The soap:binding element must follow the generic binding content and precede the
		// operation elements written below.
		Element ele = super.writeWSDL( binding );
		
		//write soap details
		Element soapBinding = ele.addElement( "soap", "binding" );
		soapBinding.setAttribute( "style", style );
		soapBinding.setAttribute( "transport", transport );
		
		//write soap operation details
		for ( int i=0; i<operations.length; i++ )
			operations[i].writeWSDL( ele );

		return ele;
	}
}
