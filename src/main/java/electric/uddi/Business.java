/*
 * Models a UDDI business entity: its key, operator, authorized name and lists of discovery URLs,
 * names, descriptions, contacts, services, identifiers and categories, mostly grown by appending
 * to arrays. The business key is shared with the services: setBusinessKey and addService stamp it
 * onto them, and read does so when the key is present. Serialization has two forms: full detail
 * for display, and a storage form in which services appear only as key references.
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
 * businessEntity element
 */
 
final public class Business implements ISerializable, INamed, ICategorized, IUDDIConstants
{
  /**
   * Starts as an empty string, not null; addService stamps this value onto services added before a
   * key is set.
   */
  private String businessKey = "";
  private String operator;
  private String authorizedName;
  /**
   * Every list starts as an empty array, so the length checks and loops below work on a new
   * business.
   */
  private DiscoveryURL[] discoveryURLs = new DiscoveryURL[0];
  private Name[] names = new Name[0];
  private Description[] descriptions = new Description[0];
  private Contact[] contacts = new Contact[0];
  private Service[] services = new Service[0];
  private Identifier[] identifiers = new Identifier[0];
  private Category[] categories = new Category[0];

  public Business ()
  {
  }
  
  public Business ( String name )
  {
    addName( new Name( name ) );
  }

  /**
   * Shares the source's arrays and Service objects, like the Service copy constructor.
   */
  public Business ( Business business )
  {
    // Because the Service objects are shared, a later setBusinessKey on either copy restamps the
    // services of both.
    businessKey = business.businessKey;
    operator = business.operator;
    authorizedName = business.authorizedName;
    discoveryURLs = business.discoveryURLs;
    names = business.names;
    descriptions = business.descriptions;
    contacts = business.contacts;
    services = business.services;
    identifiers = business.identifiers;
    categories = business.categories;
  }
  
  public String toString ()
  {
    try {
      // Writes the full form, with services in detail, under a throwaway wrapper element and
      // returns its XML text; an IOException gives its string form instead.
      IWriter writer = new LiteralWriter( new Element( "Business" ) );
      write( writer, true );
      return writer.getElement().toString();
    } catch ( java.io.IOException e ) {
      return e.toString();
    }
  }

  // ======================================================================

  public void setBusinessKey ( String businessKey )
  {
    // Every service is restamped so its business key always matches the owning business.
    this.businessKey = businessKey;
    for ( int i=0; i<services.length; i++ ) {
      services[i].setBusinessKey( businessKey );
    }
  }

