/*
 * Builds literal XML from Java values, one writer per element. writeElement adds a child and
 * returns a writer for it from newWriter, sharing the parent's namespaces and document. Every
 * writeObject variant ends in writeValue, which writes nil for null and otherwise picks the
 * runtime type and hands the object to writeContent; EncodedWriter overrides writeContent. While a
 * SchemaElement is being written, it is held in current so that named children can be qualified,
 * and the outer one is restored afterwards. The static writeTypes flag affects every writer in the
 * process.
 */
package electric.xml.io.literal;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Writes Java values as literal XML: no ids or hrefs, and xsi:type only where the value's type
 * differs from the declared one, or everywhere when writeTypes is set.
 */
public class LiteralWriter implements IWriter
{
  /**
   * Static, so setWriteTypes changes the output of all writers, including ones already created.
   */
  public static boolean writeTypes = false;

  protected Element element;
  protected Document document;
  protected Namespaces namespaces;

  /**
   * The schema element being written, whose schema decides if its name is qualified.
   */
  private SchemaElement current;

  /**
   * The first writeElement call makes the element this writer writes into.
   */
  public LiteralWriter()
  {
    this( (Element)null, null );
  }

  public LiteralWriter( Element element )
  {
    this( element, null );
  }

  public LiteralWriter( String rootName )
  {
    this( (Element)null, null );
    // Only this constructor creates a document; a writer built from an element returns null from
    // getDocument, and its children copy that.
    document = new Document();
    element = document.newRoot();
    element.setName( rootName );
  }

  public LiteralWriter( Element element, Namespaces namespaces )
  {
    this.element = element;
    this.namespaces = namespaces == null ? Mappings.mappingNamespaces : namespaces;
  }

  /**
   * A writer for a child element, sharing the parent's settings.
   */
  protected LiteralWriter( LiteralWriter parent, Element element )
  {
    this.element = element;
    this.namespaces = parent.namespaces;
    // current is not copied, so a child writer starts outside any schema element and does not
    // qualify names on its own.
    this.document = parent.document;
  }

  public static void setWriteTypes( boolean writeTypes )
  {
    LiteralWriter.writeTypes = writeTypes;
  }

  protected LiteralWriter newWriter( Element element )
  {
    return new LiteralWriter( this, element );
  }

  public String getVersion()
  {
    return namespaces.getVersion();
  }

  public Document getDocument()
  {
    return document;
  }

  public Element getElement()
  {
    return element;
  }

  public IWriter writeElement()
  {
    return writeElement( new Element() );
  }

  public IWriter writeElement( String name )
  {
    return writeElement( new Element( name ) );
  }

  public IWriter writeElement( String name, String namespace )
  {
    LiteralWriter writer = (LiteralWriter)writeElement( new Element() );
    // The name is set only after the child has been added to this element, so getPrefix sees it
    // attached to its parent.
    return writer.writeName( name, namespace );
  }

  /**
   * Adds the element as a child; a writer with no element yet takes it as its own.
   */
  public IWriter writeElement( Element child )
  {
    // The first call on a writer without an element adopts the child and returns this writer
    // itself; later calls add children and return new writers.
    if( element == null )
    {
      element = child;
      return this;
    }

    element.addElement( child );
    return newWriter( child );
  }

  public IWriter writeName( String name )
  {
    element.setName( name );
    return this;
  }

  public IWriter writeName( String name, String namespace )
  {
    String prefix = Namespaces.getPrefix( element, namespace );
    element.setName( prefix, name );
    return this;
  }

  /**
   * A null value writes no attribute.
   */
  public IWriter writeAttribute( String name, String value )
  {
    if( value != null )
      element.setAttribute( name, value );

    return this;
  }

  public IWriter writeAttribute( String prefix, String name, String value )
  {
    if( value != null )
      element.setAttribute( prefix, name, value );

    return this;
  }

  public IWriter writeNamespace( String prefix, String namespace )
  {
    element.setNamespace( prefix, namespace );
    return this;
  }

  public IWriter writeType( String name )
  {
    // The xsi prefix is looked up again on each call, against this writer's element.
    element.setAttribute( getXSIPrefix(), "type", name );
    return this;
  }

  public IWriter writeType( Type type )
  {
    return writeType( type.getName( element ) );
  }

  public Type getType( Class type ) throws IOException
  {
    return namespaces.getTypeForJavaClass( type );
  }

  private String getXSIPrefix()
  {
    return Namespaces.getPrefix( element, getVersion() + "-instance", "xsi" );
  }

  public void writeText( String value )
  {
    // A null value leaves the element untouched, so writeString(null) adds no text.
    if( value != null )
      element.setText( value );
  }

  public void writeBoolean( boolean value )
  {
    // Every primitive writer uses String.valueOf, so true gives "true" and 1.5f gives "1.5"; each
    // named variant writes the same text into a new child.
    writeText( String.valueOf( value ) );
  }

  public void writeBoolean( String name, boolean value )
  {
    writeElement( name ).writeBoolean( value );
  }

