/*
 * Holds one UDDI tModel and converts it to and from its XML element. write emits the key, operator
 * and authorized name as attributes, then the name, descriptions, optional overviewDoc and any
 * non-empty identifier and category bags. read restores the same fields from a reader. Before
 * storing a tModel, SaveTModels.saveTModel fills in the key, operator and authorized name and
 * clears the hidden flag.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * tModel element: a technical model, such as an interface specification or a taxonomy, that
 * bindings and keyed references refer to by key. A deleted tModel is only hidden.
 */
 
final public class TModel implements ISerializable, INamed, ICategorized, IUDDIConstants
{
  /**
   * Starts empty, which saveTModel treats like null: it gives the tModel a new key of the form
   * "uuid:" plus an upper-case UUID.
   */
  private String tModelKey = "";
  private String operator;
  private String authorizedName;
  private String name;
  /**
   * Set by setHidden and cleared by saveTModel; it reaches XML only when true, and read sets it
   * back only when the attribute equals TRUE.
   */
  private boolean hidden;
  /**
   * The lists start as empty arrays, so write can test their lengths without null checks; each add
   * method replaces the field with the array that ArrayUtil.addElement returns.
   */
  private Description[] descriptions = new Description[0];
  /**
   * Null means there is no overviewDoc: write then skips it, and read leaves it null.
   */
  private Overview overview;
  private Identifier[] identifiers = new Identifier[0];
  private Category[] categories = new Category[0];

  public TModel ()
  {
  }

  public TModel ( String name )
  {
    this.name = name;
  }

  public String toString ()
  {
    try {
      // The result is a literal writer rooted at a "TModel" element, so the printed XML shows the
      // tModel element nested inside it.
      IWriter writer = new LiteralWriter( new Element( "TModel" ) );
      write( writer );
      return writer.getElement().toString();
    } catch ( java.io.IOException e ) {
      // An IOException becomes the returned text rather than an exception, so printing a TModel
      // never throws.
      return e.toString();
    }
  }

  // ======================================================================

  public void setTModelKey ( String tModelKey )
  {
    this.tModelKey = tModelKey;
  }

  public String getTModelKey ()
  {
    return tModelKey;
  }

  public String getName ()
  {
    return name;
  }

  public void setOperator ( String operator )
  {
    this.operator = operator;
  }

  public String getOperator ()
  {
    return operator;
  }

  public void setAuthorizedName ( String authorizedName )
  {
    this.authorizedName = authorizedName;
  }

  public String getAuthorizedName ()
  {
    return authorizedName;
  }

  public void setHidden ( boolean hidden )
  {
    this.hidden = hidden;
  }

  public boolean isHidden ()
  {
    return hidden;
  }

  public Description[] getDescriptions ()
  {
    return descriptions;
  }

  public void addDescription ( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }

  public Identifier[] getIdentifiers ()
  {
    return identifiers;
  }

  public void addIdentifier ( Identifier identifier )
  {
    identifiers = (Identifier[]) ArrayUtil.addElement( identifiers, identifier );
  }

  public Category[] getCategories ()
  {
    return categories;
  }

  public void addCategory ( Category category )
  {
    categories = (Category[]) ArrayUtil.addElement( categories, category );
  }

  //======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    IWriter tModelWriter = writer.writeElement( TMODEL );
    tModelWriter.writeAttribute( TMODEL_KEY, tModelKey );
    tModelWriter.writeAttribute( OPERATOR, operator );
    tModelWriter.writeAttribute( AUTHORIZED_NAME, authorizedName );
    // hidden is not part of the UDDI structure; it is written only when set so that a deleted
    // tModel stays hidden in storage.
    if ( hidden ) tModelWriter.writeAttribute( HIDDEN, TRUE );
    tModelWriter.writeString( NAME, name );
    Description.writeList( tModelWriter, descriptions );
    if ( overview != null ) overview.write( tModelWriter );
    // The identifier and category bags are left out when empty, while the description list is
    // always handed to Description.writeList.
    if ( identifiers.length > 0 ) Identifier.writeList( tModelWriter, identifiers );
    if ( categories.length > 0 ) Category.writeList( tModelWriter, categories );
  }

  public void read ( IReader reader ) throws IOException
  {
    tModelKey = reader.readAttributeValue( TMODEL_KEY );
    operator = reader.readAttributeValue( OPERATOR );
    authorizedName = reader.readAttributeValue( AUTHORIZED_NAME );
    // A missing attribute gives false, because TRUE.equals(null) is false.
    hidden = TRUE.equals( reader.readAttributeValue( HIDDEN ) );
    name = reader.readString( NAME );
    descriptions = Description.readList( reader );
    IReader overviewReader = reader.getReader( OVERVIEW_DOC );
    // Cleared first, so reading into a reused TModel that had an overview does not keep the old
    // one when the new element has no overviewDoc.
    overview = null;
    if ( overviewReader != null ) {
      overview = new Overview();
      overview.read( overviewReader );
    }
    identifiers = Identifier.readList( reader.getReader( IDENTIFIER_BAG ) );
    categories = Category.readList( reader.getReader( CATEGORY_BAG ) );
  }

  //======================================================================

  /**
   * Writes the keys as a tModelBag.
   */
  public static void writeKeyList ( IWriter writer, String[] tModelKeys ) throws IOException
  {
    // The TMODEL_BAG element is written even for an empty key array, which then yields an empty
    // bag.
    UDDIUtil.writeStringList( writer.writeElement( TMODEL_BAG ), TMODEL_KEY, tModelKeys );
  }

  /**
   * Reads the keys of a tModelBag reader; a null reader gives an empty array.
   */
  public static String[] readKeyList ( IReader reader )
  {
    return reader == null ? new String[0] : UDDIUtil.getTexts( reader, TMODEL_KEY );
  }
}
