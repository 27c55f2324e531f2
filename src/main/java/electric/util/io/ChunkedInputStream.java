package electric.util.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an HTTP chunked transfer body, returning only chunk data and never more than the current
 * chunk holds.
 */
public class ChunkedInputStream extends FilterInputStream
{
	private boolean reachedEOF = false;
	/**
	 * -1 means the next read must first parse a chunk-size line.
	 */
	private int chunkLength = -1; // read lazily on the first read of each chunk
	private byte[] oneByteBuffer = new byte[ 1 ];

	/////////////////////////////////////////////////////////////////////

	public ChunkedInputStream(InputStream in)
	{
		super(in);
	}

	/////////////////////////////////////////////////////////////////////

	public synchronized int read() throws IOException
	{
		// Masked to 0..255 so that byte 0xFF is not confused with the -1 end-of-stream value.
		return read( oneByteBuffer, 0, 1 ) == 1 ? ( oneByteBuffer[ 0 ] & 0xff  ) : -1;
	}

	/////////////////////////////////////////////////////////////////////

	public synchronized int read( byte[] buffer, int start, int length )
		throws IOException
	{
		if ( reachedEOF )
			return -1;

		if ( chunkLength == -1 )
			chunkLength = getChunkLength();

		if ( chunkLength > 0 )
		{
			if ( length > chunkLength )		// read only up to the end of actual chunk
				length = chunkLength;
		
			int read = in.read( buffer, start, length ) ;
			if ( read == -1 )				// something out of order
				throw new EOFException( "eof has been reached too early" );
			
			chunkLength -= read;
			if ( chunkLength == 0 )			// end of chunk has been reached
			{
				// Each chunk's data is followed by CR LF, which is consumed here before the next
				// size line.
				in.read(); // skip the trailing \r
				in.read(); // \n
				chunkLength = -1;
			}
			
			return read;
		}

		// eof has been reached. the eof chunk may be followed by trailer lines up to an empty line
		while ( !Streams.readLine( in ).equals( "" ) );
		
		// from now on, nothing can be read anymore from this stream
		reachedEOF = true;
		return -1;
	}

	/////////////////////////////////////////////////////////////////////

	private int getChunkLength()
		throws IOException
	{
		String chunkIdLine = Streams.readLine( in );

		// Chunk extensions after ';' are ignored, e.g. "1a;x=y" gives 26.
		int end = chunkIdLine.indexOf( ';' );
		if ( end != -1 )  // extract chunk length from line: chunkHeader = chunkID [; parameter]
			chunkIdLine = chunkIdLine.substring( 0, end );

		int chunkLength;
		try
		{
			chunkLength = Integer.parseInt( chunkIdLine.trim(), 16  ); // the '16' is for the chunk hex representation
		}
		catch( NumberFormatException e )
		{
			throw new IOException( "can not find valid chunk length " + chunkIdLine );
		}

		return chunkLength;

	}
}
