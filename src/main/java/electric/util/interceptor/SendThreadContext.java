package electric.util.interceptor;

import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.Element;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Adds a SOAP header element holding the thread-context property of the same name, written encoded
 * or literal.
 */
public class SendThreadContext implements ISOAPInterceptor
{
	private String name;  
	private boolean encoded;
	
	//////////////////////////////////////////////////////////////
	
	/**
	 * Constructs a new thread context, with the given name, that will be written in encoded form
	 * using the encoded convention.
	 */
	
	public SendThreadContext( String name )
	{
		this( name, true );
	}
	
	//////////////////////////////////////////////////////////////

	/**
	 * Constructs a new thread context, with the given name, that will be written in encoded form
	 * if flag is set to true.
	 */
	
	public SendThreadContext( String name, boolean encoded )
	{
		this.name = name;
		this.encoded = encoded;
	}
	
	//////////////////////////////////////////////////////////////
	
	public String getName()
	{
		return name;
	}
	
	//////////////////////////////////////////////////////////////

	public void setName( String name )
	{
		this.name = name;
	}
	
	//////////////////////////////////////////////////////////////

	public boolean getEncoded()
	{
		return encoded;
	}
	
	//////////////////////////////////////////////////////////////
	
	public void setEncoded( boolean encoded )
	{
		this.encoded = encoded;
	}
	
	//////////////////////////////////////////////////////////////
	
	public void intercept( SOAPMessage message, Context context )
	{
		// A missing thread property gives null, which is still passed to the writer.
		Object obj = Context.thread().getProperty( name );
		Element element = new Element( name );
		IWriter writer = null;
		
		if ( encoded )
			writer = new EncodedWriter( element );
		else
			writer = new LiteralWriter( element );
		
		try
		{
			writer.writeObject( obj );
		}
		catch ( IOException e )
		{
			// A write failure is recorded on the message rather than thrown, and the element is
			// still added.
			message.setException( e );
		}
		
		message.addHeaderElement( element );
	}
}
