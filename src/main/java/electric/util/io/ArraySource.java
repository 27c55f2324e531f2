/*
 * Wraps an in-memory byte array as an ISource: write logs it as text when logMask is enabled and
 * sends all of it, and because the array stays held it can be resent any number of times.
 */
package electric.util.io;

import electric.util.log.Log;

import java.io.IOException;
import java.io.OutputStream;

public final class ArraySource implements ISource
{
	private byte[] buffer;
	private long logMask;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public ArraySource( byte[] buffer, long logMask )
	{
		this.buffer = buffer;
		this.logMask = logMask;
	}

	////////////////////////////////////////////////////////////////
		
	public void write( OutputStream out )
		throws IOException
	{
		// The text form uses the platform default charset.
		if ( Log.isLogging( logMask ) )
			Log.log( logMask, new String( buffer ) );
			
		out.write( buffer );
	}

	////////////////////////////////////////////////////////////////
	
	public boolean canResend()
	{
		return true;
	}

	////////////////////////////////////////////////////////////////
	
	public int getLength()
	{
		return buffer.length; 
	}
}
