/*
 * Writes a servlet response body, either from a byte array or by copying an input stream, after
 * setting Content-Length, and logs the exchange when HTTP event logging is on; the static buffer
 * size is shared by every caller and used only by the stream variant.
 */
package electric.servlet.util;

import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class HTTPServletUtil implements IHTTPConstants
{
	private static int bufferSize = 2048;
	
	public static void setBufferSize( int bufferSize )
	{
		HTTPServletUtil.bufferSize = bufferSize;
	}
	
	public static int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * Helper method to response back with the specified contents
	 * 
	 * @param response
	 *           HttpServletResponse object
	 * @param bytes
	 *           contents of response
	 */
	
	public static void writeContent ( HttpServletRequest request, HttpServletResponse response, byte bytes[] )
		throws IOException
	{
		// Content-Length is set before the body is written, while headers can still be changed.
		response.setContentLength( bytes.length );
		
		OutputStream output = response.getOutputStream();
		output.write( bytes );
		
		if ( Log.isLogging( HTTP_EVENT ) )
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "response to " );
			buffer.append( request.getRemoteHost() );
			buffer.append( '\n' );
			buffer.append( response );
			// The body is logged as text decoded with the platform default charset.
			buffer.append( new String (bytes) );
			buffer.append( '\n' );
			Log.log( HTTP_EVENT, buffer.toString() );
		}
	}

	public static void writeContent ( HttpServletRequest request, HttpServletResponse response, InputStream input, int length )
	throws IOException
	{
		// This variant logs only the headers, since the stream is read once by the copy below.
		if ( Log.isLogging( HTTP_EVENT ) )
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "response to " );
			buffer.append( request.getRemoteHost() );
			buffer.append( '\n' );
			buffer.append( response );
			buffer.append( '\n' );
			Log.log( HTTP_EVENT, buffer.toString() );
		}
		
		response.setContentLength( length );
		// Passes the declared length and the shared buffer size to the copy.
		Streams.copy( input, response.getOutputStream(), length, bufferSize, HTTP_EVENT );
	}

}
