package electric.uddi;

import electric.transaction.Transaction;
import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.UUID;
import electric.util.loader.ResourceLoaders;
import electric.xml.Document;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;

import java.io.IOException;

/**
 * The UDDI API call for saving businesses (save_business), given directly or as the URLs of
 * documents holding them
 * <p>
 */
public final class SaveBusinesses implements IPublicationCommand
{
  private Business[] businesses;
  private String[] urls;

  public SaveBusinesses()
  {
  }

  public SaveBusinesses( Business[] businesses )
  {
    this.businesses = businesses;
  }

  public SaveBusinesses( String[] urls )
  {
    this.urls = urls;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // ICommand Vesion: 1.0
  //  NeedsAuthorization: true

  public String getVersion()
  {
    return "1.0";
  }

  public boolean needsAuthorization()
  {
    return true;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    try
    {
      // The publisher lookup, every business and putUser all run in one transaction. A failure in
      // any business undoes all of them.
      Transaction.begin();

      User user = server.getPublisher( authorization );

      // Given businesses take precedence; urls are used only when businesses is null.
      Business[] list = businesses;
      if ( list == null )
      {
        list = new Business[ urls.length ];
        for( int urlN = 0; urlN < urls.length; urlN++ )
        {
          list[ urlN ] = new Business();
          // Each document is read into a fresh Business. A failed load throws 10220 and rolls back
          // the whole save.
          readRegister( urls[ urlN ], list[ urlN ] );
        }
      }

      for( int businessN = 0; businessN < list.length; businessN++ )
        saveBusiness( server, list[ businessN ], user );

      // the only way to update the user is to write it back
      server.putUser( user );

      Transaction.commit();

      // The reply holds the saved businesses with their assigned keys, operator and discovery
      // URLs.
      return new Businesses( list );
    }
    catch( UDDIException e )
    {
      Transaction.rollback();
      throw e;
    }
    catch( Throwable t )
    {
      Transaction.rollback();
      throw new UDDIException( t );
    }
  }

  /**
   * Stores the business with its services and bindings, giving new keys to those without one;
   * an existing business must be owned by the user. Services the stored business had and the new
   * one lacks are deleted. A new business gets the discovery URL of its businessEntity.
   */
  public static void saveBusiness( IUDDIServer server, Business business, User user )
    throws UDDIException
  {
    String businessKey = business.getBusinessKey();
    // A null or empty key means a new business. Its generated upper-case key is recorded with the
    // user and stored at putUser.
    if ( businessKey == null || businessKey.length() == 0 )
    {
      businessKey = new UUID().getKey().toUpperCase();
      user.addBusinessKey( businessKey );
    }
    else
    {
      // The read comes before the ownership check, so an unknown key fails with 10210 rather than
      // E_userMismatch.
      Business stored = server.readBusiness( businessKey );
      if ( !user.ownsBusiness( businessKey ) )
        throw new UDDIException( IUDDIConstants.E_userMismatch );

      // Stored services missing from the new business are deleted before the new services are
      // saved. A service that is still listed is kept and saved again.
      Service[] storedServices = stored.getServices();
      for( int serviceN = 0; serviceN < storedServices.length; serviceN++ )
      {
        String serviceKey = storedServices[ serviceN ].getServiceKey();
        if ( !hasService( business, serviceKey ) )
          DeleteServices.deleteService( server, serviceKey, user );
      }
    }

    // stamps the services with the key too
    business.setBusinessKey( businessKey );
    // Names are checked after any dropped services are deleted. A failure here relies on the
    // rollback to restore them.
    Name.validate( business.getNames() );
    business.setOperator( server.getOperator() );
    business.setAuthorizedName( user.getName() );

    // For example, servlet path /inquiry and key ABC give /inquiry?businessKey=ABC. It is added to
    // any saved business that lacks an equal URL, so a resave does not repeat it.
    DiscoveryURL discoveryURL = new DiscoveryURL( server.getInquiryServletPath() + "?businessKey=" + businessKey, "businessEntity" );
    if ( !ArrayUtil.contains( discoveryURL, business.getDiscoveryURLs() ) )
      business.addDiscoveryURL( discoveryURL );

    Service[] services = business.getServices();
    // Services, and through them bindings, are saved before the business itself is written.
    for( int serviceN = 0; serviceN < services.length; serviceN++ )
      SaveServices.saveService( server, services[ serviceN ], user );

    server.writeBusiness( business );
  }

  /**
   * Keys are compared exactly. A new service without a key never matches a stored one, so the
   * stored one is deleted.
   */
  private static boolean hasService( Business business, String serviceKey )
  {
    Service[] services = business.getServices();
    for( int serviceN = 0; serviceN < services.length; serviceN++ )
      if ( serviceKey.equals( services[ serviceN ].getServiceKey() ) )
        return true;

    return false;
  }

  /**
   * Reads the object from the document at the url (uploadRegister); 10220 if that fails
   */
  static void readRegister( String url, ISerializable object )
    throws UDDIException
  {
    try
    {
      // The document's root element is read as the object. Any failure to load or parse becomes
      // E_invalidURLPassed, and the cause is dropped.
      object.read( new LiteralReader( new Document( ResourceLoaders.loadResource( url, new Context() ) ).getRoot() ) );
    }
    catch( Exception e )
    {
      throw new UDDIException( IUDDIConstants.E_invalidURLPassed );
    }
  }

  //-----------------------------------------------------------------------
  // ISerializable

  public void write( IWriter writer )
    throws IOException
  {
    IWriter saveWriter = writer.writeElement( "save_business" );
    // The request holds either businesses or uploadRegister URLs; the URLs are written only when
    // businesses is null.
    if ( businesses == null )
      UDDIUtil.writeStringList( saveWriter, "uploadRegister", urls );
    else
      // the businesses go with their full services
      for( int businessN = 0; businessN < businesses.length; businessN++ )
        businesses[ businessN ].write( saveWriter, true );
  }

  public void read( IReader reader )
    throws IOException
  {
    IReader[] businessReaders = reader.getReaders( "businessEntity" );
    // Any businessEntity child makes uploadRegister children ignored; otherwise only the URLs are
    // read.
    if ( businessReaders.length > 0 )
      businesses = (Business[])UDDIUtil.readList( businessReaders, Business.class );
    else
      urls = UDDIUtil.getTexts( reader, "uploadRegister" );
  }
}