  public String getBusinessKey ()
  {
    return businessKey;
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

  public Name[] getNames ()
  {
    return names;
  }
  
  public void addName ( Name name )
  {
    names = (Name[]) ArrayUtil.addElement( names, name );
  }
    
  public String getName ()
  {
    // The first name's text is treated as the business name; with no names this is null.
    return names.length == 0 ? null : names[0].getText();
  }
  
  public Description[] getDescriptions ()
  {
    return descriptions;
  }

  public void addDescription ( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }
    
  public DiscoveryURL[] getDiscoveryURLs ()
  {
    return discoveryURLs;
  }

  public void addDiscoveryURL ( DiscoveryURL discoveryURL )
  {
    discoveryURLs = (DiscoveryURL[]) ArrayUtil.addElement( discoveryURLs, discoveryURL );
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
  
  // ----------------------------------------------------------------------

  public void addService ( Service service )
  {
    // A service with the same key is replaced, so there is at most one service per key; new
    // services, whose key is still empty, are all kept.
    String serviceKey = service.getServiceKey();
    if ( serviceKey != null && serviceKey.length() > 0 ) removeService( serviceKey );
    // The service takes this business's current key before it is appended; a later setBusinessKey
    // restamps it again.
    service.setBusinessKey( businessKey );
    services = (Service[]) ArrayUtil.addElement( services, service );
  }

  public void removeService ( String serviceKey )
  {
    // Removes only the first service with a matching key, and leaves the list untouched when none
    // matches.
    for ( int i=0; i<services.length; i++ ) {
      if ( serviceKey.equals( services[i].getServiceKey() )) {
        services = (Service[]) ArrayUtil.removeElementAt( services, i );
        return;
      }
    }
  }

  public Service[] getServices ()
  {
    return services;
  }

  public void setServices ( Service[] services )
  {
    // Unlike addService, the given services are neither restamped nor checked for duplicate keys.
    this.services = services;
  }

  //======================================================================

  public void write ( IWriter writer ) throws IOException
  {
    // Plain serialisation, as used for storage, writes services as references holding only
    // their keys; the services themselves are stored on their own.
    write( writer, false );
  }

  /**
   * Writes the entity element; includeDetails decides whether services appear in full or as key
   * references.
   */
  public void write ( IWriter writer, boolean includeDetails ) throws IOException
  {
    IWriter businessWriter = writer.writeElement( BUSINESS_ENTITY );
    businessWriter.writeAttribute( BUSINESS_KEY, businessKey );
    businessWriter.writeAttribute( OPERATOR, operator );
    businessWriter.writeAttribute( AUTHORIZED_NAME, authorizedName );
    // Discovery URLs, contacts, identifiers and categories are written only when non-empty, while
    // names and descriptions always go to their own writeList.
    if ( discoveryURLs.length > 0 ) UDDIUtil.writeList( businessWriter, DISCOVERY_URLS, discoveryURLs );
    Name.writeList( businessWriter, names );
    Description.writeList( businessWriter, descriptions );
    if ( contacts.length > 0 ) UDDIUtil.writeList( businessWriter, CONTACTS, contacts );
    if ( services.length > 0 ) {
      IWriter servicesWriter = businessWriter.writeElement( BUSINESS_SERVICES );
      for ( int i=0; i<services.length; i++ ) {
        // For example, with two services and includeDetails false, two service elements are
        // written, each carrying only the SERVICE_KEY and the business's key as attributes.
        if ( includeDetails ) {
          services[i].write( servicesWriter, true );
        } else {
          IWriter serviceWriter = servicesWriter.writeElement( BUSINESS_SERVICE );
          serviceWriter.writeAttribute( SERVICE_KEY, services[i].getServiceKey() );
          serviceWriter.writeAttribute( BUSINESS_KEY, businessKey );
        }
      }
    }
    if ( identifiers.length > 0 ) Identifier.writeList( businessWriter, identifiers );
    if ( categories.length > 0 ) Category.writeList( businessWriter, categories );
  }
  
  public void read ( IReader reader ) throws IOException
  {
    // Reading replaces every field; lists are rebuilt from the reader's children rather than
    // merged.
    businessKey = reader.readAttributeValue( BUSINESS_KEY );
    operator = reader.readAttributeValue( OPERATOR );
    authorizedName = reader.readAttributeValue( AUTHORIZED_NAME );
    discoveryURLs = (DiscoveryURL[]) UDDIUtil.readList( reader.getReader( DISCOVERY_URLS ), DiscoveryURL.class );
    names = Name.readList( reader );
    descriptions = Description.readList( reader );
    contacts = (Contact[]) UDDIUtil.readList( reader.getReader( CONTACTS ), Contact.class );
    // Services must be assigned before the key restamp that follows. Otherwise the restamp would
    // touch the previous array, and the new services would keep the keys they were read with.
    services = (Service[]) UDDIUtil.readList( reader.getReader( BUSINESS_SERVICES ), Service.class );
    // The services take the key of the business they are read from.
    if ( businessKey != null ) setBusinessKey( businessKey );
    identifiers = Identifier.readList( reader.getReader( IDENTIFIER_BAG ) );
    categories = Category.readList( reader.getReader( CATEGORY_BAG ) );
  }
}
