/*
 * Represents one WSDL operation with its input and output declarations, parameter order and
 * documentation. It is built either by parsing an operation element, with messages resolved
 * through the WSDL, or from a Java Method: argument names come from source comments or fall back
 * to arg0, arg1 and so on, a trailing async argument is dropped, and messages are then created in
 * RPC or document style and registered with the WSDL. writeWSDL emits the operation element, and
 * addDependencies collects the part types of both messages.
 */
package electric.wsdl;

import electric.holder.Holders;
import electric.util.ArrayUtil;
import electric.util.async.Async;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;
import electric.util.reflect.MethodFinder;
import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.model.All;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

public final class Operation
{

	private WSDL wsdl;
	private String name;
	private MessageDecl input;
	private MessageDecl output;
	/**
	 * Parameter names in order; null for a parsed operation without a parameterOrder attribute,
	 * which hasParameterWithName and writeWSDL check for.
	 */
	private String[] argNames;
	private String documentation;

	public Operation( WSDL wsdl, Element node )
		throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		
		name = node.getAttributeValue( "name" );
		
		if ( name == null )
			throw new WSDLException( "<operation> is missing name attribute" );

		documentation = node.getTextString( "documentation" );

		// parameterOrder is a whitespace-separated list, so "a b" yields argNames of a and b.
		String paramsString = node.getAttributeValue( "parameterOrder" );

		if ( paramsString != null )
			setArgNames( paramsString );

