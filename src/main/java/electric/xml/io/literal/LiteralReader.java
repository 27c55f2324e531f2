/*
 * Turns literal XML into Java values, one reader per element. Child readers come from newReader,
 * so a subclass that overrides it gets its own kind of reader at every level of the tree, with the
 * namespaces and property table shared from the parent. readValue returns early for a nil element
 * and otherwise picks the type from xsi:type, then the declared type, then anyType, and passes the
 * element to that type's readObject. readArray sizes a Java array from soapenc:arrayType and the
 * child count, then fills it from the children in document order.
 */
package electric.xml.io.literal;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Reads Java values from literal XML. An xsi:type on an element overrides the declared type;
 * with neither, the value is read as anyType.
 */
public class LiteralReader implements IReader
{
  protected Element element;
  protected Namespaces namespaces;
  private Hashtable properties;

  public LiteralReader( Element element )
  {
    this( element, null );
  }

  public LiteralReader( Document document )
  {
    this( document.getRoot(), null );
  }

  public LiteralReader( Element element, Namespaces namespaces )
  {
    this.element = element;
    // With no namespaces given, the shared Mappings.mappingNamespaces table is used.
    this.namespaces = namespaces == null ? Mappings.mappingNamespaces : namespaces;
  }

  /**
   * A reader for a child element, sharing the parent's settings.
   */
  protected LiteralReader( LiteralReader parent, Element element )
  {
    this.element = element;
    this.namespaces = parent.namespaces;
    // The table is shared by reference only if the parent already has one; otherwise a later
    // setProperty on the child makes a table the parent never sees.
    this.properties = parent.properties;
  }

  protected LiteralReader newReader( Element element )
  {
    return new LiteralReader( this, element );
  }

  public Element getElement()
  {
    return element;
  }

  public String readName()
  {
    return element.getName();
  }

  public String readAttributeValue( String name )
  {
    return element.getAttributeValue( name );
  }

  public IReader getReader( String name )
  {
    Element child = element.getElement( name );
    // A missing child gives null, and readString(name) and readObject(name) pass that null on
    // instead of failing.
    return child == null ? null : newReader( child );
  }

  public IReader[] getReaders( String name )
  {
    Elements children = element.getElements( name );
    IReader[] readers = new IReader[ children.size() ];

    // Calls next() exactly size() times, filling the readers in document order.
    for( int i = 0; i < readers.length; i++ )
      readers[ i ] = newReader( children.next() );

    return readers;
  }

  public Element readElement( String name )
  {
    return element.getElement( name );
  }

  public String readString()
  {
    String string = element.getString();
    // An element with no text reads as an empty string, never null.
    return string == null ? "" : string;
  }

  public String readString( String name )
  {
    IReader reader = getReader( name );
    return reader == null ? null : reader.readString();
  }

  public Object readObject() throws IOException
  {
    return readValue( null ).getObject();
  }

  public Object readObject( String name ) throws IOException
  {
    IReader reader = getReader( name );
    return reader == null ? null : reader.readObject();
  }

  public Object readObject( Type type ) throws IOException
  {
    return readValue( type ).getObject();
  }

  public Value readValue( Type type ) throws IOException
  {
    Value value = new Value( null );
    readValue( type, value );
    return value;
  }

  /**
   * A nil element leaves the value null. A null type means the declared type is unknown.
   */
  protected void readValue( Type type, Value value ) throws IOException
  {
    // The xsi namespace is the schema version with "-instance" appended, so it follows whichever
    // schema version the namespaces use.
    String xsi = namespaces.getVersion() + "-instance";

    // Both spellings are accepted, with either "true" or "1" as the value; the Value is left
    // holding null.
    if( isTrue( element.getAttributeValue( xsi, "nil" ) ) || isTrue( element.getAttributeValue( xsi, "null" ) ) )
      return;

    String qname = element.getAttributeValue( xsi, "type" );

    try
    {
      if( qname != null )
        type = namespaces.getTypeWithQName( element, qname );
    }
    catch( SchemaException e )
    {
      // An xsi:type that cannot be resolved is ignored when a declared type exists; with no
      // declared type the SchemaException propagates.
      if( type == null )
        throw e;
    }

    if( type == null )
      type = new AnyType();

    type.readObject( this, value );
  }

  private static boolean isTrue( String value )
  {
    return "true".equals( value ) || "1".equals( value );
  }

  /**
   * Reads a SOAP-encoded array. The soapenc:arrayType, when present, names the item type and
   * the dimensions; a single dimension is sized by the number of children.
   */
  public void readArray( ArrayType arrayType, Value value ) throws IOException
  {
    Type componentType = arrayType.getComponentType();
    // The default is one dimension of unknown size, which the child count fills in below.
    int[] dimensions = { -1 };
    String arrayTypeQName = element.getAttributeValue( ISchemaConstants.SOAP_ENCODING, "arrayType" );

    if( arrayTypeQName != null )
    {
      componentType = namespaces.getTypeWithQName( element, ArrayType.getComponentQName( arrayTypeQName ) );
      dimensions = ArrayType.getDimensions( arrayTypeQName );
    }

    Elements items = element.getElements();

    // For one dimension the child count replaces whatever size arrayType gave; multi-dimensional
    // arrays keep their declared sizes.
    if( dimensions.length == 1 )
      dimensions[ 0 ] = items.size();

    Class componentClass = componentType.getJavaClass();

    if( componentClass == null )
      throw new IOException( componentType.getQName() + " has no mapping to a java class" );

    Object array = Array.newInstance( componentClass, dimensions );
    // The array is stored before its items are read, so an item that refers back to this array
    // through the shared values of EncodedReader gets the same object.
    value.setObject( array );
    readItems( array, dimensions.length, items, componentType );
  }

  private void readItems( Object array, int dimensions, Elements items, Type componentType ) throws IOException
  {
    // Filling stops when either the slots or the children run out: extra children are ignored, and
    // missing ones leave default entries. Items go in row-major order, so for [2][3] row 0 takes
    // the first three children and row 1 the next three.
    for( int i = 0, length = Array.getLength( array ); i < length && items.hasMoreElements(); i++ )
    {
      if( dimensions > 1 )
        readItems( Array.get( array, i ), dimensions - 1, items, componentType );
      else
        Array.set( array, i, newReader( items.next() ).readObject( componentType ) );
    }
  }

  public Object getProperty( String name )
  {
    return properties == null ? null : properties.get( name );
  }

  public void setProperty( String name, Object value )
  {
    if( properties == null )
      properties = new Hashtable();

    properties.put( name, value );
  }
}
