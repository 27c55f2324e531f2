/*
 * Accepts connections on its own thread after startup and wraps each in a SocketChannel. Each
 * channel then runs on a ThreadPool as a SocketRequest, and the sink serves one request per run.
 * After each request the channel is either queued again for keep-alive or closed, and closing
 * releases its keep-alive slot and its place in the connection count. When a connection limit is
 * set, the accept loop waits on this object until a close calls notify. shutdown closes the server
 * socket so that accept fails and the loop ends; a later startup binds again.
 */
package electric.net.socket;

import electric.net.channel.IChannelSink;
import electric.util.Context;
import electric.util.XURL;
import electric.util.license.Enabler;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SocketServer implements a pooling socket-server
 */
public final class SocketServer implements Runnable
{
   /**
    * At most this many channels hold keep-alive slots at once; others are closed after their
    * current request.
    */
   private static int maxKeepAlive = 5;
   private static int keptAliveCount = 0;
   private static int defaultBacklog = 200;
   /**
    * The value -1 means no limit, and the accept loop then skips waiting.
    */
   private static int connectionLimit = -1;
   private static int connectionCount = 0;
   private int backlog;
   private IChannelSink sink;
   private boolean running = false;
   private boolean shutdown = false;

   private XURL xurl;
   private ServerSocket serverSocket;
   private ThreadPool threadPool;

   public SocketServer( XURL local, int backlog, ThreadPool threadPool, IChannelSink sink ) throws IOException
   {
      xurl = local;
      serverSocket = SocketFactories.createServerSocket( xurl, backlog );

      // Port 0 lets the system choose; the XURL is rebuilt with the real port so getXURL reports
      // it and a restart binds the same port.
      if( xurl.getPort() == 0 )
      {
         // the port was negotiated by the system, so let's obtain the port used
         int port = serverSocket.getLocalPort();
         xurl = new XURL( xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference() );
      }
      this.backlog = backlog;
      this.threadPool = threadPool;
      this.sink = sink;
   }

   public synchronized void startup() throws IOException
   {
      if( !running )
      {
	 running = true;
         // shutdown closed the old socket, so a restart must create a new one.
         if( shutdown )
            serverSocket = SocketFactories.createServerSocket( xurl, backlog );

         // The accept loop runs on a new thread, so startup returns at once.
         new Thread( this ).start();
      }
   }

   public void shutdown()
   {
      // running is cleared first, so the accept failure caused by closing the socket is not
      // printed as an error.
      running = false;
      shutdown = true;
      try
      {
	 serverSocket.close();
      }
      catch( Exception e )
      {
      }
   }

   public void run()
   {
      while( running )
      {
         try
         {
            if( connectionLimit != -1 )
               blockUntilUnderConnectionLimit();

	    // Blocks until a client connects or the socket is closed.
	    Socket socket = serverSocket.accept();
            // Counted under the same lock that shutdown decrements under, so the count stays
            // consistent under concurrency.
            synchronized( this )
            {
               connectionCount++;
            }
	    try
	    {
	       SocketChannel channel = new SocketChannel( socket, xurl.getProtocol() );
	       threadPool.run( new SocketRequest( this, channel ));
	    }
	    catch( IOException e )
	    {
               // can't init socket channel
	       try
	       {
	          socket.close();
	       }
	       catch( IOException ignore )
	       {
	       }

	       // The channel was never handed to the pool, so the count is released here and a waiting
	       // accept loop is woken.
	       synchronized( this )
	       {
	          connectionCount--;
	          notify();
	       }
	    }
	 }
	 catch( IOException e )
	 {
            // The trace prints only when the server was not being stopped; either way the server
            // shuts down and the loop ends.
            if( running )
            {
               System.out.println( "debug: java.home = " + Context.getSystemProperty( "java.home" ));
               e.printStackTrace();
            }
	    shutdown();
	 }
      }
   }

   public void run( SocketRequest request )
   {
      SocketChannel channel = request.channel;
      try
      {
         // A false result closes the channel after this request.
         if( !sink.service( channel ) )
         {
            // return value indicates request IO stream is tainted or request wants to terminate
            channel.setKeepAlive( false );
         }
         else if( channel.getKeepAlive() && !channel.getKeptAlive() )
         {
            // Only a channel's first keep-alive request claims a slot; a channel already holding
            // one keeps it.
            determineKeepAlive( channel );
         }

         if( channel.getKeepAlive() )
         {
            // The same request goes back into the pool, so the next request on this connection is
            // served by some pool thread.
            threadPool.run( request );
         }
         else
         {
            shutdown( channel );
         }
      }
      catch( Exception e )
      {
         // Any failure while serving closes the channel and releases its counts.
         shutdown( channel );
      }
   }

   private synchronized void determineKeepAlive( SocketChannel channel )
   {
      // With a maximum of 5 and 5 slots held, a sixth channel has keepAlive cleared and is closed
      // after its current request.
      if( keptAliveCount >= maxKeepAlive )
      {
         channel.setKeepAlive( false );
      }
      else
      {
         channel.setKeptAlive( true );
         ++keptAliveCount;
      }
   }

   private synchronized void shutdown( SocketChannel channel )
   {
      try
      {
	 channel.close();
      }
      catch( Exception e )
      {
      }

      // A slot is released only by a channel that claimed one.
      if( channel.getKeptAlive() )
         --keptAliveCount;
      connectionCount--;
      // Wakes an accept loop waiting in blockUntilUnderConnectionLimit.
      notify();
   }

   public static int getMaxKeepAlive()
   {
      return( maxKeepAlive );
   }

   public static void setMaxKeepAlive( int maxKeepAlive )
   {
      SocketServer.maxKeepAlive = maxKeepAlive;
   }

   public static void setDefaultBacklog( int defaultBacklog )
   {
      SocketServer.defaultBacklog = defaultBacklog;
   }

   public static int getDefaultBacklog()
   {
      return( defaultBacklog );
   }

   public XURL getXURL()
   {
      return( xurl );
   }

   public static void setConnectionLimit( int limit )
   {
      // Passing -1 returns without changing the current limit.
      if( limit == -1 )
         return;

      // The limit is applied only when Enabler.enable() returns true; otherwise the call has no
      // effect.
      if( Enabler.enable() )
         SocketServer.connectionLimit = limit;
   }

   private synchronized void blockUntilUnderConnectionLimit()
   {
      // With a limit of 10, the loop waits while the count is 11 or more and goes on accepting
      // once a close brings it to 10.
      while( connectionCount > connectionLimit )
      {
         try
         {
            wait();
         }
         catch( InterruptedException t ){}
      }
   }
}
