package electric.xml.io.encoded;

import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.util.IdentityHashMap;

/**
 * Writes Java values with SOAP section-5 encoding: every value carries xsi:type, and a value of
 * a multi-reference type is written once and referred to with href="#idN". With a ref parent,
 * such values go under it as independent elements with an id; without one, a value is written
 * in place and gets its id when a second reference to it appears.
 */
public class EncodedWriter extends LiteralWriter
{
  private Element refParent;

  /**
   * Maps each multi-reference object written so far to the element holding it; shared by all
   * writers of one message.
   */
  private IdentityHashMap written;
  /**
   * This is a one-element array so that every writer of the message draws from one counter, giving
   * id0, id1, id2 and so on.
   */
  private int[] nextId;

  public EncodedWriter( Element element )
  {
    this( element, null, null );
  }

  public EncodedWriter( String rootName )
  {
    super( rootName );
    written = new IdentityHashMap();
    nextId = new int[ 1 ];
  }

  public EncodedWriter( Element element, Namespaces namespaces, Element refParent )
  {
    super( element, namespaces );
    this.refParent = refParent;
    written = new IdentityHashMap();
    nextId = new int[ 1 ];
  }

  private EncodedWriter( EncodedWriter parent, Element element )
  {
    super( parent, element );
    refParent = parent.refParent;
    written = parent.written;
    nextId = parent.nextId;
  }

  protected LiteralWriter newWriter( Element element )
  {
    return new EncodedWriter( this, element );
  }

  protected void writeContent( Object object, Type runtimeType, Type type ) throws IOException
  {
    if( !runtimeType.isMultiReference() )
    {
      writeTyped( object, runtimeType );
      return;
    }

    Element target = (Element)written.get( object );

    // With no ref parent, the first occurrence is written in place and remembered. It gets an id
    // only when a later reference points back to it.
    if( target == null && refParent == null )
    {
      written.put( object, element );
      writeTyped( object, runtimeType );
      return;
    }

    if( target == null )
    {
      // The independent element is named after the value's runtime type.
      target = refParent.addElement();
      target.setName( runtimeType.getName( target ) );
      target.setAttribute( "id", "id" + nextId[ 0 ]++ );
      // The object is recorded before its content is written, so a cycle back to it finds the
      // target and writes an href instead of recursing.
      written.put( object, target );
      ((EncodedWriter)newWriter( target )).writeTyped( object, runtimeType );
    }

    String id = target.getAttributeValue( "id" );

    // An element written in place has no id yet, so the second reference gives it one.
    if( id == null )
      target.setAttribute( "id", id = "id" + nextId[ 0 ]++ );

    // Every reference, the first one included when there is a ref parent, becomes an empty element
    // that holds only the href.
    element.setAttribute( "href", "#" + id );
  }

  private void writeTyped( Object object, Type type ) throws IOException
  {
    type.writeType( this );
    type.writeObject( this, object );
  }
}