		// A missing input or output element yields a void declaration rather than null, so later
		// calls on input and output have an object to use.
		input = getMessageDecl( node, "input" );
		output = getMessageDecl( node, "output" );
	}

	/**
	 * version and argPrefix are joined into the message names between the method name and In or
	 * Out, and rpc picks typed parts per parameter over a single wrapped element part.
	 */
	public Operation( WSDL wsdl, String namespace, Method method, int version, String argPrefix, String resultName, boolean rpc )
		throws WSDLException, SchemaException
	{
		this.wsdl = wsdl;
		name = method.getName();
		
		Class[] parameterTypes = method.getParameterTypes();

		// One documentation slot per parameter; a slot stays null when no source comment supplies
		// it.
		String[] paramDocs = new String[ parameterTypes.length ];
		
		JavaMethod javaMethod = MethodFinder.getMethod( method );
		
		// With source information, the comment text becomes the operation documentation and each
		// parameter's text comes from the comment's "param name" tag.
		if ( javaMethod != null )
		{
			JavaComment comment = javaMethod.getComment();

			documentation = comment.getText();

			argNames = javaMethod.getArgNames();

			for ( int i = 0; i < argNames.length; i++ )
				paramDocs[ i ] = comment.get( "param "+argNames[ i ] );
		}
		else
		{
			// Without source information names are positional, so two parameters become arg0 and
			// arg1.
			argNames = new String[ parameterTypes.length ];

			for ( int i = 0; i < parameterTypes.length; i++ )
				argNames[ i ] = "arg"+i;
		}
		
		boolean isAsync = Async.isAsyncSignature( parameterTypes );
		
		if ( isAsync )
		{		
			// The last entry is removed from types, docs and names together so the three arrays
			// stay aligned by index.
			parameterTypes = (Class[]) ArrayUtil.removeElementAt( parameterTypes, parameterTypes.length-1 );
			paramDocs = (String[]) ArrayUtil.removeElementAt( paramDocs, paramDocs.length-1 );
			argNames = (String[]) ArrayUtil.removeElementAt( argNames, argNames.length-1 );
			
			// An async operation must return void and take no holder parameters; either one raises
			// WSDLException before any message is built.
			if ( method.getReturnType() != Void.TYPE )
				throw new WSDLException( "invalid method signature in "+name+". it is illegal to return a value from the async operations" );
				
			for ( int i = 0; i < parameterTypes.length; i++ )	
				if ( Holders.isHolder( parameterTypes[ i ] ) )
					throw new WSDLException( "invalid arguments in method "+name+". one way methods must not contain Out or InOut holders" );
		}
		
		if ( rpc )
			addRpcStyle( method, javaMethod, parameterTypes, paramDocs, namespace, version, argPrefix, resultName, isAsync );
		else	
			addDocumentStyle( method, javaMethod, parameterTypes, paramDocs, namespace, version, argPrefix, resultName, isAsync );
		}
	
	
	public String toString()
	{
		return "Operation( "+name+", in= "+input+", out= "+output+" )";
	}
	
	
	/**
	 * Builds an input message with one part per parameter that Holders.isOut rejects, and an
	 * output message holding the return value under resultName followed by every holder parameter,
	 * so a holder that is not Out appears in both.
	 */
	private void addRpcStyle( Method method, JavaMethod javaMethod, Class[] parameterTypes, String[] paramDocs, String namespace, int version, String argPrefix, String resultName, boolean isAsync )
		throws WSDLException, SchemaException
	{
		Part[] inputParts = new Part[ 0 ];
		
		for ( int i = 0; i < parameterTypes.length; i++ )
			if ( !Holders.isOut( parameterTypes[ i ] ) )
			{
				Type type = wsdl.getTypeForJavaClass( parameterTypes[ i ] );
				
				inputParts = (Part[]) ArrayUtil.addElement( inputParts, new Part( argNames[ i ], type, paramDocs[ i ] ) );
			}

		// Message names concatenate the parts, so method add with version 2 and an empty prefix
		// gives add2In, and later add2Out.
		Message inputMsg = new Message( wsdl, namespace, name+version+argPrefix+"In", inputParts );

		input = new MessageDecl( inputMsg, inputMsg.getName(), "input" );
			
		wsdl.add( inputMsg );

		Part[] outputParts = new Part[ 0 ];
		
		if ( method.getReturnType() != Void.TYPE )
		{
			// Return documentation comes from the comment's "return" tag, or is null when no
			// source method was found.
			String returnComment = javaMethod == null? null : javaMethod.getComment().get( "return" );
			
			Type type = wsdl.getTypeForJavaClass( method.getReturnType() );
			
			outputParts = (Part[]) ArrayUtil.addElement( outputParts, new Part( resultName, type, returnComment ) );
		}
			
		for ( int i = 0; i < parameterTypes.length; i++ )
		{			
			Class c = parameterTypes[ i ];
			
			if ( Holders.isHolder( c ) )
			{
				Type type = wsdl.getTypeForJavaClass( c );

				outputParts = (Part[]) ArrayUtil.addElement( outputParts, new Part( argNames[ i ], type, paramDocs[ i ] ) );
			}
		}
		
		// Async operations get a void output declaration, and no output message is registered with
		// the WSDL.
		if ( !isAsync )
		{	
			Message outputMsg = new Message( wsdl, namespace, name+version+argPrefix+"Out", outputParts );

			output = new MessageDecl( outputMsg, outputMsg.getName(), "output" );
			
			wsdl.add( outputMsg );
		}
		else
		{
			output = new MessageDecl( "output" );
		}
	}
	
	/**
	 * Wraps the call in a request element named after the method, whose complex type holds a
	 * sequence of the non-Out parameters, and a response element named method plus "Response"
	 * holding the result followed by the holder parameters. Each wrapper element is the single
	 * part named parameters of its message, and unlike addRpcStyle the output message is built
	 * whether or not isAsync is set.
	 */
	private void addDocumentStyle( Method method, JavaMethod javaMethod, Class[] parameterTypes, String[] paramDocs, String namespace, int version, String argPrefix, String resultName, boolean isAsync )
		throws WSDLException, SchemaException
	{
		//---Construct request----------------------------------------------------------------------

		ComplexType requestType = new ComplexType( new Schema( wsdl.getNamespaces(), namespace ) );
		requestType.setName( method.getName() );
		
		All requestSequence = new Sequence( requestType );
		
		for ( int i = 0; i < parameterTypes.length; i++ )
		{
			Class type = parameterTypes[ i ];
			
			if ( !Holders.isOut( type ) )
			{
				Type schemaType = wsdl.getTypeForJavaClass( type );
				requestSequence.addElement( new SchemaElement( wsdl.getNamespaces(), namespace, argNames[ i ], schemaType ) );
			}
		}
		
		requestType.setModel( requestSequence );
		
		SchemaElement requestElement = new SchemaElement( wsdl.getNamespaces(), namespace, method.getName(), requestType );
		
		requestElement.setUseAnonymous( true );
		
		wsdl.add( requestElement );

		// The part refers to the request element rather than to a type, so writeWSDL writes it
		// with an element attribute.
		Part requestPart = new Part( "parameters", requestElement, null );
		Message inputMsg = new Message( wsdl, namespace, name+version+argPrefix+"In", new Part[]{ requestPart } );

		input = new MessageDecl( inputMsg, inputMsg.getName(), "input" );
		wsdl.add( inputMsg );


		//---Construct response----------------------------------------------------------------------
		
		ComplexType responseType = new ComplexType( new Schema( wsdl.getNamespaces(), namespace ) );
		responseType.setName(  method.getName()+"Response" );
		
		All responseSequence = new Sequence( responseType );
	
		responseType.setModel( responseSequence );
		
		//---Construct response----------------------------------------------------------------------

		Class returnType = method.getReturnType();
		
		if ( returnType != Void.TYPE )
		{
			Type schemaType = wsdl.getTypeForJavaClass( returnType );

			// The result element is the operation name plus "Result", so add gives addResult;
			// resultName plays no role in this style.
			responseSequence.addElement( new SchemaElement( wsdl.getNamespaces(), namespace, name+"Result", schemaType ) );
		}

		//---Construct response----------------------------------------------------------------------

		for ( int i = 0; i < parameterTypes.length; i++ )
		{
			Class type = parameterTypes[ i ];
			
			if ( Holders.isHolder( type ) )
			{
				Type schemaType = wsdl.getTypeForJavaClass( type );
				responseSequence.addElement( new SchemaElement( wsdl.getNamespaces(), namespace, argNames[ i ], schemaType ) );
			}
		}

		//---Construct message-----------------------------------------------------------------------
		
		SchemaElement responseElement = new SchemaElement( wsdl.getNamespaces(), namespace, method.getName()+"Response", responseType );
		
		responseElement.setUseAnonymous( true );
		
		wsdl.add( responseElement );

		Part responsePart = new Part( "parameters", responseElement, null );
		Message outputMsg = new Message( wsdl, namespace, name+version+argPrefix+"Out", new Part[]{ responsePart } );

		output = new MessageDecl( outputMsg, outputMsg.getName(), "output" );
		wsdl.add( outputMsg );
	}

	
	// Accessors ---------------------------------------------------------------
	
	public WSDL getWSDL()
	{
		return wsdl;
	}

	public String getName()
	{
		return name;
	}
	
	public String getDocumentation()
	{
		return documentation;
	}
	
	public String[] getArgNames()
	{
		return argNames;
	}
	
	/**
	 * For a void declaration this returns the empty sentinel message, not null.
	 */
	public Message getInputMessage()
	{
		return input.getMessage();
	}
	
	public Message getOutputMessage()
	{
		return output.getMessage();
	}

	public MessageDecl getInput()
	{
		return input;
	}
	
	public MessageDecl getOutput()
	{
		return output;
	}
	
	/**
	 * Reads the child element named by type; when it is absent the declaration is void, and when
	 * present it must carry a message attribute, which is resolved as a qualified name through the
	 * WSDL.
	 */
	private MessageDecl getMessageDecl( Element node, String type )
		throws WSDLException, SchemaException
	{
		Element child = node.getElement( type );
		
		if ( child == null )
			return new MessageDecl( type );
		
		String messageStr = child.getAttributeValue( "message" );
		String name = child.getAttributeValue( "name" );
		
		if ( messageStr == null )
			throw new WSDLException( "<operation> is missing message attribute" );
		
		Message message = wsdl.getMessage( child.getQName( messageStr ) );

		return new MessageDecl( message, name, type );
	}

	/**
	 * The input message is searched first, so when both messages have a part with this name, as
	 * RPC holders do, the input part wins; null if neither has it.
	 */
	public Part getPart( String name )
	{
		Part part = input.getMessage().getPart( name );
		
		if ( part == null )
			part = output.getMessage().getPart( name );

		return part;
	}

	public boolean hasParameterWithName( String name )
	{
		if ( argNames == null )
			return false;

		for ( int i=0; i<argNames.length; i++ )
			if ( argNames[ i ].equals( name ) )
				return true;
				
		return false;
	}

	/**
	 * Tokens are split on whitespace and appended one by one, so a blank attribute leaves an empty
	 * array rather than null.
	 */
	private void setArgNames( String params )
	{
		argNames = new String[ 0 ];
		
		StringTokenizer tokens = new StringTokenizer( params );

		while ( tokens.hasMoreElements() )
			argNames = (String[]) ArrayUtil.addElement( argNames, tokens.nextElement() );
	}

	/**
	 * Joins argNames with single spaces, the inverse of setArgNames, so names a and b give "a b".
	 */
	public String getParameterOrder()
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i=0; i<argNames.length; i++ )
		{
			if ( i > 0 )
				buffer.append( ' ' );

			buffer.append( argNames[ i ] );
		}

		return buffer.toString();
	}

	public void addDependencies( Vector v )
	{
		input.addDependencies( v );
		output.addDependencies( v );
	}

	/**
	 * Children are written in the order documentation, input, output; void declarations add
	 * nothing.
	 */
	public void writeWSDL( Element parent )
	{
		String wsdlNS = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
		Element node = parent.addElement( wsdlNS, "operation" );
		
		node.setAttribute( "name", name );
		
		if ( documentation != null )
			node.addElement( wsdlNS, "documentation" ).setText( documentation );
		
		if ( argNames != null )
			node.setAttribute( "parameterOrder", getParameterOrder() );
		
		input.writeWSDL( node );
		output.writeWSDL( node );
	}

}
