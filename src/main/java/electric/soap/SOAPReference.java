package electric.soap;

import electric.net.event.NetLog;
import electric.proxy.IReference;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.util.log.Log;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaProperties;

import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Enumeration;

/**
 * SOAPReference defines a client-side reference to a SOAP endpoint
 *
 */
public abstract class SOAPReference implements IReference, ISOAPConstants
{
	/**
	 * Log code for failures while marshalling arguments or unmarshalling results; messages are
	 * written only when this code is being logged.
	 */
	private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");
	/**
	 * An endpoint starts as UNKNOWN and is classified by NetLog.isOptimizableHost, at the latest
	 * after the first call completes.
	 */
	private static final byte UNKNOWN = 0;
	private static final byte OPTIMIZABLE = 1;
	private static final byte UNOPTIMIZABLE = 2;
	/**
	 * This process-wide switch is read on every request by every reference, so turning it off
	 * affects all references at once.
	 */
	private static boolean optimize = true;
		
	protected Operations operations;
	protected XURL endpoint;
	protected byte endpointType = UNKNOWN;

	/**
	 * creates a reference to the endpoint using the operations of the first service's SOAP port,
	 * or of the SOAP binding if the wsdl has no services
	 */
	public SOAPReference( WSDL wsdl, XURL endpoint )
	{
		this.endpoint = endpoint;
		
		Enumeration services = wsdl.getServices();
		if ( services.hasMoreElements() )
		{
			// Only the first service is used. The port and binding classes are loaded once and
			// cached in static fields.
			operations = ((Service)services.nextElement()).getOperations( soapPortClass == null ? soapPortClass = loadClass("electric.soap.wsdl.SOAPPort") : soapPortClass );
		}
		else	operations = wsdl.getOperationsForBindingClass( soapBindingClass == null ? soapBindingClass = loadClass("electric.soap.wsdl.SOAPBinding") : soapBindingClass );
		
		// If the host is not optimizable, the type stays UNKNOWN and is set again after the first
		// invoke.
		if ( NetLog.isOptimizableHost( endpoint.getHostAndPortXURL() ) )
			endpointType = OPTIMIZABLE;
	}
	

	/**
	 * reference is to a web service whose binding is unknown; the endpoint is treated as not optimizable.
	 */
	public SOAPReference( XURL endpoint )
	{
		this.endpoint = endpoint;
		// Without a WSDL, operations stays null, so getWSDL returns null for references built this
		// way.
		endpointType = UNOPTIMIZABLE;
	}
	
	public static void setOptimize( boolean optimize )
	{
		SOAPReference.optimize = optimize;
	}
	
	public static boolean getOptimize()
	{
		return optimize;
	}
	
	/**
	 * Every condition must hold: the global switch is on, the host is optimizable, and the
	 * operation is synchronous rpc with encoded input.
	 */
	private boolean canOptimize( SOAPOperation operation )
	{
		// if optimization has been turned off, return false
		if ( !optimize )
			return false;
		
		// if the endpoint is not optimizable, return false
		if ( endpointType != OPTIMIZABLE )
			return false;
		
		// if the operation is not rpc-encoded, return false
		if ( !operation.rpc )
			return false;
		if ( operation.input.literal )
			return false;
		
		if ( operation.isAsync() )
			return false;
		
		return true;
	}
	
	
	/**
	 * return the operations provided by this reference
	 */
	public Operations getOperations()
	{
		return operations;
	}

	
	/**
	 * return the location to which this reference connects
	 */
	public XURL getEndpoint()
	{
		return endpoint;
	}
	

	/**
	 * return the wsdl describing the endpoint's service
	 */
	public WSDL getWSDL()
	{
		return operations == null ? null : operations.getWSDL();
	}

	
	/**
	 * invokes the operation for the input method and returns the result
	 */
	public Value invoke( Method method, Object[] args, Context context ) throws Throwable
	{
		try
		{
			// A SOAPException is converted to one of the exception types the method declares, so
			// proxy callers get exceptions they can handle.
			return  invoke( (SOAPOperation)operations.getOperation(method), args, context );
		}
		catch ( SOAPException e )
		{
			throw e.forRethrow( method.getExceptionTypes() );
		}
	}
	

