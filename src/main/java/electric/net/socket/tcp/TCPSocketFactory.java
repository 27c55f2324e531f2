package electric.net.socket.tcp;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * socket factory used to create plain TCP sockets. 
 */
public class TCPSocketFactory implements ISocketFactory
{
	/**
	 * Both factories are the platform defaults and are fixed when the instance is created.
	 */
	private SocketFactory socketFactory = SocketFactory.getDefault();
	
	private ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();

	/**
	 * layering over an existing socket is not supported for plain TCP.
	 * 
	 * @see electric.net.socket.ISocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 * @returns null.
	 */
	@Override
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
		throws IOException
	{		
		// Callers must handle a null result, because layering over an existing socket is
		// unsupported here.
		return null;
	}
	
	@Override
    public Socket createSocket( InetAddress address, int port )
		throws IOException
	{		
		return socketFactory.createSocket( address, port );
	}

	@Override
    public ServerSocket createServerSocket( int port, int backlog, InetAddress address )
		throws IOException
	{
		// A null address takes the overload without a bind address.
		if ( address != null )
			return serverSocketFactory.createServerSocket( port, backlog, address );
		else
			return serverSocketFactory.createServerSocket( port, backlog );
	}	
	
	@Override
    public String getProtocol()
	{
		return "tcp";
	}

}
