/*
 * Holds one entry of a PersistentDictionary: the key, the value in memory, and whether an XML file
 * for it exists under the dictionary root. get reads the file lazily on first use, and put fetches
 * the old value before it writes the new one. Saving and deleting use the file named by
 * getXMLFile, unless the value is an IEntry, which is told to save or delete itself instead. The
 * file time recorded on each load or save lets PersistentDictionary.sync reload only entries whose
 * file has changed since.
 */
package electric.util.dictionary.persistent;

import electric.util.Strings;
import electric.util.WrappedException;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.File;
import java.util.Date;

final class Handle
  {
  private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

  private PersistentDictionary dictionary;
  String key;
  boolean hasFile;
  private Object value;
  /**
   * File time seen at the last load or save; it stays 0 for a handle never read, and sync uses
   * that to leave such handles unloaded.
   */
  long lastModifiedTime;

  Handle( PersistentDictionary dictionary, String key, boolean hasFile )
    {
    this.dictionary = dictionary;
    this.key        = key;
    this.hasFile    = hasFile;
    }

  public String toString()
    {
    return "Handle( "+key+", "+value+" )";
    }

  Object get()
    throws WrappedException
    {
    // The file is read only when nothing is cached, so a value that loads as null is read again on
    // each call.
    if( value == null && hasFile )
      value = load();

    return value;
    }

  Object peek()
    throws WrappedException
    {
    return value;
    }

  Object load()
    throws WrappedException
    {
    try
      {
      lastModifiedTime = getXMLFile().lastModified();
      return newReader().readObject( "value" );
      }
    catch( Exception e )
      {
      if( Log.isLogging( EXCEPTION_EVENT ))
        Log.log( EXCEPTION_EVENT, "Unable to read object back from persistent dictionary.", e );

      throw new WrappedException( e );
      }
    }

  private IReader newReader()
    throws ParseException
    {
    if( dictionary.getEncoded() )
      return new EncodedReader( new Document( getXMLFile() ));
    else
      return new LiteralReader( new Document( getXMLFile() ));
    }

  void reload()
    throws WrappedException
    {
    value = load();
    }

  Object put( Object value )
    throws WrappedException
    {
    // Fetching first loads the old value from disk if needed so it can be returned; a read failure
    // throws before the new value is set.
    Object old = get();

    this.value = value;
    save();
    return old;
    }

  void save()
    throws WrappedException
    {
    if( value instanceof IEntry )
      {
      ((IEntry) value ).saveEntry();
      return;
      }

    try
      {
      IWriter writer = newWriter();
      writer.writeAttribute( "version", Integer.toString( PersistentDictionary.VERSION ));
      writer.writeAttribute( "lastModified", new Date().toString() );
      writer.writeObject( "value", value );

      File xmlFile = getXMLFile();
      xmlFile.delete();
      writer.getDocument().write( xmlFile );

      // Recording the new file time stops the next sync from treating this write as an outside
      // change and reloading it.
      lastModifiedTime = xmlFile.lastModified();
      hasFile          = true;
      }
    catch( Exception e )
      {
      if( Log.isLogging( EXCEPTION_EVENT ))
        Log.log( EXCEPTION_EVENT, "Unable to save object to persistent dictionary.", e );

      throw new WrappedException( e );
      }
    }

  private IWriter newWriter()
    {
    if( dictionary.getEncoded() )
      return new EncodedWriter( "file" );
    else
      return new LiteralWriter( "file" );
    }

  Object remove()
    throws WrappedException
    {
    Object o = get();
    value = null;
    delete();

    return o;
    }

  void delete()
    {
    if( value instanceof IEntry )
      {
      ((IEntry) value ).deleteEntry();
      return;
      }

    getXMLFile().delete();
    hasFile = false;
    }

  File getXMLFile()
    {
    String filename = Strings.toFilename( key );
    return new File( dictionary.getRoot() + File.separator + filename + ".xml" );
    }
  }