	/**
	 * invoke the operation with the input name and params and returns the result
	 */
	public Value invoke( String name, Object[] args, Class[] types, Context context ) throws Throwable 
	{
		return invoke( (SOAPOperation)operations.getOperation(name,types), args, context);
	}
	
	
	/**
	 * invokes the operation with the input name and params and returns the result
	 */
	public Value invoke( String name, String[] params, Context context ) throws Throwable
	{
		// The operation is matched by name and argument count. Each string is converted by the
		// parameter at the same position.
		SOAPOperation operation = (SOAPOperation)operations.getOperation(name, params.length);
		
		Object[] args = new Object[ params.length ];
		for ( int i=0; i<params.length; i++ )
			args[i] = operation.parameters[i].valueOf( params[i] );
	
		return invoke( operation, args, context );
	}
	
	
	/**
	 * invokes the input operation and returns the result, or Value.NULL if there is no response
	 */
	public Value invoke( SOAPOperation operation, Object[] args, Context context ) throws RemoteException, SecurityException
	{
		SOAPMessage request = writeRequest( operation, args );
		// Interceptors run before the SOAPAction header and encoding are applied, so they see the
		// message without them.
		SOAPInterceptors.callInterceptors( context, "outboundSoapRequestInterceptor", request, new Context() );
		
		// Optimized requests never carry a SOAPAction header.
		if ( !request.isOptimized() && operation.getSOAPAction() != null )
			request.addMIMEHeader( "SOAPAction", operation.getSOAPAction() );

		SOAPEncodings.setEncoding( request );
		
		if ( Log.isLogging(SOAP_EVENT))
			Log.log( SOAP_EVENT, "request to " + this + "\n" + request + "\n");

		SOAPMessage response = invoke( request, operation, args, context );
		
		if ( Log.isLogging(SOAP_EVENT))
			Log.log( SOAP_EVENT, "response from " + this + "\n" + response + "\n");

		// if reference type unknown, try to set it
		if ( endpointType == UNKNOWN )
			endpointType = NetLog.isOptimizableHost( endpoint.getHostAndPortXURL() ) ? OPTIMIZABLE :  UNOPTIMIZABLE;
		
		// A null response means the transport returned no reply.
		if ( response == null )
			return Value.NULL;
		else
		{
			Context c = new Context();
			SOAPInterceptors.callInterceptors( context, "inboundSoapResponseInterceptor", response, c );
			// Optimized responses skip the header check.
			if ( !response.isOptimized() )
				SOAPHeaders.checkHeaders( response, c );
			return readResponse( response, operation, args );
		}
	}
	

	/**
	 * invokes the associated SOAPOperation on the target address by transmitting the request SOAPMessage 
	 * and then return the response SOAPMessage or null if there is no response
	 */
	public abstract SOAPMessage invoke( SOAPMessage request, SOAPOperation operation, Object[] args, Context context ) throws RemoteException, SecurityException;
	

