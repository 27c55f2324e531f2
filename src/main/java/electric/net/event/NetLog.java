package electric.net.event;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.util.thread.Tasks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * the NetLog class provides entry points for recording and retrieving events
 */
public final class NetLog
{
   private static long REAP_CYCLE = 60000;
   private static Vector events = new Vector();
   private static INetEventListener[] listeners = new INetEventListener[]{};
   /**
    * Not guarded by the class lock; Hashtable is synchronized by itself.
    */
   private static final Hashtable optimizableHosts = new Hashtable();

   static
   {
      initEventReaper();
   }

   private static void initEventReaper()
   {
      REAP_CYCLE = Context.application().getIntProperty( "netEventReaperCycle", (int) REAP_CYCLE );
      NetEventReaper reaper = new NetEventReaper( events );
      // Runs first after one cycle and then every cycle, over the same vector that clearEvents
      // empties in place.
      Tasks.getShared().runAfter( reaper, REAP_CYCLE, "net event reaper", REAP_CYCLE, false );
   }

   public static synchronized void addListener( INetEventListener listener )
   {
      // Listeners are swapped for a new array, so iteration in the synchronized methods sees a
      // stable copy.
      listeners = (INetEventListener[])ArrayUtil.addElement( listeners, listener );
   }

   public static synchronized void removeListener( INetEventListener listener )
   {
      listeners = (INetEventListener[])ArrayUtil.removeElement( listeners, listener );
   }

   /**
    * methods to track which hosts are known to be capable of optimization
    */

   public static void addOptimizableHost( XURL host )
   {
      optimizableHosts.put( host, Boolean.TRUE );
   }

   public static void removeOptimizableHost( XURL host )
   {
      optimizableHosts.remove( host );
   }

   public static boolean isOptimizableHost( XURL host )
   {
      return( optimizableHosts.get( host ) != null );
   }

   public static void clearGLUEHosts()
   {
      optimizableHosts.clear();
   }

   /**
    * records the given NetEvent
    */
   public static synchronized void addEvent( NetEvent event )
   {
      events.addElement( event );
      // Listeners are called while holding the class lock, so one that calls back into NetLog from
      // another thread can deadlock.
      for( int i = 0; i < listeners.length; i++ )
      {
         listeners[i].addedEvent( event );
      }
   }

   /**
    * retrieves all events that match this endpoint
    */
   public static Enumeration getEvents( XURL endpoint )
   {
      Vector matches = new Vector();
      // Holds the vector's own lock for the whole scan, so no removal can happen between size
      // and elementAt.
      synchronized( events )
      {
         for( int i = 0; i < events.size(); i++ )
         {
            NetEvent event = (NetEvent)events.elementAt( i );
            if( event.matches( endpoint ))
               matches.addElement( event );
         }
      }
      return( matches.elements() );
   }

   /**
    * retrieves the first event that matches this endpoint
    */
   public static NetEvent getEvent( XURL endpoint )
   {
      synchronized( events )
      {
         for( int i = 0; i < events.size(); i++ )
         {
            NetEvent event = (NetEvent)events.elementAt( i );
            if( event.matches( endpoint ))
               return( event );
         }
      }
      return( null );
   }

   /**
    * retrieve whether there are any events matching this endpoint
    */
   public static boolean hasEvents( XURL endpoint )
   {
      return( getEvent( endpoint ) != null );
   }

   /**
    * removes all events matching this endpoint
    */
   public static synchronized void removeEvents( XURL endpoint )
   {
      int i = 0;
      // The index only advances when nothing was removed, since removal shifts the next element
      // into slot i.
      while( i < events.size() )
      {
         NetEvent event = (NetEvent)events.elementAt( i );
         if( event.matches( endpoint ))
         {
            events.removeElementAt( i );
            for( int j = 0; j < listeners.length; j++ )
               listeners[j].removedEvent( event );
         }
         else
         {
            i++;
         }
      }
   }

   /**
    * removes the given event
    */
   public static synchronized void removeEvent( NetEvent event )
   {
      // Listeners hear of a removal only if the event was still present, so the reaper and dismiss
      // cannot report it twice.
      if( events.removeElement( event ))
      {
         for( int i = 0; i < listeners.length; i++ )
         {
            listeners[i].removedEvent( event );
         }
      }
   }

   /**
    * removes all known events
    */
   public static synchronized void clearEvents()
   {
      // clear in place so the reaper keeps watching the same vector
      events.removeAllElements();
      for( int i = 0; i < listeners.length; i++ )
      {
         listeners[i].clearedEvents();
      }
   }
}
