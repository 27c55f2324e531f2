package electric.soap.http;

import electric.registry.Registry;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPException;
import electric.soap.SOAPHandler;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.Strings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.Multipart;
import electric.util.mime.MultipartBuilder;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is the entry point for receiving SOAP messages that have been
 * transmitted over HTTP.
 * <p>
 * This class provides a single service(...) method for accepting a servlet
 * request and returning a servlet response. It looks up the target registered
 * at the request path, invokes it with the request and writes the response.
 *
 */
public final class SOAPHTTPHandler extends SOAPHandler implements IServletHandler, IHTTPConstants
{
	/**
	 * registers this handler type with the servlet server and the soap-http registry
	 */
	public static void startup()
	{
		ServletServer.addHandlerType( handlerClass == null ? handlerClass = loadClass("electric.soap.http.SOAPHTTPHandler") : handlerClass );
		Registry.addRegistry("soap-http", new SOAPHTTPRegistry() );
	}

	/**
	 * @exclude
	 */
	public SOAPHTTPHandler( ServletServer server )
	{}
		
	/**
	 * process the servlet request and response for the server
	 */
	public boolean service( ServletServer server, HttpServletRequest req, HttpServletResponse res ) throws IOException
	{
		// Without a root, the request is declined so that other handlers may take it.
		if ( server.getRoot() == null )
			return false;

		String contentType = req.getContentType();
		boolean multipart = HTTPUtil.isMultipart( contentType );
		boolean optimized = req.getHeader( "Optimized" ) != null;

		/**
		 * if this is not an optimized request and the request does not identify the SOAP action
		 * and does not include attachments then this request is not SOAP. return false
		 */
		if ( !optimized && req.getHeader( "SOAPAction" ) == null && !multipart )
			return false;

		if ( Log.isLogging(HTTP_EVENT) )
			Log.log( HTTP_EVENT, "request from " + req.getRemoteHost() + "\n" + req );

		// splice the server root and the request path to get the path of the target
		String root = server.getRoot();
		// The target path is the server root joined with the request path.
		String path = Strings.splice( root, req.getPathInfo() );

		Object target = null;
		SOAPMessage request = null;
		SOAPMessage response = null;

		// read in the request-- however we also need to trap exceptions thrown
		// from reading the request in particular, invalid target or MIME
		// exceptions.
		try
		{
			// The lookup is inside the try, so an unknown target is reported to the client as a
			// Client fault instead of escaping.
			target = Registry.get( path );
			if( multipart )
				request = readRequestWithAttachments( req, optimized, contentType, target );
			else	request = readRequest( req, optimized );
		}
		catch( Throwable e )
		{
			// write the exception back to the client
			writeException( e, req, res );
			// True means the request was handled, because a fault response has already been
			// written.
			return true;
		}

		response = invoke( request, target , path, null );

		if( response.hasAttachments() )
			writeResponseWithAttachments( response, req, res );
		else
			writeResponse( response, req, res );

		return true;
	}

	/**
	 * reads a SOAPMessage from the servlet request's input stream and returns the
	 * SOAPMessage.
	 */
	private SOAPMessage readRequest( HttpServletRequest req, boolean optimized ) throws IOException, ParseException
	{
		// Exactly the declared content length is read from the stream.
		byte[] packet = Streams.readFully( req.getInputStream(), req.getContentLength(), HTTP_EVENT );

		SOAPMessage request = new SOAPMessage();
		request.setBytes( packet, optimized );
		setMIMEHeaders( request, req );

		return request;
	}

	/**
	 * reads a multipart SOAPMessage from the servlet request including its
	 * MIME headers and attachments and returns the SOAPMessage.
	 */
	private SOAPMessage readRequestWithAttachments( HttpServletRequest req, boolean optimized, String contentType, Object target ) throws IOException, ParseException
	{
		String contentLocation = req.getHeader( "Content-Location" );
		// Only IService targets supply a context for multipart parsing; otherwise it is null.
		Context context = target instanceof IService ? ((IService)target).getContext() : null;

		Multipart multipart = new Multipart( req.getInputStream(), contentType, contentLocation, context);
		MIMEData multipartData = multipart.getStartPart();
		
		InputStream in = multipartData.getInputStream();
		int contentLength = multipartData.getContentLength();

		// The start part holds the SOAP envelope, and the remaining parts become attachments.
		byte[] packet = Streams.readFully( multipartData.getInputStream(), multipartData.getContentLength() );

		SOAPMessage request = new SOAPMessage();
		request.setBytes( packet, optimized );
		setMIMEHeaders( request, req );
		request.setAttachments( multipart.getOtherParts() );

		return request;
	}

