/*
 * Holds the summary of a business used in find_business replies: its key, its names and
 * descriptions, and a ServiceInfo for each service. It is filled either from a stored Business by
 * the constructor or from XML by read. write emits the businessInfo element, and read parses it
 * back in the same order: key attribute, names, descriptions, then the serviceInfos list. toString
 * renders the same XML through write.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * businessInfo element
 */
 
final public class BusinessInfo implements ISerializable, INamed, IUDDIConstants
{
  /**
   * Fields start as empty arrays, so a fresh instance writes empty lists and getName returns null
   * rather than failing.
   */
  private String businessKey = "";
  private Name[] names = new Name[0];
  private Description[] descriptions = new Description[0];
  private ServiceInfo[] serviceInfos = new ServiceInfo[0];

  public BusinessInfo ()
  {
  }

  /**
   * Keeps the key, names and descriptions of the business and a ServiceInfo of each of its
   * services. The arrays are shared, not copied.
   */
  public BusinessInfo ( Business business )
  {
    businessKey = business.getBusinessKey();
    names = business.getNames();
    descriptions = business.getDescriptions();
    Service[] services = business.getServices();
    serviceInfos = new ServiceInfo[ services.length ];
    for ( int i=0; i<services.length; i++ ) {
      serviceInfos[i] = new ServiceInfo( services[i] );
    }
  }
  
  public String toString ()
  {
    // Renders through write into a scratch BusinessInfo element; a write failure yields the
    // exception text instead of XML.
    try {
      IWriter writer = new LiteralWriter( new Element( "BusinessInfo" ) );
      write( writer );
      return writer.getElement().toString();
    } catch ( java.io.IOException e ) {
      return e.toString();
    }
  }

  // ======================================================================
  
  public String getBusinessKey ()
  {
    return businessKey;
  }

  public String getName ()
  {
    // Only the first name counts; with no names the result is null.
    return names.length == 0 ? null : names[0].getText();
  }

  public Name[] getNames ()
  {
    return names;
  }

  public Description[] getDescriptions ()
  {
    return descriptions;
  }

  public ServiceInfo[] getServiceInfos ()
  {
    return serviceInfos;
  }
  
  //======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    IWriter businessInfoWriter = writer.writeElement( BUSINESS_INFO );
    businessInfoWriter.writeAttribute( BUSINESS_KEY, businessKey );
    Name.writeList( businessInfoWriter, names );
    Description.writeList( businessInfoWriter, descriptions );
    // serviceInfos is required, so it is written even when empty.
    UDDIUtil.writeList( businessInfoWriter, SERVICE_INFOS, serviceInfos );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    // The reads follow the element order that write produces.
    businessKey = reader.readAttributeValue( BUSINESS_KEY );
    names = Name.readList( reader );
    descriptions = Description.readList( reader );
    serviceInfos = (ServiceInfo[]) UDDIUtil.readList( reader.getReader( SERVICE_INFOS ), ServiceInfo.class );
  }
}