  public void writeChar( char value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeChar( String name, char value )
  {
    writeElement( name ).writeChar( value );
  }

  public void writeByte( byte value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeByte( String name, byte value )
  {
    writeElement( name ).writeByte( value );
  }

  public void writeShort( short value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeShort( String name, short value )
  {
    writeElement( name ).writeShort( value );
  }

  public void writeInt( int value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeInt( String name, int value )
  {
    writeElement( name ).writeInt( value );
  }

  public void writeLong( long value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeLong( String name, long value )
  {
    writeElement( name ).writeLong( value );
  }

  public void writeFloat( float value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeFloat( String name, float value )
  {
    writeElement( name ).writeFloat( value );
  }

  public void writeDouble( double value )
  {
    writeText( String.valueOf( value ) );
  }

  public void writeDouble( String name, double value )
  {
    writeElement( name ).writeDouble( value );
  }

  public void writeString( String value )
  {
    writeText( value );
  }

  public void writeString( String name, String value )
  {
    writeElement( name ).writeString( value );
  }

  /**
   * Writes the object into this writer's own element, typed by its class.
   */
  public void writeObject( Object object ) throws IOException
  {
    // Writes into this writer's own element rather than into a new child, and the null type makes
    // the object's class choose the mapping.
    writeValue( object, null );
  }

  public void writeObject( String name, Object object ) throws IOException
  {
    writeObject( name, object, null );
  }

  public void writeObject( Object object, Type type ) throws IOException
  {
    writeValue( object, type );
  }

  /**
   * Writes the object as a new child; inside a schema element of a qualifying schema the name
   * gets that element's namespace.
   */
  public void writeObject( String name, Object object, Type type ) throws IOException
  {
    // All four conditions must hold: inside a schema element, a name with no prefix, a schema that
    // qualifies elements, and a non-empty namespace. For example, "price" becomes "n:price" when
    // that namespace has prefix n.
    if( current != null && name.indexOf( ':' ) == -1 && current.getSchema().getQualifyElements() && !current.getNamespace().equals( "" ) )
    {
      String prefix = Namespaces.getPrefix( element, current.getNamespace() );

      // An empty prefix means the namespace is the default one, so the bare name is already
      // qualified.
      if( !prefix.equals( "" ) )
        name = prefix + ':' + name;
    }

    ((LiteralWriter)writeElement( name )).writeValue( object, type );
  }

  /**
   * A null type means the declared type is unknown, so the value's own type is written.
   */
  protected void writeValue( Object object, Type type ) throws IOException
  {
    if( object == null )
    {
      // A null object gets only the nil attribute: no xsi:type and no content.
      writeNil();
      return;
    }

    // With a declared type, getRuntimeType chooses the type for this particular object; without
    // one, the object's class is looked up in the namespaces.
    Type runtimeType = type == null ? getType( object.getClass() ) : type.getRuntimeType( object, namespaces );
    writeContent( object, runtimeType, type );
  }

  protected void writeContent( Object object, Type runtimeType, Type type ) throws IOException
  {
    // The comparison is by identity. When the declared type is null, any runtime type differs from
    // it, so xsi:type is always written in that case.
    if( writeTypes || runtimeType != type )
      runtimeType.writeType( this );

    runtimeType.writeObject( this, object );
  }

  /**
   * The 1999 schema calls the attribute xsi:null, later ones xsi:nil.
   */
  public void writeNil()
  {
    // A version ending in /1999/XMLSchema gives xsi:null="true"; later versions give
    // xsi:nil="true".
    String name = getVersion().endsWith( "/1999/XMLSchema" ) ? "null" : "nil";
    element.setAttribute( getXSIPrefix(), name, "true" );
  }

  /**
   * Writes a SOAP-encoded array: its soapenc:arrayType, then one child per item, with the
   * items of a multi-dimensional array in row-major order.
   */
  public void writeArray( ArrayType arrayType, Object array ) throws IOException
  {
    String soapenc = Namespaces.getPrefix( element, ISchemaConstants.SOAP_ENCODING, "soapenc" );
    // A clone of maxOccurs is passed, so whatever getArrayTypeQName does with it leaves the array
    // type's own value unchanged.
    element.setAttribute( soapenc, "arrayType", arrayType.getArrayTypeQName( array, element, arrayType.getMaxOccurs().clone() ) );
    // The nesting depth comes from the length of maxOccurs, not from the Java array, and decides
    // how far writeItems recurses.
    writeItems( array, arrayType.getMaxOccurs().length, arrayType.getComponentType() );
  }

  private void writeItems( Object array, int dimensions, Type componentType ) throws IOException
  {
    // Items are written in row-major order: a [2][3] array gives six children, [0][0], [0][1],
    // [0][2], then [1][0], [1][1], [1][2].
    for( int i = 0, length = Array.getLength( array ); i < length; i++ )
    {
      if( dimensions > 1 )
        writeItems( Array.get( array, i ), dimensions - 1, componentType );
      else
        writeObject( "i", Array.get( array, i ), componentType );
    }
  }

  public void writeObject( SchemaAttribute attribute, Object object ) throws IOException
  {
    attribute.writeObject( this, object );
  }

  public void writeObject( SchemaElement schemaElement, Object object ) throws IOException
  {
    // The outer schema element is saved and restored in finally, so nested schema elements unwind
    // correctly even when writing throws.
    SchemaElement outer = current;
    current = schemaElement;

    try
    {
      schemaElement.writeObject( this, object );
    }
    finally
    {
      current = outer;
    }
  }
}
