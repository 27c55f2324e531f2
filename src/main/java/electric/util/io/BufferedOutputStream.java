package electric.util.io;

import java.io.OutputStream;

/**
	A version of a BufferedOutputStream with an added method
	to discard the bytes currently held in the buffer.
*/
public final class BufferedOutputStream extends java.io.BufferedOutputStream
{
	public BufferedOutputStream( OutputStream out, int size )
	{
		super( out, size );
	}
	
	////////////////////////////////////////////
			
	public void resetBuffer()
	{
		// Drops buffered bytes that have not been flushed; bytes already passed to the underlying
		// stream are not affected.
		count = 0;
	}
}
