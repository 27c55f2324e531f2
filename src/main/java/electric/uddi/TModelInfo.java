/*
 * Models a tModelInfo element, a summary of a tModel that carries its key and one name. It can be
 * built from a TModel, writing the key as an attribute and the name as a child element.
 */
package electric.uddi;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * tModelInfo element
 */
 
final public class TModelInfo implements ISerializable, INamed, IUDDIConstants
{
  private String tModelKey = "";
  private String name;

  public TModelInfo ()
  {
  }
  
  public TModelInfo ( TModel tModel )
  {
    // Copies the key and the single name returned by TModel.getName.
    tModelKey = tModel.getTModelKey();
    name = tModel.getName();
  }
  
  public String toString ()
  {
    try {
      // Returns the temporary TModelInfo wrapper together with the tModelInfo element inside it.
      IWriter writer = new LiteralWriter( new Element( "TModelInfo" ) );
      write( writer );
      return writer.getElement().toString();
    } catch ( java.io.IOException e ) {
      return e.toString();
    }
  }
    
  public String getTModelKey ()
  {
    return tModelKey;
  }

  public String getName ()
  {
    return name;
  }
  
  //======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    IWriter tModelInfoWriter = writer.writeElement( "tModelInfo" );
    // The key goes in an attribute and the name in a name child element; read mirrors this.
    tModelInfoWriter.writeAttribute( "tModelKey", tModelKey );
    tModelInfoWriter.writeString( "name", name );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    tModelKey = reader.readAttributeValue( "tModelKey" );
    name = reader.readString( "name" );
  }
}
