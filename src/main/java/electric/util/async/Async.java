package electric.util.async;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The Async object returned by a function to allow an asynchronous response to
 * be passed back to the caller. An Async object contains an IAsyncTransport
 * used to return the actual response and optionally an IAsyncCallback that is
 * notified when the response arrives. It also provides the signature by which
 * an asynchronous method can be identified, via the <code>isAsyncSignature</code>
 * method.
 *
 * <p>
 * If an IAsyncCallback has been registered, the response and any exception
 * are passed to it. Otherwise the caller fetches the response with one of
 * the <code>getResponse</code> methods.
 */

public class Async implements Serializable
{
	/**
	 * Stored as given; every response-fetching and response-writing method dereferences it, so one
	 * of the transport setters must run first.
	 */
	private IAsyncTransport transport;
	private IAsyncCallback callback;

	/**
	 * Create an empty Async with no transport handler.
	 */

	public Async()
	{
	}

	/**
	 * Create an Async with a callback.
	 *
	 * @param callback the callback to receive the response asynchronously.
	 */

	public Async( IAsyncCallback callback )
	{
		this.callback = callback;
	}

	/**
	 * Create an Async with a transport handler.
	 *
	 * @param handler the transport used to send the asynchronous response.
	 */

	public Async( IAsyncTransport handler )
	{
		transport = handler;
	}

	/**
	 * Returns a string representation of this Async.
	 *
	 * @return a string name describing this Async
	 */

	public String toString()
	{
		return "Async: transport - "+transport+"   callback - "+callback;
	}

	/**
	 * Set the transport responsible for communicating the asynchronous response
	 * to the caller. If a callback has been registered, it will be associated
	 * with the transport.
	 *
	 * @param handler the transport used to send the asynchronous response
	 */

	public void setTransportHandler( IAsyncTransport handler )
	{
		transport = handler;

		if( callback != null )
		{
			try
			{
				// Registers this Async rather than the raw callback. The transport then calls
				// receivedResponse and receivedException below, which forward to the callback with
				// this Async as the second argument.
				transport.setCallback( this );
			}
			catch( IOException exception )
			{
				// This setter declares no IOException, so a failed registration is delivered to
				// the callback instead of being thrown.
				callback.receivedException( exception, this );
			}
		}
	}

	public IAsyncTransport getTransportHandler()
	{
		return transport;
	}

	/**
	 * Returns the call result, waiting if necessary for up to the timeout
	 * amount of time.
	 *
	 * @return the asynchronous response
	 * @throws Exception if an exception occurred while processing the call
	 */

	public Object getResponse( long millis ) throws Exception
	{
		Object response = transport.getResponse( millis );

		// A response that is an Exception is always thrown, never returned. setResponse and
		// setException write through the same call, and only the runtime type tells them apart.
		if( response instanceof Exception )
		{
			throw (Exception)response;
		}
		else
		{
			return response;
		}
	}

	/**
	 * Returns the call result without blocking.
	 *
	 * @return the asynchronous response
	 * @throws Exception if an exception occurred while processing the call
	 */

	public Object getResponseNoWait() throws Exception
	{
		Object response = transport.getResponseNoWait();

		if( response instanceof Exception )
		{
			throw (Exception)response;
		}
		else
		{
			return response;
		}
	}

	/**
	 * Returns the call result.
	 *
	 * @return the asynchronous response
	 * @throws Exception if an exception occurred while processing the call
	 */

	public Object getResponse() throws Exception
	{
		Object response = transport.getResponse();

		if( response instanceof Exception )
		{
			throw (Exception)response;
		}
		else
		{
			return response;
		}
	}

	/**
	 * Set a callback to receive the response asynchronously.
	 *
	 * @param callback the callback object
	 * @exception IOException if any I/O error occurs
	 */

	public void setResponseCallback( IAsyncCallback callback )
	throws IOException
	{
		this.callback = callback;

		// With no transport yet, registration is deferred; setTransportHandler performs it once a
		// transport arrives.
		if( transport != null )
		{
			transport.setCallback( this );
		}
	}

	/**
	 * Set the asynchronous response as an Object.
	 *
	 * @param response an Object representing the response
	 */

	public void setResponse( Object response )
	throws IOException
	{
		transport.writeResponse( response );
	}

	/**
	 * Set the asynchronous response to an Exception.
	 *
	 * @param exception the response exception
	 */

	public void setException( Exception exception )
	throws IOException
	{
		transport.writeResponse( exception );
	}

	// once this object has been registered with the transport as its callback,
	// the transport calls these methods when the response becomes available.

	public void receivedResponse( Object response )
	{
		callback.receivedResponse( response, this );
	}

	public void receivedException( Exception exception )
	{
		callback.receivedException( exception, this );
	}

	/**
	 * Determine if the function implements the required asynchronous interface.
	 *
	 * @param signature the function signature to be examined
	 * @return true if the function is asynchronous
	 */

	public static boolean isAsyncSignature( Class[] signature )
	{
		// A method is asynchronous only when its last parameter type is Async or a subclass. An
		// empty or null-ended signature is not.
		if( signature.length == 0 )
		{
			return false;
		}
		else
		{
			int last = signature.length - 1;

			if( signature[ last ] == null )
			{
				return false;
			}
			else
			{
				return asyncClass().isAssignableFrom( signature[ last ] );
			}
		}
	}

	/**
	 * Format: the transport (possibly null), then a boolean flag, then the callback only when the
	 * flag is true. readObject must read in exactly this order.
	 */
	private void writeObject( ObjectOutputStream out )
	throws IOException
	{
		// write transport first

		out.writeObject( transport );

		// now write callback

		out.writeBoolean( callback != null );

		if( callback != null )
		{
			out.writeObject( callback );
		}
   }

	private void readObject( ObjectInputStream in )
	throws IOException, ClassNotFoundException
	{
		transport = (IAsyncTransport)in.readObject();

		if( in.readBoolean() )
		{
			callback = (IAsyncCallback)in.readObject();

			// associate the transport with this object again

			if( transport != null )
			{
				transport.setCallback( this );
			}
		}
   }

	private static Class asyncClass;

	private static Class asyncClass()
	{
		// Lazy and unsynchronized. Concurrent first calls may each resolve the name, but both
		// store the same Class.
		if( asyncClass == null )
		{
			asyncClass = classForName( "electric.util.async.Async" );
		}

		return asyncClass;
	}

	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException exception )
		{
			// Turns the checked exception into an Error, so callers need no throws clause.
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
}
