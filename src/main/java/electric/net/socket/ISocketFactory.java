package electric.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * ISocketFactory is an interface used to describe a Socket factory
 */
public interface ISocketFactory
{
   /**
    * Creates a client socket
    *
    * @param address remote host address
    * @param port remote host port
    * @return Socket connected to argued host address and port
    */
   public Socket createSocket( InetAddress address, int port ) throws IOException;

   /**
    * Creates a client socket
    *
    * @param socket basic socket
    * @param host remote host
    * @param port remote host port
    * @param autoclose whether to automatically close the socket when the upper layer socket is closed
    * @return Socket layered over argued socket
    */
   public Socket createSocket( Socket socket, String host, int port, boolean autoclose ) throws IOException;

   /**
    * Creates a server socket
    *
    * @param port local server port
    * @param backlog the number of queued connections before refusing them
    * @param address local address to bind to
    */
   public ServerSocket createServerSocket( int port, int backlog, InetAddress address ) throws IOException;

   /**
    * the socket protocol for this socket factory
    */
   public String getProtocol();
}
