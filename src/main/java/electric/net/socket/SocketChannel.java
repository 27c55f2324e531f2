/*
 * Wraps a connected Socket as an IChannel: buffered input and output streams, the local and remote
 * endpoints as XURLs, and two keep-alive flags that SocketServer reads and sets. The static
 * default timeout and buffer size apply only to channels constructed after they change.
 */
package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.XURL;
import electric.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * SocketChannel implements a IChannel protocol over a Socket connection
 */
public final class SocketChannel implements IChannel
{
    /**
     * Passed to setSoTimeout; zero means reads block with no timeout.
     */
    private static int defaultTimeout = 0;
    /**
     * Byte size of both stream buffers for newly built channels.
     */
    private static int defaultBufferSize = 8192;

    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private XURL localXURL;
    private XURL remoteXURL;
    /**
     * keepAlive asks the server to queue the channel for another request; keptAlive marks that the
     * channel holds one of the server's limited keep-alive slots.
     */
    private boolean keepAlive = false;
    private boolean keptAlive = false;

    public SocketChannel( Socket socket, String protocol ) throws IOException
    {
	this.socket = socket;
	// Buffering is what lets peek use mark and reset.
	input = new BufferedInputStream( socket.getInputStream(), defaultBufferSize );
	output = new BufferedOutputStream( socket.getOutputStream(), defaultBufferSize );
	localXURL = asXURL( protocol, socket.getLocalAddress(), socket.getLocalPort() );
	// The socket's peer address and port become the remote endpoint.
	remoteXURL = asXURL( protocol, socket.getInetAddress(), socket.getPort() );
	setTimeout( defaultTimeout );
    }

    public String toString()
    {
	return( new StringBuffer( "SocketChannel( " ).append( localXURL ).append( "->" ).append( remoteXURL ).append( " )" ).toString() );
    }

    public InputStream getInputStream() throws IOException
    {
	return( input );
    }

    public OutputStream getOutputStream() throws IOException
    {
	return( output );
    }

    public void setTimeout( int timeout ) throws IOException
    {
	socket.setSoTimeout( timeout );
    }

    /**
     * the socket channel implementation of peek will not work when there is no data available on the
     * socket. In this case, peek will block until it times out or reads the bytes requested
     */
    public byte[] peek( int length ) throws IOException
    {
	// Marking with the requested length keeps up to that many bytes replayable. After reset, the
	// next read returns the same bytes again. readFully waits until all of them arrive or the
	// socket timeout fires.
	input.mark( length );
	byte[] bytes = Streams.readFully( input, length );
	input.reset();
	return( bytes );
    }

    public void close() throws IOException
    {
	// Cleared before closing so the server does not queue a closed channel again; any error from
	// close is discarded.
	keepAlive = false;
	try
	{
	    socket.close();
	}
	catch( Exception e )
	{
	}
    }

    public XURL getLocalXURL()
    {
	return( localXURL );
    }

    public XURL getRemoteXURL()
    {
	return( remoteXURL );
    }

    public void setKeepAlive( boolean keepAlive )
    {
	this.keepAlive = keepAlive;
    }

    public boolean getKeepAlive()
    {
	return( keepAlive );
    }

    public void setKeptAlive( boolean keptAlive )
    {
	this.keptAlive = keptAlive;
    }

    public boolean getKeptAlive()
    {
	return( keptAlive );
    }

    public static void setDefaultTimeout( int defaultTimeout )
    {
	SocketChannel.defaultTimeout = defaultTimeout;
    }

    public static int getDefaultTimeout()
    {
	return( defaultTimeout );
    }

    public static void setDefaultBufferSize( int defaultBufferSize )
    {
	SocketChannel.defaultBufferSize = defaultBufferSize;
    }

    public static int getDefaultBufferSize()
    {
	return( defaultBufferSize );
    }

    private XURL asXURL( String protocol, InetAddress address, int port )
    {
	// Uses the numeric address rather than a host name, with no file or reference part.
	return( new XURL( protocol, address.getHostAddress(), port, null, null ));
    }
}
