/*
 * Creates SSL client and server sockets from a shared ISSLProvider, applying the client-auth flags
 * and any extra cipher suites to each socket. Construction initializes the provider, installing
 * JSSERIProvider when setSSLProvider has not supplied one, and copies its two factories. The
 * provider and both client-auth flags are static, so every instance shares them, while the cipher
 * suite lists belong to one instance.
 */
package electric.net.socket.ssl;

import electric.net.socket.ISocketFactory;
import electric.util.ArrayUtil;
import electric.util.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class SSLSocketFactory implements ISocketFactory
{
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );

	/**
	 * Though set through instance methods, these flags are static, so a change affects sockets
	 * later created by any instance.
	 */
	private static boolean serverSocketNeedsClientAuth = false;
	private static boolean clientSocketNeedsClientAuth = false;
	
	private static ISSLProvider sslProvider;
	
	private javax.net.ssl.SSLSocketFactory socketFactory;
	private SSLServerSocketFactory serverSocketFactory;
	
	private String[] clientCipherSuites;
	private String[] serverCipherSuites;
		
	public SSLSocketFactory()
		throws Exception
	{
		this.clientCipherSuites = new String[ 0 ];
		this.serverCipherSuites = new String[ 0 ];		
	
		initialize();
	}
	
	private void initialize()
	    throws Exception
	{
		if ( sslProvider == null )
			setDefaultProvider();
		
		// The provider is initialized again for every new factory, so each instance gets factories
		// built from the properties current at its construction.
		sslProvider.initialize();
		
		socketFactory = sslProvider.getSSLSocketFactory();
		serverSocketFactory = sslProvider.getSSLServerSocketFactory();
	}
	
	public static void setSSLProvider( ISSLProvider provider )
	{
		sslProvider = provider;
	}
	
	
	private void setDefaultProvider()
	{
		sslProvider = new JSSERIProvider();
	}
	
	@Override
    public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
		throws IOException
	{
		SSLSocket sslSocket =  (SSLSocket)socketFactory.createSocket( socket, host, port, autoClose );
		configureClientSocket( sslSocket );
		// The layered socket handshakes here; the address overload below leaves the handshake to
		// the socket's first read or write.
		sslSocket.startHandshake();
		return sslSocket;
	}
	
	@Override
    public Socket createSocket( InetAddress address, int port )
		throws IOException
	{
		SSLSocket sslSocket = (SSLSocket)socketFactory.createSocket( address, port );
		configureClientSocket( sslSocket );
		return sslSocket;
	}

	@Override
    public ServerSocket createServerSocket( int port, int backlog, InetAddress hostAddress )
		throws IOException
	{
		SSLServerSocket ss = null;
		if ( hostAddress == null )
			ss = (SSLServerSocket)serverSocketFactory.createServerSocket( port, backlog );
		else
			ss = (SSLServerSocket)serverSocketFactory.createServerSocket( port, backlog, hostAddress );
			
		if ( serverSocketNeedsClientAuth )
			ss.setNeedClientAuth( true );
		
		// Suites added with addServerCipherSuite are combined by ArrayUtil.addElements with those
		// the socket already enables; only sockets created after an add get the new suite.
		ss.setEnabledCipherSuites( (String[]) ArrayUtil.addElements( ss.getEnabledCipherSuites(), serverCipherSuites ) );
		
		return ss;
	}	
	
	@Override
    public String getProtocol()
	{
		return "ssl";
	}
	
	public void setServerSocketNeedsClientAuth( boolean needsclientauth )
	{
		serverSocketNeedsClientAuth = needsclientauth;
	}
	
	public void setClientSocketNeedsClientAuth( boolean needsclientauth )
	{
		clientSocketNeedsClientAuth = needsclientauth;
	}
	
	public void addClientCipherSuite( String cipherSuite )
	{
		clientCipherSuites = (String[]) ArrayUtil.addElement( clientCipherSuites, cipherSuite );
	}
	
	public void addServerCipherSuite( String cipherSuite )
	{
		serverCipherSuites = (String[]) ArrayUtil.addElement( serverCipherSuites, cipherSuite );
	}	
	
	private void configureClientSocket( SSLSocket sslSocket )
	{
		if ( clientSocketNeedsClientAuth )
		{
			// When the client-auth flag is set the socket is switched out of client mode and
			// required to authenticate its peer.
			sslSocket.setUseClientMode( false );
			sslSocket.setNeedClientAuth( true );
		}
		
		sslSocket.setEnabledCipherSuites( (String[]) ArrayUtil.addElements( sslSocket.getEnabledCipherSuites(), clientCipherSuites ) );
	}
}
