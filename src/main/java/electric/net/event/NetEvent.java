/*
 * Records one exception raised for an endpoint and sorts it by kind, so that later lookups can
 * match other endpoints on the same host, on the same host and port, or only on the identical URL.
 * Each event keeps the time of its latest occurrence and a count of occurrences, which reoccurred
 * updates together. retry compares that time with a retry period read from application properties
 * when the class loads. dismiss removes the event from the shared NetLog list, and listeners are
 * told about it there.
 */
package electric.net.event;

import electric.util.Context;
import electric.util.XURL;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/**
 *  a NetEvent represents an IOException that occurred while connecting to
 *  or communicating with a remote host
 */
public final class NetEvent
{
   /**
    * Kind codes set once by getType; they decide how broadly matches compares endpoints.
    */
   private static final byte HOST = 1;
   private static final byte CONNECTION = 2;
   private static final byte OTHER = 3;

   /**
    * Milliseconds after the latest occurrence before retry returns true; the 60000 default is
    * replaced when the class loads if the "netEventRetryPeriod" property is set.
    */
   private static long RETRY_PERIOD = 60000;

   private XURL endpoint;
   private Exception exception;
   private byte type;
   private long time;
   private int occurrences;

   static
   {
      initRetryPeriod();
   }

   public NetEvent( XURL endpoint, Exception exception )
   {
      this.endpoint = endpoint;
      this.exception = exception;
      // The kind is fixed at construction, so an event's matching rule never changes afterwards.
      type = getType();
      time = System.currentTimeMillis();
      occurrences = 1;
   }

   public String toString()
   {
      return( new StringBuffer( "NetEvent( " ).append( endpoint ).append( ", " ).append( exception ).append( ", @" ).append( time ).append( " )" ).toString() );
   }

   public XURL getEndpoint()
   {
      return( endpoint );
   }

   public Exception getException()
   {
      return( exception );
   }

   public long getTime()
   {
      return( time );
   }

   public boolean retry()
   {
      // Strictly greater: with a 60000 period and an occurrence at 1000, retry returns true only
      // once the clock passes 61000.
      return( System.currentTimeMillis() - time > RETRY_PERIOD );
   }

   public void dismiss()
   {
      NetLog.removeEvent( this );
   }

   public void reoccurred()
   {
      ++occurrences;
      // Resetting the time restarts both the retry window and the reaper's expiry clock from the
      // latest failure.
      time = System.currentTimeMillis();
   }

   public int getOccurrences()
   {
      return( occurrences );
   }

   private byte getType()
   {
      // Failures that say the host itself cannot be reached or resolved match by host only.
      if( exception instanceof NoRouteToHostException ) return( HOST );
      if( exception instanceof UnknownHostException ) return( HOST );
      // A refused or interrupted connection narrows matching to host and port.
      if( exception instanceof ConnectException ) return( CONNECTION );
      if( exception instanceof InterruptedException ) return( CONNECTION );

      return( OTHER );
   }

   public boolean matches( XURL endpoint )
   {
      if( type == HOST )
      {
         return( this.endpoint.getHostXURL().equals( endpoint.getHostXURL() ));
      }
      else if( type == CONNECTION )
      {
         return( this.endpoint.getHostAndPortXURL().equals( endpoint.getHostAndPortXURL() ));
      }
      return( this.endpoint.equals( endpoint ));
   }

   public boolean matches( XURL endpoint, Exception exception )
   {
      // The exception classes must be equal, so a subclass of the recorded exception does not
      // match. Only then does the endpoint rule for this event's kind apply.
      return( this.exception.getClass().equals( exception.getClass() ) && matches( endpoint ));
   }

   public void rethrow() throws IOException, SecurityException
   {
      // IOException and SecurityException are rethrown as they are; anything else is wrapped in a
      // new IOException whose message carries the original's text.
      if( exception instanceof IOException )
      {
         throw (IOException)exception;
      }
      else if( exception instanceof SecurityException )
      {
         throw (SecurityException)exception;
      }
      else
      {
         throw new IOException( "rethrowing " + exception );
      }
   }

   private static void initRetryPeriod()
   {
      RETRY_PERIOD = Context.application().getIntProperty( "netEventRetryPeriod", (int)RETRY_PERIOD );
   }
}
