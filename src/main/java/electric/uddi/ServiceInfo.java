/*
 * Models a serviceInfo element, a summary of a service that carries only its service key, business
 * key and names. It can be built from a Service, and it writes the keys as attributes followed by
 * the name elements.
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
 * serviceInfo element
 */
 
final public class ServiceInfo implements ISerializable, INamed, IUDDIConstants
{
  private String businessKey = "";
  private String serviceKey = "";
  private Name[] names = new Name[0];

  public ServiceInfo ()
  {
  }
  
  public ServiceInfo ( Service service )
  {
    businessKey = service.getBusinessKey();
    serviceKey = service.getServiceKey();
    // Shares the service's names array rather than building a new one.
    names = service.getNames();
  }
  
  public String toString ()
  {
    try {
      // Returns the temporary ServiceInfo wrapper together with the serviceInfo element inside it.
      IWriter writer = new LiteralWriter( new Element( "ServiceInfo" ) );
      write( writer );
      return writer.getElement().toString();
    } catch ( java.io.IOException e ) {
      return e.toString();
    }
  }

  // ======================================================================
  
  public String getServiceKey ()
  {
    return serviceKey;
  }
    
  public String getName ()
  {
    // Returns the text of the first name, or null when there are no names.
    return names.length == 0 ? null : names[0].getText();
  }

  public Name[] getNames ()
  {
    return names;
  }
  
  public String getBusinessKey ()
  {
    return businessKey;
  }
  
  //======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    IWriter serviceInfoWriter = writer.writeElement( "serviceInfo" );
    serviceInfoWriter.writeAttribute( "serviceKey", serviceKey );
    serviceInfoWriter.writeAttribute( "businessKey", businessKey );
    // The names follow the key attributes as name child elements.
    Name.writeList( serviceInfoWriter, names );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    serviceKey = reader.readAttributeValue( "serviceKey" );
    businessKey = reader.readAttributeValue( "businessKey" );
    names = Name.readList( reader );
  }
}
