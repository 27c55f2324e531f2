package electric.util.jms;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

/**
 * Reads the body of a JMS BytesMessage as a stream.
 */
public class MessageInputStream extends InputStream
{
	private BytesMessage message;

	public MessageInputStream( BytesMessage message )
	{
		this.message = message;
	}

	public int read() throws IOException
	{
		try
		{
			// readUnsignedByte gives 0 to 255, so data never looks like -1. The end of the body
			// comes as MessageEOFException.
			return message.readUnsignedByte();
		}
		catch( MessageEOFException e )
		{
			return -1;
		}
		catch( JMSException e )
		{
			throw new IOException( e.toString() );
		}
	}

	public int read( byte[] buffer, int offset, int length ) throws IOException
	{
		if( length == 0 )
			return 0;

		try
		{
			// readBytes fills from index 0, so an offset needs a scratch buffer
			byte[] bytes = offset == 0 ? buffer : new byte[ length ];
			// readBytes returns -1 at the end of the body, which passes through as the end of the
			// stream.
			int count = message.readBytes( bytes, length );

			if( count > 0 && bytes != buffer )
				System.arraycopy( bytes, 0, buffer, offset, count );

			return count;
		}
		catch( JMSException e )
		{
			throw new IOException( e.toString() );
		}
	}
}
