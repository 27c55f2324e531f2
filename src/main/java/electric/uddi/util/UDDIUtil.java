package electric.uddi.util;

import electric.util.WrappedException;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Static helpers for reading and writing lists of UDDI structures.
 */
public final class UDDIUtil
{
  /**
   * Reads one object of the type from each reader, into an array of that type.
   */
  public static Object[] readList( IReader[] readers, Class type )
    throws IOException
  {
    // The array is made with the element type, so callers can cast it to, for example, Service[].
    Object[] list = (Object[])Array.newInstance( type, readers.length );
    try
    {
      for( int i = 0; i < readers.length; i++ )
      {
        // The type must have a public no-argument constructor and implement ISerializable;
        // reflection failures are rethrown unchecked.
        ISerializable item = (ISerializable)type.newInstance();
        item.read( readers[ i ] );
        list[ i ] = item;
      }
    }
    catch( InstantiationException e )
    {
      throw new WrappedException( e );
    }
    catch( IllegalAccessException e )
    {
      throw new WrappedException( e );
    }
    return list;
  }

  /**
   * Reads one object of the type from each child element of the reader; a null reader gives an
   * empty array.
   */
  public static Object[] readList( IReader reader, Class type )
  {
    if( reader == null )
      return (Object[])Array.newInstance( type, 0 );

    // Every child element is read, whatever its name.
    Elements children = reader.getElement().getElements();
    IReader[] readers = new IReader[ children.size() ];
    for( int i = 0; i < readers.length; i++ )
      readers[ i ] = new LiteralReader( children.next() );

    try
    {
      return readList( readers, type );
    }
    catch( IOException e )
    {
      // This overload declares no IOException, so read failures are wrapped unchecked.
      throw new WrappedException( e );
    }
  }

  public static void writeList( IWriter writer, ISerializable[] items )
    throws IOException
  {
    // No wrapper element is written, so an empty array writes nothing.
    for( int i = 0; i < items.length; i++ )
      items[ i ].write( writer );
  }

  /**
   * Writes the items inside a wrapper element, which is written even when there are no items.
   */
  public static void writeList( IWriter writer, String wrapper, ISerializable[] items )
    throws IOException
  {
    writeList( writer.writeElement( wrapper ), items );
  }

  public static void writeStringList( IWriter writer, String name, String[] values )
  {
    // Each value becomes its own element with the given name.
    for( int i = 0; i < values.length; i++ )
      writer.writeString( name, values[ i ] );
  }

  /**
   * The text of every child with the name.
   */
  public static String[] getTexts( IReader reader, String name )
  {
    IReader[] readers = reader.getReaders( name );
    String[] texts = new String[ readers.length ];
    for( int i = 0; i < texts.length; i++ )
      texts[ i ] = readers[ i ].readString();

    return texts;
  }

  /**
   * The XML form of a serializable object.
   */
  public static String toString( Object object )
  {
    try
    {
      // The object must be ISerializable; a ClassCastException is not caught here.
      IWriter writer = new LiteralWriter();
      ((ISerializable)object).write( writer );
      return writer.getElement().toString();
    }
    catch( IOException e )
    {
      return e.toString();
    }
  }
}
