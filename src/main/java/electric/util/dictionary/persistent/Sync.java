/*
 * Runs one background daemon thread that sleeps for cycle milliseconds and then calls sync on
 * every registered PersistentDictionary. Dictionaries are held through weak references, so
 * registering one does not keep it alive, and cleared references are dropped during each pass.
 */
package electric.util.dictionary.persistent;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Calls sync in a separate thread for all registered persistent dictionaries at the given interval.
 *
 */
final class Sync
implements Runnable
  {
  private final static Vector dictionaries = new Vector();
  private static Sync sync = null;

  private int cycle;

  Sync( int cycle )
    {
    this.cycle = cycle;
    }

  static synchronized void setSyncCycle( int cycle )
    {
    // The thread is started only by the first call with a positive cycle; later calls just change
    // the interval, and a cycle of 0 or less makes run stop after its current pass.
    if( sync == null && cycle > 0 )
      {
      sync = new Sync( cycle );
      Thread thread = new Thread( sync );
      thread.setDaemon( true );
      thread.start();
      }
    else if( sync != null )
      sync.cycle = cycle;
    }

  static synchronized void addDictionary( PersistentDictionary dictionary )
    {
    dictionaries.addElement( new WeakReference( dictionary ));
    }

  static synchronized void removeDictionary( PersistentDictionary dictionary )
    {
    for( int i=0; i<dictionaries.size(); i++ )
      {
      if( ((WeakReference) dictionaries.elementAt( i )).get() == dictionary )
        {
        dictionaries.removeElementAt( i );
        return;
        }
      }
    }

  public void run()
    {
    while( cycle > 0 )
      {
      try
        {
        Thread.sleep( cycle );
        sync();
        }
      catch( Exception e ) {}
      }
    }

  synchronized void sync()
    {
    // sync all PersistentDictionaries
    for( int i=0; i<dictionaries.size(); i++ )
      {
      PersistentDictionary dictionary = (PersistentDictionary) ((WeakReference) dictionaries.elementAt( i )).get();
      // A cleared reference is removed and i is decremented, so the element that shifts into its
      // slot is not skipped.
      if( dictionary == null )
        dictionaries.removeElementAt( i-- );
      else
        dictionary.sync();
      }
    }
  }
