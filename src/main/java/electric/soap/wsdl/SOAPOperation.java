/*
 * Binds one wsdl operation to SOAP: its action, style, input and output message bindings, and the
 * Parameter and Return descriptions used to map a call's arguments. It is built either by matching
 * a binding's operation element to a port type operation not yet claimed, or from a Java method,
 * which creates the wsdl Operation itself. Both constructors end in setParameters, which picks rpc
 * or document extraction and then counts input, output and MIME attachment parameters. The
 * argument class arrays are filled lazily under the object lock, and removeParameters clears them
 * along with the parameter list. writeWSDL emits the operation element with soap:operation and
 * each message binding.
 */
package electric.soap.wsdl;

import electric.soap.ISOAPAction;
import electric.soap.ISOAPConstants;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.util.ArrayUtil;
import electric.util.log.Log;
import electric.util.reflect.IOperation;
import electric.wsdl.MessageDecl;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.model.All;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public final class SOAPOperation implements ISOAPConstants, IOperation, ISchemaConstants
{
	/**
	 * Log code under which getInArgClasses records a schema failure before rethrowing it.
	 */
	private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

	//the binding
	public SOAPBinding binding;
	
	//namespaces
	public Namespaces namespaces;
	
	//the wsdl operation
	public Operation operation;
	
	//the input message
	public SOAPMessageDecl input;
	
	//the output message
	public SOAPMessageDecl output;
	
	//the request name
	public String requestName;
	
	//the response name
	public String responseName;
	
	//the soap action
	public String soapAction;

	//the binding style
	public String style;
	
	//rpc
	public boolean rpc;
	
	//bare document
	public boolean bare;
	
	//inArgCount
	public int inArgCount;
	
	//outArgCount
	public int outArgCount;

	//attachment count
	public int attachmentCount;

	//the parameters
	public Parameter[] parameters;
	
	//the return value
	public Return returnValue;
	
	//arg classes cache
	public Class[] argClasses;
	
	//inArg cache
	public Class[] inArgClasses;
	
	//the method
	public Method method;


	/**
	 * default constructor
	 */ 
	public SOAPOperation()
	{
	}
		
	/**
	 * creates from xml
	 */ 
	public SOAPOperation( SOAPBinding binding, Element element ) throws WSDLException, SchemaException
	{
		this.binding = binding;
		this.namespaces = binding.getNamespaces();
			
		//lookup wsdl operation
		String name = element.getAttributeValue("name");
		// Overloaded operations share a name, so the candidates are filtered: one already bound to
		// another SOAPOperation of this binding is skipped, and the first whose input and output
		// both match is taken.
		Operation[] operations = binding.getPortType().getOperationsWithName( name );
		Element inputElement = element.getElement( "input" );
		Element outputElement = element.getElement( "output" );
		
		for ( int i=0; i<operations.length; i++ )
		{
			Operation op = operations[i];
			if ( binding.getSOAPOperation( op ) != null )
				continue;
			
			if ( isCompatible( inputElement, op.getInput() ) && isCompatible( outputElement, op.getOutput() ) )
			{
				operation = op;
				break;
			}
		}
		
		// Failure here means every same-named operation was either already bound or did not match
		// the input and output elements.
		if ( operation == null )
			throw new WSDLException( "could not find operation "+name ); 

		Element soapOp = element.getElement( "operation" );
		if ( soapOp != null )
		{
			// The action is wrapped in quotes, as the SOAPAction header carries it; a soap:operation
			// without a soapAction attribute yields "" in quotes.
			String action = soapOp.getAttributeValue( "soapAction" );
			this.soapAction = "\""+(action == null ? "" : action)+"\"";
			this.style = soapOp.getAttributeValue( "style" );
		}
		else
			this.soapAction = "\"\"";
	
		// An operation-level style overrides the binding's style; with neither one, style stays
		// null and rpc is assumed.
		if ( style == null )
			style = binding.getStyle();
		
		rpc = style == null || style.equalsIgnoreCase( "rpc" );
	
		// Message bindings exist only for the elements present; a missing output makes isAsync
		// return true.
		if ( inputElement != null )
			this.input = new SOAPMessageDecl( inputElement, operation.getInput(), "input" );
		
		if ( outputElement != null )
			this.output = new SOAPMessageDecl( outputElement, operation.getOutput(), "output" );

		setParameters();
	}

	/**
	 * creates from a method
	 */ 
	public SOAPOperation( SOAPBinding binding, Method[] methods, int index, String namespace, String use, Object soapAction ) throws WSDLException, SchemaException
	{
		this.binding = binding;
		this.namespaces = binding.getNamespaces();
		this.method = methods[ index ];
		this.style = binding.getStyle();
		this.rpc = style == null || style.equalsIgnoreCase( "rpc" );
	
		WSDL wsdl = binding.getWSDL();
		this.operation = new Operation( wsdl, binding.getNamespace(), method, index, "", "Result", rpc );
		
		MessageDecl outputMessage = operation.getOutput();
		
		//<wsdl:input><soap:body use="encoded" encodingStyle="http://schemas.xmlsoap.org/soap/encoding/" namespace="http://tempuri.org/message/"/></wsdl:input>

		if ( rpc && namespace == null )
			namespace = "http://tempuri.org/"+ method.getDeclaringClass().getName();
		
		//<input name="SaySubmittedRequest">
		this.input = new SOAPMessageDecl( operation.getInput(), namespace, use, "http://schemas.xmlsoap.org/soap/encoding/", "input" );
		
		// A void return gets no output binding, so the operation reports isAsync.
		if ( !outputMessage.isVoid() )
		{
			//<output name="SaySubmittedResponse">
			this.output = new SOAPMessageDecl( outputMessage, namespace, use, "http://schemas.xmlsoap.org/soap/encoding/", "output" );
		}

		// A null soapAction defaults to the operation name. An ISOAPAction is given this operation
		// after input and output are set. Any other object type leaves soapAction null.
		if ( soapAction == null )
			this.soapAction = operation.getName();
		else if ( soapAction instanceof String )
			this.soapAction = (String)soapAction;
		else if ( soapAction instanceof ISOAPAction )
			this.soapAction = ((ISOAPAction)soapAction).getSOAPAction( this );

		setParameters();
	}

	/**
	 * checks if the given element is compatible with the messageDecl
	 * returns true if the element or messageDecl are null and the element equals the messageDecl.
	 */ 
	private boolean isCompatible( Element element, MessageDecl messageDecl )
	{
		// Both absent matches, and an absent element matches a void message; otherwise presence
		// must agree, a present element fails against a void message, and a name attribute, if
		// present, must equal the declaration's name.
		if ( element==null && messageDecl==null )
			return true;
		
		if ( element==null && messageDecl.isVoid() )
			return true;
		
		if ( element==null && messageDecl!=null || element!=null && messageDecl==null )
			return false;
		
		if ( element==null && !messageDecl.isVoid() || element!=null && messageDecl.isVoid() )
			return false;
		
		String elementName = element.getAttributeValue( "name" );
		if ( elementName == null )
			return true;
		else
			return elementName.equals( messageDecl.getName() );
	}

	/**
	 * initializes parameters
	 */
	private void setParameters() throws SchemaException
	{
		if ( rpc )
			setRpcParameters();
		else
			setDocumentParameters();
		
		setParameterFlags();
	}

	//sets parameters flags
	private void setParameterFlags() throws SchemaException
	{
		// Counts add to the current values, which are zero on a fresh object or after
		// removeParameters; a parameter that is both input and output adds to both counts.
		for ( int i=0; i<parameters.length; i++ )
		{
			Parameter param = parameters[i];

			if ( param.isInput() ) 
				inArgCount++;
		
			if ( param.isOutput() )
				outArgCount++;

			if ( param.getType() instanceof MIMEType )
				attachmentCount++;
		}	
		
		// A MIME-typed return value counts as an attachment too.
		if ( returnValue != null && returnValue.getType() instanceof MIMEType )
			attachmentCount++;
	}
	
	/**
	 * sets the rpc parameters
	 * @throws SchemaException 
	 */ 
	private void setRpcParameters() throws SchemaException
	{
		// For example, operation "getQuote" gives request "getQuote" and response
		// "getQuoteResponse".
		requestName = operation.getName();
		responseName = requestName + "Response";

		// When argument names are known, parameters follow that order; otherwise they are built
		// from the message parts.
		if ( operation.getArgNames() != null )
			setRpcOrderedParameters();
		else
			setRpcUnorderedParameters();
	}

	/**
	 * name based parameter extraction
	 * @throws SchemaException 
	 */ 
	private void setRpcOrderedParameters() throws SchemaException
	{
		Part[] parts = operation.getOutputMessage().getParts();
		String[] argNames = operation.getArgNames();
		
		parameters = new Parameter[ argNames.length ];
		// Request indexes start at 1 and count only In and InOut parameters. For example, names a
		// (input only), b (output only) and c (both) get 1, none, and 2.
		int index = 1;

		if ( parts.length > 0 && !operation.hasParameterWithName( parts[0].getName() ) )
		{
			// a first output part that is not a named parameter is the return value
			SchemaElement schemaElement = new SchemaElement( parts[0].getName(), parts[0].getType() );
			returnValue = new Return( schemaElement );
		}

		for ( int i=0; i<argNames.length; i++ )
		{
			Part part = operation.getPart( argNames[i] );
			if ( part == null )
				throw new SchemaException( "unable to find parameter with name - "+argNames[i] );

			Part inputPart = operation.getInputMessage().getPart( part.getName() );
			Part outputPart = operation.getOutputMessage().getPart( part.getName() );
			SchemaElement schemaElement = new SchemaElement( part.getName(), part.getType() );

			// The kind depends on which messages hold the part: output only gives Out, input only
			// gives In, both gives InOut.
			if ( inputPart == null )
				parameters[i] = new Out( schemaElement );
			else if ( outputPart == null )
				parameters[i] = new In( schemaElement, index++ );
			else
				parameters[i] = new InOut( schemaElement, index++ );
		} 
	} 

	/**
	 * type based parameter extraction
	 * @throws SchemaException 
	 */ 
	private void setRpcUnorderedParameters() throws SchemaException
	{
		//setup input parameters
		this.parameters = new Parameter[0];
		
		// Each input part becomes an In at its 1-based position. Each output part then upgrades
		// the same-named In to an InOut keeping its index, or becomes the return value if none is
		// set yet, or else an Out. For example, input x, y with output y, r, z gives In x(1),
		// InOut y(2), return r, Out z.
		Part[] parts = operation.getInputMessage().getParts();
		for ( int i=0; i<parts.length; i++ )
		{
			SchemaElement schemaElement = new SchemaElement( parts[i].getName(), parts[i].getType() );
			addParameter( new In( schemaElement, i+1 ) );
		}
		
		//lets extract output parameters
		Part[] outputParts = operation.getOutputMessage().getParts();
		for ( int i=0; i<outputParts.length; i++ )
		{
			boolean found = false;
			for ( int j=0; j<parameters.length; j++ )
				if ( parameters[j].getName().equals( outputParts[i].getName() ) )
				{
					In inArg = (In)parameters[j];
					SchemaElement schemaElement = new SchemaElement( inArg.getName(), inArg.getType() );
					this.parameters[j] = new InOut( schemaElement, inArg.requestIndex );
					found = true;
					break;
				}

			if ( !found )
			{
				SchemaElement schemaElement = new SchemaElement( outputParts[i].getName(), outputParts[i].getType() );
				if ( returnValue == null )
					returnValue = new Return( schemaElement );
				else
					addParameter( new Out( schemaElement ) );
			}
		}
	}

	/**
	 * sets the document parameters, bit tricky.
	 * @throws SchemaException 
	 */ 
	private void setDocumentParameters() throws SchemaException
	{
		// Input and output are each split by part count. Zero or several parts give a bare
		// operation, with each part a bare In or Out. A single part whose type is an anonymous
		// complex type is unwrapped into its sequence elements. Any other single part becomes one
		// bare In or bare return.
		Part[] inputParts = operation.getInputMessage().getParts();
		Part[] outputParts = operation.getOutputMessage().getParts();
		Type argType = null;
		
		if ( inputParts.length == 0 )
		{
			parameters = new Parameter[0];
			bare = true;
		}
		else if ( inputParts.length != 1 ) // many
		{
			parameters = new Parameter[0];
			bare = true;
			
			for ( int i=0; i<inputParts.length; i++ )
			{
				SchemaElement schemaElement = new SchemaElement( inputParts[i].getName(), inputParts[i].getType() );
				addParameter( new In( schemaElement, i+1, true ) );
			}
		}
		else
		{
			//extract parameters from its type
			Part part = operation.getInputMessage().getParts()[0];
			SchemaElement element = part.getSchemaElement();
			argType = null;
			if ( element != null )
				argType = element.getType();
			else
				argType = part.getType();

			if ( argType instanceof ComplexType && argType.isAnonymous() )
			{
				// The wrapper element's name becomes the request name, and its sequence elements
				// become In parameters numbered from 1.
				requestName = element.getName();
				
				ComplexType ct = (ComplexType)argType;
				
				//remove the anonymous type from its namespaces
				ct.getNamespaces().removeItem( ct );
				
				if ( ct.getModel() != null )
				{
					SchemaElement[] elements = ((Sequence)ct.getModel()).getElements();
				
					parameters = new Parameter[ elements.length ];
				
					for ( int i=0; i<parameters.length; i++ )
						parameters[i] = new In( elements[i], i+1 );
				}
				else
				{
					parameters = new Parameter[0];
				}
			}
			else
			{
				bare = true;
				// A part with no schema element gets one derived from its type by getElement.
				if ( element == null )
					element = getElement( part );
				
				parameters = new Parameter[]{ new In( element, 1, true ) };
				parameters[0].setBare( true );
			}
		}	
		
		if ( outputParts.length == 0 )
		{
			bare = true;
		}
		else if ( outputParts.length != 1 )
		{
			bare = true;
			for ( int i=0; i<outputParts.length; i++ )
			{
				String declName = outputParts[i].getName();
				Type declType = outputParts[i].getType();
				SchemaElement schemaElement = new SchemaElement( declName, declType );
				addParameter( new Out( schemaElement, true ) );
			}
		}
		else
		{
			//extract return from its type
			SchemaElement element = outputParts[0].getSchemaElement();
			argType = null;
			if ( element != null )
				argType = element.getType();
			else
				argType = outputParts[0].getType();

			if ( argType instanceof ComplexType && argType.isAnonymous() )
			{
				ComplexType ct = (ComplexType)argType;
				
				//remove the anonymous type from its namespaces
				ct.getNamespaces().removeItem( ct );
				
				// The wrapper element's name becomes the response name.
				responseName = element.getName();
				
				if ( ct.getModel() != null )
				{
					SchemaElement[] elements = ((Sequence)ct.getModel()).getElements();
					// Only the first wrapped element becomes the return value; an empty sequence
					// or a missing model leaves none.
					if ( elements.length > 0 )
						returnValue = new Return( elements[0] );
				}
			}
			else
			{
				bare = true;
				if ( element == null )
					element = getElement( outputParts[0] );
				
				returnValue = new Return( element, true );
			}
		}	
	}
	
	/**
	 * A complex type whose All model has exactly one element yields that element; any other type
	 * is wrapped in a new element named after the type.
	 */
	private SchemaElement getElement( Part part ) throws SchemaException
	{
		Type argType = part.getType();
		
		if ( argType instanceof ComplexType )
		{
			ComplexType ct = (ComplexType)argType;
			if ( ct.getModel() instanceof All )
			{
				SchemaElement[] elements = ((All)ct.getModel()).getElements();
				if ( elements.length == 1 )
					return elements[0]; 
			}
		}
		
		return new SchemaElement( argType.getName(), argType );
	}
	
	/**
	 * toString()
	 */ 
	public String toString()
	{
		return "SOAPOperation( "+operation+" )";
	}
	
	/**
	 * returns the name of the methodto invoke
	 */ 
	public String getMethodName()
	{
		return operation.getName();
	}
	
	/**
	 * returns true is this operation is asynchronous
	 */ 
	public boolean isAsync()
	{
		return output == null;
	}
	
	/**
	 * returns the soapaction
	 */ 
	public String getSOAPAction()
	{
		return soapAction;
	}


	/**
	 * returns true if this operation has attachemnts
	 */ 
	public boolean hasAttachments()
	{
		return attachmentCount > 0;
	}
	
	/**
	 * version
	 */ 
	public String getVersion()
	{
		return namespaces.getVersion();
	}
	
	/**
	 * get the number of InArgs
	 */ 
	public int getInArgCount()
	{
		return inArgCount;
	}

	/**
	 * get the number of OutArgs
	 */ 
	public int getOutArgCount()
	{
		return outArgCount;
	}

	/**
	 * removes all parameters
	 */ 
	public void removeParameters()
	{
		inArgCount = 0;
		outArgCount = 0;
		parameters = new Parameter[0];
		argClasses = null;
		inArgClasses = null;
	}
	
	// adds a parameter
	private void addParameter( Parameter param )
	{
		parameters = (Parameter[])ArrayUtil.addElement( parameters, param );
	}
	
	/**
	 * get the number of parameters
	 */ 
	public int getParameterCount()
	{
		return parameters.length;
	}
	
	/**
	 * get arg classes
	 */ 
	public synchronized Class[] getArgClasses() throws ClassNotFoundException
	{
		// Built once and then cached, with the lock keeping concurrent callers from building it
		// twice; it holds one class per parameter, input and output alike, in parameter order.
		if ( argClasses != null )
			return argClasses;
		
		argClasses = new Class[ parameters.length ];
		
		for ( int i=0; i<parameters.length; i++ )
			argClasses[i] = parameters[i].getJavaClass();

		return argClasses;
	}

	/**
	 * get in arg classes
	 */ 
	public synchronized Class[] getInArgClasses() throws ClassNotFoundException
	{
		// Only input parameters contribute, in order. A SchemaException from getJavaClassWithCheck
		// is logged when EXCEPTION logging is on, then rethrown as a ClassNotFoundException.
		if ( inArgClasses != null )
			return inArgClasses;
		
		inArgClasses = new Class[0];
		
		for ( int i=0; i<parameters.length; i++ )
		{
			if ( parameters[i].isInput() )
			{
				try
				{
					Class cls = parameters[i].getType().getJavaClassWithCheck();
					inArgClasses = (Class[])ArrayUtil.addElement( inArgClasses, cls );
				}
				catch (SchemaException e)
				{
					if ( Log.isLogging( EXCEPTION_EVENT ) )
						Log.log( EXCEPTION_EVENT, e );
					throw new ClassNotFoundException ( e.toString() );
				}
			}
		}

		return inArgClasses;
	}
	
	/**
	 * write wsdl
	 */ 
	void writeWSDL( Element portType )
	{
		// The operation element uses whatever prefix the port type element binds to the wsdl
		// namespace.
		Element op = portType.addElement( portType.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" ), "operation" );
		op.setAttribute( "name", operation.getName() );

		Element soapOperation = op.addElement( "soap", "operation" );
		// the quotes of an action read from a wsdl are not part of the attribute
		String action = soapAction;
		if ( action != null && action.length() > 1 && action.startsWith( "\"" ) && action.endsWith( "\"" ) )
			action = action.substring( 1, action.length() - 1 );
		soapOperation.setAttribute( "soapAction", action );
		// The style attribute is written only when a style was set or inherited.
		if ( style != null )
			soapOperation.setAttribute( "style", style );
		
		//write input message
		if ( input != null )
			input.writeWSDL( op );

		//write output message
		if ( output != null )
			output.writeWSDL( op );
	}
}
