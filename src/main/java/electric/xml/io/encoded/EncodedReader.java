package electric.xml.io.encoded;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads SOAP section-5 encoded values. An href="#id" is resolved to the element with that id
 * inside the href scope, and each id is read once, so shared and cyclic references come back as
 * the same object.
 */
public class EncodedReader extends LiteralReader
{
  private Element hrefScope;

  /**
   * Shared by all readers of one message: id to Value read, and id to element (built on first
   * use).
   */
  private Hashtable values;
  /**
   * This is a one-element array so that child readers share the table that the first lookup
   * builds, whichever reader does it.
   */
  private Hashtable[] elements;

  public EncodedReader( Document document )
  {
    this( document.getRoot(), null, document.getRoot() );
  }

  public EncodedReader( Element element, Namespaces namespaces, Element hrefScope )
  {
    super( element, namespaces );
    // With no scope given, hrefs are looked up inside the element being read.
    this.hrefScope = hrefScope == null ? element : hrefScope;
    values = new Hashtable();
    elements = new Hashtable[ 1 ];
  }

  private EncodedReader( EncodedReader parent, Element element )
  {
    super( parent, element );
    hrefScope = parent.hrefScope;
    values = parent.values;
    elements = parent.elements;
  }

  protected LiteralReader newReader( Element element )
  {
    return new EncodedReader( this, element );
  }

  public Value readValue( Type type ) throws IOException
  {
    String href = element.getAttributeValue( "href" );

    if( href != null && href.startsWith( "#" ) )
    {
      String id = href.substring( 1 );
      Value value = (Value)values.get( id );

      // An id that has already been read, or is still being read, returns the same Value. This
      // keeps shared and cyclic references as one object.
      if( value != null )
        return value;

      Element target = getElementWithId( id );

      if( target == null )
        throw new IOException( "could not find element with id " + id );

      // The target carries the id, so reading it stores its Value under that id for later hrefs.
      return newReader( target ).readValue( type );
    }

    String id = element.getAttributeValue( "id" );

    if( id == null )
      return super.readValue( type );

    Value value = (Value)values.get( id );

    if( value == null )
    {
      // The empty Value is stored before its content is read. A nested href back to this id then
      // gets this Value instead of recursing without end.
      value = new Value( null );
      values.put( id, value );
      readValue( type, value );
    }

    return value;
  }

  /**
   * The table is built once from the whole scope on the first href. With duplicate ids, the last
   * one in document order wins.
   */
  private Element getElementWithId( String id )
  {
    if( elements[ 0 ] == null )
    {
      elements[ 0 ] = new Hashtable();
      addElementsWithIds( hrefScope );
    }

    return (Element)elements[ 0 ].get( id );
  }

  private void addElementsWithIds( Element parent )
  {
    for( Elements children = parent.getElements(); children.hasMoreElements(); )
    {
      Element child = children.next();
      String id = child.getAttributeValue( "id" );

      if( id != null )
        elements[ 0 ].put( id, child );

      // Descendants are searched too, depth-first, so an id at any depth inside the scope is
      // found.
      addElementsWithIds( child );
    }
  }
}