	private void setMIMEHeaders( SOAPMessage request, HttpServletRequest req )
	{
		// Every header is copied, including repeated values under the same name.
		for (Enumeration names = req.getHeaderNames(); names.hasMoreElements(); )
		{
			String name = (String) names.nextElement();
			for (Enumeration values = req.getHeaders(name); values.hasMoreElements();)
			{
				String value = (String) values.nextElement();
				request.addMIMEHeader(name, value);
			}
		}
	}

	/**
	 * writes the response SOAPMessage out to the response stream.
	 */
	private void writeResponse( SOAPMessage response, HttpServletRequest req, HttpServletResponse res ) throws IOException
	{
		writeStatusAndHeaders( response, res );
		HTTPServletUtil.writeContent(req, res, response.getBytes());
	}

	/**
	 * writes the MIME-multipart response SOAPMessage out to the stream, specifying the
	 * content-type MIME header as text/xml and charset=UTF-8. Note that if a SOAPMessage
	 * has no attachments then writeResponse() is invoked instead.
	 */
	private void writeResponseWithAttachments( SOAPMessage response, HttpServletRequest req, HttpServletResponse res ) throws IOException
	{
		writeStatusAndHeaders( response, res );
		MIMEHeaders headers = new MIMEHeaders();
		// These headers describe the root XML part inside the multipart body.
		headers.setHeader("Content-Type", "text/xml; charset=UTF-8");
		
		MIMEData[] attachments = response.getAttachments();
		MultipartBuilder multipartBuilder = new MultipartBuilder( attachments, response.getBytes(), headers );
		res.setContentType( multipartBuilder.getContentType() );
		InputStream stream = multipartBuilder.getInputStream();
		int contentLength = multipartBuilder.getContentLength();
		
		try
		{
			// the content type has just been set in the response in order to carry the MIME
			// boundary value, so the content length is written after it.
			HTTPServletUtil.writeContent(req, res, stream, contentLength);
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * writes an exception back to the client as a non-successful servlet response
	 */
	private void writeException( Throwable e, HttpServletRequest req, HttpServletResponse res ) throws IOException
	{
		// Read failures are reported as Client faults.
		SOAPMessage exception = new SOAPMessage();
		exception.setException( new SOAPException( e, "Client") );

		writeStatusAndHeaders( exception, res );
		HTTPServletUtil.writeContent( req, res, exception.getBytes() );
	}

	/**
	 * Faults get status 500 and all other messages get 200. Message headers are added before the
	 * required ones, so setHeader and setContentType override any same-named values.
	 */
	private void writeStatusAndHeaders( SOAPMessage soapMessage, HttpServletResponse res )
	{
		/**
		 * set the status
		 */
		if ( !soapMessage.isException() )
			res.setStatus( 200 );
		else
			res.setStatus( 500 );


		/**
		 * add MIME headers
		 */
		MIMEHeaders headers = soapMessage.getMIMEHeaders();
		if ( headers != null )
		{
			for ( Enumeration names = headers.getHeaderNames(); names.hasMoreElements(); )
			{
				String name = (String)names.nextElement();
				for ( Enumeration values = headers.getHeaders( name ); values.hasMoreElements(); )
				{
					String value = (String)values.nextElement();
					res.addHeader( name, value );
    			}
		  }
		}

		/**
		 * set required headers
		 */
		if ( soapMessage.isOptimized() )
			res.setHeader( "Optimized", "true" );
		else
		{
			// Only non-optimized responses receive the Date, content-type and Server headers.
			res.setDateHeader( "Date", System.currentTimeMillis() );
			res.setContentType( "text/xml; charset=UTF-8" );
			res.setHeader( "Server", SERVER_TYPE );
		}
	}

	
	static Class handlerClass;

	/**
	 * @exclude
	 */
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException cnfe )
		{
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}
}
