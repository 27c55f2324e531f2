package electric.util.directory;

import electric.util.ArrayUtil;
import electric.util.thread.Task;
import electric.util.thread.Tasks;

import java.io.File;
import java.io.FilenameFilter;

/**
 * MonitoredRoot represents a particular file system directory that
 * is to be monitored for changes to the nature and content of the
 * directory structure. Changes to the directory and its contents are
 * reported to registered listeners (IFileEventListener).
 * By default, the MonitoredRoot will immediately begin monitoring 
 * the contents of the Root and notifying all listeners of any changes.
 */
public class MonitoredRoot implements Runnable
{
  // Milliseconds between directory checks
  private static int SYNC_CYCLE = 5000;
  
  // Scheduler that runs the monitor task
  private static Tasks scheduler;
  
  // The Directory to monitor
  private MonitoredDirectory root;
  
  // Handle on current cycle task used for removing task
  private Task dirCycleTask;
  
  // The listeners that receive file events
  private IFileEventListener[] listeners = new IFileEventListener[0];
  
  /**
   * Convenience constructor that monitors the given root directory 
   * non-recursively.
   */
  public MonitoredRoot( File root )
  {
    this( root, false );
  }
  
  /**
   * Convenience constructor that monitors the given root directory
   * and starts monitoring immediately.
   */
  public MonitoredRoot( File root, boolean recursive )
  {
    this( root, recursive, true, null );
  }
  
  /**
   * Constructs a new MonitoredRoot to monitor the given root directory
   */
  public MonitoredRoot( File root, boolean recursive, boolean autoStart, FilenameFilter filter )
  {
    this.root = new MonitoredDirectory( root, recursive, filter );
    
    if ( autoStart )
    {
      start();
    }
  }
  
  /**
   * Sets the number of milliseconds to wait between file system checks.
   */
  public static void setSyncCycle( int syncCycle )
  {
    SYNC_CYCLE = syncCycle;
  }
  
  /**
   * Returns the number of milliseconds to wait between file system checks. 
   */
  public static int getSyncCycle()
  {
    return SYNC_CYCLE;
  }
  
  public void start()
  {
    // All roots share one static scheduler, created and started by the first start.
    synchronized ( MonitoredRoot.class )
    {
      boolean created = ( scheduler == null );
      if ( created )
      {
        scheduler = new Tasks();
        scheduler.setDaemon( true );
      }
    
      // The first check runs at once (delay 0) and then repeats every SYNC_CYCLE milliseconds. The
      // cycle length is read here, so setSyncCycle only affects roots started after the call.
      dirCycleTask = scheduler.runAfter( this, 0L, root.getRoot().getAbsolutePath() + " directory monitor", SYNC_CYCLE, false );
    
      if ( created )
      {
        scheduler.start();
      }
    }
  }
  
  public void run()
  {
    // Make sure we have listeners
    if ( listeners.length == 0 )
    {
      return;
    }
    
    cycle();
  }
  
  /**
   * Synchronous call to process a single cycle.
   */
  public void cycle() 
  {
    FileEvent event = new FileEvent();
    
    // Synchronize with root and collect file events.
    root.update( event );
    
    // Notify listeners if necessary.
    notifyListeners( event );
  }
  
  /** Stops monitoring */
  public void stop()
  {
    if ( scheduler != null )
    {
      scheduler.remove( dirCycleTask ); 
    }
  }
  
  /** Returns the Directory being monitored */
  public MonitoredDirectory getRoot()
  {
    return root;
  }
  
  /** Adds an event listener to this root. */
  public synchronized void addEventListener( IFileEventListener listener )
  {
    // The array is replaced rather than changed in place, so a notification loop already holding
    // the old array finishes over a consistent set.
    listeners = ( IFileEventListener[] ) ArrayUtil.addElement(listeners, listener);
  }

  /** Removes an event listener. */
  public synchronized void removeEventListener( IFileEventListener listener )
  {
    listeners = ( IFileEventListener[] ) ArrayUtil.removeElement(listeners, listener);
  }
  
  /** Removes all event listeners. */
  public void removeAllListeners()
  {
    // This is not synchronized, unlike add and remove, so it can race with them.
    listeners = new IFileEventListener[ 0 ];
  }
  
  /** 
   * Synchronizes listeners with the root and notifies any added/removed/modified
   * file events.
   */
  public void notifyListeners( IFileEventListener[] listeners )
  {
    FileEvent event = new FileEvent();
    root.update( event );
    notifyListeners( event, listeners );
  }
  
  /** Send the event to all listeners. */
  private void notifyListeners( FileEvent event ) 
  {
    notifyListeners( event, listeners );
  }
  
  /**
   * Send the files to the listeners.
   */
  private void notifyListeners( FileEvent event, IFileEventListener[] listeners ) 
  {
    // Each listener gets added, then modified, then removed, and a category is only sent when it
    // is non-empty.
    for( int i = 0; i < listeners.length; i++ )
    {
      if ( event.addedFiles.length != 0 )
      {
        listeners[ i ].filesAdded( event.addedFiles );
      }
      
      if ( event.modifiedFiles.length != 0 )
      {
        listeners[ i ].filesModified( event.modifiedFiles );
      }
      
      if ( event.removedFiles.length != 0 )
      {
        listeners[ i ].filesRemoved( event.removedFiles );
      }
    }
  }  

}
