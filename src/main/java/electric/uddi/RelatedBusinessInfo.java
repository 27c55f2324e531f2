/*
 * Models a relatedBusinessInfo element: a business's key, single name and descriptions, plus the
 * relationships it shares with another business. Its constructor copies these from a Business and
 * starts the relationship list with one entry. write and read carry the relationships inside a
 * sharedRelationships wrapper.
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
 * relatedBusinessInfo element
 */
 
final public class RelatedBusinessInfo implements ISerializable, INamed, IUDDIConstants
{
  private String businessKey = "";
  private String name;
  private Description[] descriptions = new Description[0];
  private Identifier[] relationships = new Identifier[0];

  public RelatedBusinessInfo ()
  {
  }
  
  /**
   * Takes the key, the name from Business.getName, and the description array from the business,
   * then records the given relationship as the only one.
   */
  public RelatedBusinessInfo ( Business business, Identifier relationship )
  {
    businessKey = business.getBusinessKey();
    name = business.getName();
    descriptions = business.getDescriptions();
    addRelationship( relationship );
  }
  
  /**
   * Writes into a temporary relatedBusinessInfo wrapper and returns its first child, which is the
   * element write produced; on IOException the exception text is returned instead.
   */
  public String toString ()
  {
    try {
      IWriter writer = new LiteralWriter( new Element( "relatedBusinessInfo" ) );
      write( writer );
      return writer.getElement().getFirstElement().toString();
    } catch ( java.io.IOException e ) {
      return e.toString();
    }
  }

  public String getBusinessKey ()
  {
    return businessKey;
  }
  
  public String getName ()
  {
    return name;
  }
  
  public Description[] getDescriptions ()
  {
    return descriptions;
  }

  public Identifier[] getRelationships ()
  {
    return relationships;
  }
  
  public void addRelationship ( Identifier relationship )
  {
    // Reassigns the field to the array ArrayUtil returns.
    relationships = (Identifier[]) ArrayUtil.addElement( relationships, relationship );
  }
  
  //======================================================================
  
  public void write ( IWriter writer ) throws IOException
  {
    IWriter relatedBusinessInfoWriter = writer.writeElement( "relatedBusinessInfo" );
    relatedBusinessInfoWriter.writeString( "businessKey", businessKey );
    relatedBusinessInfoWriter.writeString( "name", name );
    Description.writeList( relatedBusinessInfoWriter, descriptions );
    // The sharedRelationships wrapper is left out when there are no relationships.
    if ( relationships.length > 0 ) {
      UDDIUtil.writeList( relatedBusinessInfoWriter, "sharedRelationships", relationships );
    }
  }
  
  public void read ( IReader reader ) throws IOException
  {
    businessKey = reader.readString( "businessKey" );
    name = reader.readString( "name" );
    descriptions = Description.readList( reader );
    // The relationships are read from inside the sharedRelationships child, mirroring write.
    IReader sharedRelationshipsReader = reader.getReader( "sharedRelationships" );
    relationships = (Identifier[]) UDDIUtil.readList( sharedRelationshipsReader, Identifier.class );
  }
}