	/** 
	 * writes the operation arguments out to the request and returns the request.
	 */
	private SOAPMessage writeRequest( SOAPOperation operation, Object[] args ) throws RemoteException, SecurityException
	{
		SOAPMessage message= new SOAPMessage();
		Parameter[] parameters = operation.parameters;

		// The envelope chosen here must agree with getWriter, which branches again on isOptimized
		// and input.literal.
		if ( canOptimize( operation ))
			message.setOptimizedDocument( SOAPEnvelopes.newOptimizedEnvelope() );
		else
		if ( operation.input.literal )
			message.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ) );
		else	message.setDocument( SOAPEnvelopes.newEncodedEnvelope( operation.getVersion() ) );
		
		if ( operation.hasAttachments() )
			SOAPAttachments.addRequestAttachments( message, parameters, args );

		// Async operations are marked by an empty tme:async header element.
		if ( operation.isAsync() )
		{
			Element header = new Element();
			header.setName( Namespaces.getPrefix( header, SchemaProperties.getTmeNamespace(), "tme" ), "async" );
			message.addHeaderElement( header );
		}
		
		try
		{
			IWriter writer = getWriter( message, operation );
			// Args are indexed like the parameters, so args needs at least parameters.length
			// entries.
			for ( int i=0; i<parameters.length; i++ )
				parameters[i].writeRequest( writer, args[i] );
			return message;
		}
		catch ( Exception e )
		{
			if ( Log.isLogging(EXCEPTION_EVENT))
				Log.log( EXCEPTION_EVENT, e );
			// Any writing failure reaches the caller as a MarshalException carrying only the
			// message text.
			throw new MarshalException( e.toString() );
		}
	}
	

	private IWriter getWriter( SOAPMessage message, SOAPOperation operation )
	{
		if ( message.isOptimized() )
		{
			// An optimized request has no envelope, so the call element becomes the document root.
			Element newBody = message.getDocument().newRoot();
			newBody.setName( Namespaces.getPrefix( newBody, operation.input.namespace ), operation.requestName );
			return new EncodedWriter( newBody, operation.namespaces, null);
		}
		else
		if ( !operation.input.literal )
		{
			Element b = message.getBody();
			Element newBody = b.addElement();
			newBody.setName( Namespaces.getPrefix( newBody, operation.input.namespace ), operation.requestName );
			return new EncodedWriter( newBody, operation.namespaces, b);
		}
		else
		{
			if ( operation.bare )
				return new LiteralWriter( message.getBody(), operation.namespaces );
			else
			{
				// if literal and not bare then this is a wrapped literal
				Element wrapper = message.getBody().addElement();
				// The wrapper is namespace-qualified only when the first input part's schema
				// qualifies elements.
				if ( operation.operation.getInputMessage().getPart(0).getType().getSchema().getQualifyElements() )
					wrapper.setName( Namespaces.getPrefix( wrapper, 
																						   operation.operation.getInputMessage().getPart(0).getType().getNamespace() ), 
													 operation.requestName );
				else
					wrapper.setName( operation.requestName );
				return new LiteralWriter( wrapper, operation.namespaces );
			}			
		}
	}

	
	/** 
	 * extracts the results from the response and returns them
	 */
	private Value readResponse( SOAPMessage response, SOAPOperation operation, Object[] args ) throws RemoteException, SecurityException
	{
		// A fault is thrown before anything else is read.
		if ( response.isException() )
			throw response.getSOAPException();
		
		Return ret = operation.returnValue;
		// There is nothing to read when there are no out arguments and no return value.
		if ( operation.outArgCount == 0 && ret == null )
			return Value.NULL;
		
		try
		{
			IReader reader = getReader( response, operation );
			Parameter[] parameters = operation.parameters;
			
			// Attachments are registered before any reading, so parameters that refer to them can
			// be resolved.
			if ( response.hasAttachments() )
				SOAPAttachments.registerAttachments( response, reader );
			
			// read out-params
			for ( int i=0; i<parameters.length; i++ )
				parameters[i].readResponse( reader, args[i] );
			
			return ret == null ? Value.NULL : ret.readResponse( reader, null );
		}
		catch ( Exception e )
		{
			if ( Log.isLogging(EXCEPTION_EVENT))
				Log.log( EXCEPTION_EVENT, e );
			// Any reading failure reaches the caller as an UnmarshalException carrying only the
			// message text.
			throw new UnmarshalException( e.toString() );
		}
	}
	

	private IReader getReader( SOAPMessage response, SOAPOperation operation )
	{
		if ( response.isOptimized() )
		{
			Element e = response.getRoot();
			// In an optimized response, the root itself is the result element.
			return new EncodedReader( e, operation.namespaces, e);
		}
		else
		if ( !operation.output.literal )
		{
			Element b = response.getBody();
			return new EncodedReader( b.getFirstElement(), operation.namespaces, b);
		}
		else	return new LiteralReader( response.getBody().getFirstElement(), operation.namespaces );
	}

	
	
	static Class soapPortClass;
	static Class soapBindingClass;

	/**
	 * @exclude
	 */
	static Class loadClass( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException cnfe )
		{
			// A missing class becomes an Error, so callers do not declare a checked exception.
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}
}
