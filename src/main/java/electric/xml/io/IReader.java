package electric.xml.io;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;

import java.io.IOException;

/**
 * Reader for mapping XML to Java values; the counterpart of IWriter. A reader is positioned on
 * one element, and getReader/getReaders give readers for its children.
 */
public interface IReader
{
  /**
   * This is the element the reader is positioned on.
   */
  public Element getElement();

  /**
   * The local name of this element.
   */
  public String readName();

  /**
   * The value of the attribute with this local name, or null.
   */
  public String readAttributeValue( String name );

  /**
   * A reader for the first child with this name, or null.
   */
  public IReader getReader( String name );

  /**
   * Readers for every child with this name; empty if none.
   */
  public IReader[] getReaders( String name );

  public Element readElement( String name );

  /**
   * The text of this element; never null.
   */
  public String readString();

  /**
   * The text of the named child, or null if there is no such child.
   */
  public String readString( String name );

  /**
   * Reads this element, whose type comes from its xsi:type.
   */
  public Object readObject() throws IOException;

  /**
   * Reads the named child, or returns null if there is none.
   */
  public Object readObject( String name ) throws IOException;

  public Object readObject( Type type ) throws IOException;

  /**
   * Reads this element as the given type, unless an xsi:type overrides it.
   */
  public Value readValue( Type type ) throws IOException;

  /**
   * Reads a SOAP-encoded array into the value.
   */
  public void readArray( ArrayType type, Value value ) throws IOException;

  /**
   * A value supplied beforehand for the child with this name; the child is then not read.
   */
  public Object getProperty( String name );

  /**
   * This sets the value that getProperty returns for that child name, so the child is then not
   * read.
   */
  public void setProperty( String name, Object value );
}
