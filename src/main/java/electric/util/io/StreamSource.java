package electric.util.io;

import electric.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends length bytes from a stream. It can be resent only while everything sent fits in the first
 * buffered chunk.
 */
public final class StreamSource implements ISource
{
	/**
	 * Shared by all instances; changing it affects sources created afterwards.
	 */
	private static int BUFFER_SIZE = 1024*2;
	
	private InputStream in;
	private int length;
	private byte[] firstChunk;
	private int firstChunkLength;
	private boolean canResend = true;
	private long logMask;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public StreamSource( InputStream in, int length, long logMask )
	{
		this.in = in;
		this.length = length;
		this.logMask = logMask;
	}

	////////////////////////////////////////////////////////////////
		
	public void write( OutputStream out )
		throws IOException
	{
		if ( firstChunk == null )
		{
			try
			{
				// read in first chunk which is kept around in case we are asked to send it again
				firstChunk = new byte[ BUFFER_SIZE ];			
				firstChunkLength = Streams.readUpTo( in, firstChunk, 0, firstChunk.length );
			}
			catch ( IOException e )
			{
				canResend = false;
				throw e;
			}
		}
	
		if ( Log.isLogging( logMask ) )		
			Log.log( logMask, new String( firstChunk, 0, firstChunkLength ) );
			
		// On a resend, the buffered first chunk is replayed instead of being read again from the
		// stream.
		out.write( firstChunk, 0, firstChunkLength );
		out.flush();
				
		// write out any extra bytes once we know the first chunk has been sent successfully
		int extra = length - firstChunkLength;
		if ( extra > 0 )
		{
			canResend = false;  // once the remaining bytes are sent there is no way of resending again
			Streams.copy( in, out, extra, BUFFER_SIZE, logMask );
		}
	}

	////////////////////////////////////////////////////////////////
	
	public boolean canResend()
	{
		return canResend;
	}

	////////////////////////////////////////////////////////////////
	
	public int getLength()
	{
		return length; 
	}

	////////////////////////////////////////////////////////////////

	/**
	 * Sets the transfer buffer size for the in to out copies of the Stream.
	 * Default is 2k
	 */
	public static void setBufferSize( int size )
	{
		BUFFER_SIZE = size;
	}
	
	////////////////////////////////////////////////////////////////
	
	public static int getBufferSize()
	{
		return BUFFER_SIZE;
	}
}
