/*
 * Keeps a registry from protocol names to ISocketFactory instances and uses it to create client
 * sockets, layered sockets and server sockets for XURLs. When getFactory finds the registry empty,
 * it tries to load the TCP and SSL factories by class name and ignores any failure. Factories are
 * keyed by their own getProtocol value, so adding a second one for a protocol replaces the first.
 * A lookup that misses the instance map falls back to a protocol-to-class-name map, then creates
 * and caches the factory.
 */
package electric.net.socket;

import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

public final class SocketFactories
{
   private static final long WARNING_EVENT = Log.getCode( "WARNING" );
   private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
   /**
    * The first table maps protocol to factory class name for lazy creation; the second holds live
    * factory instances.
    */
   private static final Hashtable protocolToFactoryClass = new Hashtable();
   private static final Hashtable protocolToFactory = new Hashtable();

   /**
    * Each factory is tried on its own, so a missing one does not stop the other from loading.
    */
   private static void initFactories()
   {
      try
      {
         addFactory( createFactory( "electric.net.socket.tcp.TCPSocketFactory" ));
      }
      catch( Throwable t )
      {
         // tcp might not be available, so ignore
      }

      try
      {
	 addFactory( createFactory( "electric.net.socket.ssl.SSLSocketFactory" ));
      }
      catch( Throwable t )
      {
	 // ssl might not be available, so ignore
      }
   }

   /**
    * This form only logs a failure to load or instantiate the class; the caller gets no error.
    */
   public static void addFactory( String factoryClassName )
   {
      try
      {
         addFactory( createFactory( factoryClassName ));
      }
      catch( Throwable t )
      {
         if( Log.isLogging( WARNING_EVENT ))
            Log.log( WARNING_EVENT, "unable to create factory for class " + factoryClassName + " due to exception " + t.toString() );
         if( Log.isLogging( EXCEPTION_EVENT ))
            Log.log( EXCEPTION_EVENT, t );
      }
   }

   public static synchronized void addFactory( ISocketFactory factory )
   {
      // A later factory for the same protocol overwrites the earlier entry.
      protocolToFactory.put( factory.getProtocol(), factory );
   }

   public static void removeFactory( String protocol )
   {
      protocolToFactory.remove( protocol );
   }

   public static void removeAllFactories()
   {
      protocolToFactory.clear();
   }

   public static synchronized ISocketFactory getFactory( String protocol ) throws IOException
   {
      // The check is on emptiness, so the built-in factories load again after removeAllFactories
      // empties the map.
      if( protocolToFactory.size() == 0 )
      {
         initFactories();
      }

      ISocketFactory factory = (ISocketFactory)protocolToFactory.get( protocol );
      if( factory != null )
      {
         return( factory );
      }
      else
      {
         String factoryClassName = (String)protocolToFactoryClass.get( protocol );
         if( factoryClassName == null )
         {
            // An unknown protocol gives null rather than an exception.
            return( null );
         }
         else
         {
            try
            {
               factory = createFactory( factoryClassName );
            }
            catch( Exception e )
            {
               // Only the text of the creation failure survives in the IOException.
               throw new IOException( e.toString() );
            }
            addFactory( factory );
            return( factory );
         }
      }
   }

   private static ISocketFactory createFactory( String factoryClassName ) throws Exception
   {
      // The class needs a public no-argument constructor; a class that is not an ISocketFactory
      // fails at the cast.
      Class factoryClass = ClassLoaders.loadClass( factoryClassName );
      ISocketFactory factory = (ISocketFactory)factoryClass.newInstance();
      return( factory );
   }

   public static Socket createSocket( XURL endpoint ) throws IOException
   {
      ISocketFactory factory = SocketFactories.getFactory( endpoint.getProtocol());
      // The host is resolved before connecting; an unresolved host raises UnknownHostException
      // carrying the endpoint text.
      InetAddress address = endpoint.getHostAddress();
      if( address == null )
	 throw new UnknownHostException( endpoint.toString() );

      return( factory.createSocket( address, endpoint.getPort()));
   }

   public static Socket createSocket( Socket socket, XURL endpoint ) throws IOException
   {
      ISocketFactory factory = SocketFactories.getFactory( endpoint.getProtocol());
      if( factory == null )
	 throw new RuntimeException( "socket factory is not available for protocol - " + endpoint.getProtocol() );

      // autoclose is true, so closing the layered socket also closes the socket beneath it.
      return( factory.createSocket( socket, endpoint.getHost(), endpoint.getPort(), true ));
   }

   public static ServerSocket createServerSocket( XURL xurl, int backlog ) throws IOException
   {
      ISocketFactory factory = SocketFactories.getFactory( xurl.getProtocol());
      if( factory == null )
         throw new RuntimeException( "socket factory is not available for protocol - " + xurl.getProtocol() );

      InetAddress address = null;

      // For a local-host XURL, the factory receives null instead of a resolved bind address.
      if( !xurl.hasLocalHost() )
         address = xurl.getHostAddress();

      return( factory.createServerSocket( xurl.getPort(), backlog, address ));
   }
}
