/*
 * Defines the contract for writing Java values into an XML document and element. Setup methods
 * that return IWriter (writeElement, writeName, writeAttribute, writeNamespace, writeType) can be
 * chained, while the value writers return nothing. Each typed value writer has one form without a
 * name and one that also takes a name. Any write that may have to resolve a Type can throw
 * IOException.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;

import java.io.IOException;

public interface IWriter
{
  public String getVersion();
  
  public Document getDocument();
  
  public Element getElement();

  /**
   * The four writeElement overloads differ only in how the element is chosen: none, a local name,
   * a name with a namespace, or an existing Element.
   */
  public IWriter writeElement();

  public IWriter writeElement( String name );

  public IWriter writeElement( String name, String namespace );

  public IWriter writeElement( Element element );

  public IWriter writeName( String name );
  
  public IWriter writeName( String name, String namespace );

  public IWriter writeAttribute( String name, String value );
  
  public IWriter writeAttribute( String namespace, String name, String value );

  public IWriter writeNamespace( String prefix, String namespace );

  /**
   * Both forms can throw IOException, since setting a type may require resolving or loading it.
   */
  public IWriter writeType( String name ) throws IOException;

  public IWriter writeType( Type type ) throws IOException;

  public Type getType( Class type ) throws IOException;

  public void writeText( String value );

  public void writeBoolean( boolean value );

  public void writeBoolean( String name, boolean value );

  public void writeChar( char value );

  public void writeChar( String name, char value );

  public void writeByte( byte value );

  public void writeByte( String name, byte value );

  public void writeShort( short value );

  public void writeShort( String name, short value );
  
  public void writeInt( int value );

  public void writeInt( String name, int value );

  public void writeLong( long value );

  public void writeLong( String name, long value );

  public void writeFloat( float value );

  public void writeFloat( String name, float value );

  public void writeDouble( double value );

  public void writeDouble( String name, double value );

  public void writeString( String string );

  public void writeString( String name, String string );
  
  /**
   * The forms without a Type leave it to the writer to find the type of the object; the forms that
   * take one use the given Type.
   */
  public void writeObject( Object object ) throws IOException;

  public void writeObject( String name, Object object ) throws IOException;

  public void writeObject( Object object, Type type ) throws IOException;

  public void writeObject( String name, Object object, Type type ) throws IOException;

  public void writeNil();

  public void writeArray( ArrayType arrayType, Object array ) throws IOException;

  /**
   * These overloads take the schema attribute or element declaration directly in place of a name
   * and Type.
   */
  public void writeObject( SchemaAttribute attribute, Object object ) throws IOException;
  
  public void writeObject( SchemaElement element, Object object ) throws IOException;
}
