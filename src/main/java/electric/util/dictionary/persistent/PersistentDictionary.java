package electric.util.dictionary.persistent;

import electric.util.Strings;
import electric.util.WrappedException;
import electric.util.dictionary.DictionaryElements;
import electric.util.io.FileUtil;

import java.io.File;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A persistent dictionary.
 *
 */
public class PersistentDictionary
extends Dictionary
  {
  /**
   * The persistent store version, written into each saved entry.
   */
  public static final int VERSION = 1;

  /**
   * Maps each String key to its Handle; values are loaded lazily.
   */
  private Hashtable handles = new Hashtable();
  private String    root;
  private boolean   encoded = true;
  private boolean   sync;
  private boolean   exists; // does the persistent store exist?

  public PersistentDictionary( String root )
    {
    this( root, false, false );
    }

  public PersistentDictionary( String root, boolean reset )
    {
    this( root, reset, false );
    }

  /**
   * Create a PersistentDictionary. If reset is true then the contents of the dictionary will
   * be deleted. If noCreate is true and no persistent store exists then do not create one.
   * This is useful when you want to temporarily instantiate a View of the persistent dictionary
   * but do not want to actually set up the persistent store.
   */
  public PersistentDictionary( String root, boolean reset, boolean noCreate )
    {
    this.root = root;
    File rootFile = new File( root );

    // With no store, one is created unless noCreate is set. With an existing store and no reset,
    // one unloaded handle is made per XML file. With reset, the store is removed and only
    // recreated without noCreate.
    exists = rootFile.exists();
    if( !exists )
      {
      if( !noCreate )
        {
        // create the root folder
        rootFile.mkdirs();
        exists = true;
        }
      }
    else if( !reset )
      {
      // get all xml files and create a handle for each one
      Enumeration e = getFiles( rootFile ).keys();
      while( e.hasMoreElements() )
        {
        String key = (String) e.nextElement();
        handles.put( key, new Handle( this, key, true ));
        }
      }
    else
      {
      // completely trash any existing data
      FileUtil.delete( rootFile );

      // The first put will then create the folder.
      if( noCreate )
        exists = false;
      else
        rootFile.mkdirs();
      }
    }

  public String toString()
    {
    return "PersistentDictionary( "+handles+" )";
    }

  public String getRoot()
    {
    return root;
    }

  /**
   * Get a value from the dictionary using the specified key.
   *
   */
  public synchronized Object get( Object key )
    throws WrappedException
    {
    Handle handle = (Handle) handles.get( key );
    // Unknown keys return null, just as a stored null does.
    return handle == null ? null : handle.get();
    }

  public synchronized Object put( Object key, Object value )
    throws IllegalArgumentException, WrappedException
    {
    // Keys become file names, so only Strings are accepted.
    if( !(key instanceof String) )
      throw new IllegalArgumentException( "key must be a string" );

    Handle handle = (Handle) handles.get( key );
    if( handle == null )
      handles.put( key, handle = new Handle( this, (String) key, false ));

    // Creates a store that was skipped with noCreate.
    if( !exists )
      {
      new File( root ).mkdirs();
      exists = true;
      }

    // The handle is already in the table, so it stays there holding the new value even if saving
    // throws.
    return handle.put( value );
    }

  public synchronized Object remove( Object key )
    {
    Handle handle = (Handle) handles.remove( key );
    return handle == null ? null : handle.remove();
    }

  public int size()
    {
    return handles.size();
    }

  public boolean isEmpty()
    {
    return handles.isEmpty();
    }

  public Enumeration keys()
    {
    return handles.keys();
    }

  public Enumeration elements()
    {
    return new DictionaryElements( this );
    }

  /**
   * Peek at the value without loading the object
   *
   */
  public synchronized Object peek( Object key )
    {
    Handle handle = (Handle) handles.get( key );
    // Returns only a value already in memory, and null if it has not been loaded.
    return handle == null ? null : handle.peek();
    }

  /**
   * Load the value for the specified key reloading the object.
   * This is similiar to a get operation except we skip the object in memory
   * and reload the object without actually storing it as an entry.
   *
   */
  public synchronized Object load( Object key )
    throws WrappedException
    {
    Handle handle = (Handle) handles.get( key );
    // Not cached, but the handle still records the file time that sync compares against.
    return handle == null ? null : handle.load();
    }

  public synchronized void clear()
    {
    Enumeration e = handles.elements();
    // Each handle removes its file or IEntry before the table is cleared.
    while( e.hasMoreElements() )
      ((Handle) e.nextElement()).delete();

    handles.clear();
    }

  /**
   * This delete all entries and the whole dictionary.
   *
   */
  public synchronized void delete()
    {
    clear();
    // Deleting the folder only succeeds once it is empty.
    new File( root ).delete();
    }

  Hashtable getFiles( File root )
    {
    Hashtable files = new Hashtable();

    File[] list = FileUtil.listFiles( root );
    // Only .xml files count; other files in the folder are ignored.
    for( int i=0; i<list.length; i++ )
      if( list[ i ].getName().endsWith( ".xml" ) )
        files.put( Strings.fromFilename( Strings.head( list[ i ].getName(),'.' )), list[ i ] );

    return files;
    }

  /**
   * Returns whether entries are stored encoded in the persistent store
   * as opposed to literal XML. Default is true.
   *
   */
  public boolean getEncoded()
    {
    return encoded;
    }

  public void setEncoded( boolean encoded )
    {
    this.encoded = encoded;
    }

  public static void setSyncCycle( int cycle )
    {
    // The cycle is shared by every synced dictionary.
    Sync.setSyncCycle( cycle );
    }

  /**
   * Allow this dictionary to be synchronized with the persistent store.
   * By default a PersistentDictionary is not synchronized.
   */
  public void setSync( boolean sync )
    {
    // Only real changes register or unregister, so Sync holds one reference per dictionary.
    if( sync && !this.sync )
      Sync.addDictionary( this );
    else if( this.sync && !sync )
      Sync.removeDictionary( this );

    this.sync = sync;
    }

  public boolean getSync()
    {
    return sync;
    }

  /**
   * One way to sync all items in the dictionary with the persistent store.
   * First we look for handles that exist in the persistent store but not here
   * and create a new handle; these handles are by default not loaded. In the
   * same pass we reload loaded handles whose files were updated. Then we look
   * for handles that exist here but not in the persistent store and remove them.
   * This allows us to sync between different processes of the same dictionary.
   *
   */
  public synchronized void sync()
    {
    // Does nothing unless sync is on and the store exists.
    if( !sync || !exists )
      return;

    Hashtable files = getFiles( new File( root ));

    // handles in the persistent store but not loaded
    Enumeration keys = files.keys();
    while( keys.hasMoreElements() )
      {
      String key = (String) keys.nextElement();
      File   file = (File) files.get( key );
      Handle handle = (Handle) handles.get( key );

      // Handles made from new files stay unloaded. Only loaded handles, with a nonzero time, are
      // reloaded when their file is newer.
      if( handle == null )
        handles.put( key, new Handle( this, key, true ));
      else if( handle.lastModifiedTime > 0 && handle.lastModifiedTime < file.lastModified() )
        handle.reload();
      }

    // find handles loaded but not in the persistent store
    Vector removeHandles = new Vector();

    Enumeration e = handles.elements();
    while( e.hasMoreElements() )
      {
      Handle handle = (Handle) e.nextElement();
      // Handles without a file, such as unsaved or IEntry values, are kept.
      if( handle.hasFile && files.get( handle.key ) == null )
        removeHandles.addElement( handle );
      }

    // remove these handles because they should not be here
    e = removeHandles.elements();
    while( e.hasMoreElements() )
      {
      // Removal is done in a second pass so the table is not changed while it is enumerated.
      Handle handle = (Handle) e.nextElement();
      handles.remove( handle.key );
      try
        {
        handle.remove();
        }
      catch( WrappedException exception )
        {
        // the file is already gone from the persistent store, so carry on with the rest
        }
      }
    }
  }
