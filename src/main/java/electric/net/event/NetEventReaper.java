/*
 * Runs as a periodic task over the event vector shared with NetLog. It removes events whose latest
 * occurrence is older than the expiry period, working in two passes.
 */
package electric.net.event;

import electric.util.Context;

import java.util.Enumeration;
import java.util.Vector;

/**
 * NetEventReaper runs periodically to clean out old NetEvents
 */
public final class NetEventReaper implements Runnable
{
   /**
    * Milliseconds; can be overridden by the "netEventReaperExpiryPeriod" property.
    */
   private static long EXPIRY_PERIOD = 300000;

   private Vector events;

   static
   {
      initExpiryPeriod();
   }

   public NetEventReaper( Vector events )
   {
      this.events = events;
   }

   public void run()
   {
      long now = System.currentTimeMillis();
      Vector expired = new Vector();

      // The vector's own lock keeps the scan consistent while other threads add or remove events.
      synchronized( events )
      {
         for( Enumeration enumerator = events.elements(); enumerator.hasMoreElements(); )
         {
            NetEvent event = (NetEvent)enumerator.nextElement();
            if( now - event.getTime() > EXPIRY_PERIOD )
            {
               expired.addElement( event );
            }
         }
      }
      // Removal goes through NetLog outside the vector lock, so listeners are notified; an event
      // removed meanwhile is skipped because removeElement finds nothing.
      for( Enumeration enumerator = expired.elements(); enumerator.hasMoreElements(); )
      {
         NetLog.removeEvent( (NetEvent)enumerator.nextElement() );
      }
   }

   private static void initExpiryPeriod()
   {
      EXPIRY_PERIOD = Context.application().getIntProperty( "netEventReaperExpiryPeriod", (int)EXPIRY_PERIOD );
   }
}
