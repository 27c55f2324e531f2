/*
 * Resolves an incoming UDDI element name to a new, empty instance of the class that reads it, for
 * requests and replies alike. The static table is filled once when the class loads. newInstance
 * looks the name up and creates the object through its no-argument constructor, and the caller
 * then reads the element into it.
 */
package electric.uddi;

import electric.xml.io.ISerializable;

import java.util.Hashtable;

/**
 * Maps the element names of the UDDI requests and replies to the classes that read them.
 */
public final class Messages implements IUDDIConstants
{
  /**
   * Shared by all callers; it is written only in the static initializer and only read afterwards.
   */
  private static final Hashtable classes = new Hashtable();

  static
  {
    // inquiry requests
    classes.put( FIND_BUSINESS, FindBusinesses.class );
    classes.put( GET_BUSINESS_DETAIL, GetBusinesses.class );
    // The extended request has its own class, but the businessDetailExt reply below reads into the
    // same Businesses class as the plain detail.
    classes.put( GET_BUSINESS_DETAIL_EXT, GetBusinessesExtended.class );
    classes.put( FIND_RELATED_BUSINESSES, FindRelatedBusinesses.class );
    classes.put( FIND_SERVICE, FindServices.class );
    classes.put( GET_SERVICE_DETAIL, GetServices.class );
    classes.put( FIND_BINDING, FindBindings.class );
    classes.put( GET_BINDING_DETAIL, GetBindings.class );
    classes.put( FIND_TMODEL, FindTModels.class );
    classes.put( GET_TMODEL_DETAIL, GetTModels.class );

    // publication requests
    classes.put( SAVE_BUSINESS, SaveBusinesses.class );
    classes.put( DELETE_BUSINESS, DeleteBusinesses.class );
    classes.put( SAVE_SERVICE, SaveServices.class );
    classes.put( DELETE_SERVICE, DeleteServices.class );
    classes.put( SAVE_BINDING, SaveBindings.class );
    classes.put( DELETE_BINDING, DeleteBindings.class );
    classes.put( SAVE_TMODEL, SaveTModels.class );
    classes.put( DELETE_TMODEL, DeleteTModels.class );
    classes.put( GET_AUTH_TOKEN, GetAuthorization.class );
    classes.put( DISCARD_AUTH_TOKEN, DiscardAuthorization.class );
    classes.put( GET_REGISTERED_INFO, GetRegistered.class );
    classes.put( ADD_PUBLISHER_ASSERTIONS, AddAssertions.class );
    classes.put( DELETE_PUBLISHER_ASSERTIONS, DeleteAssertions.class );
    classes.put( GET_ASSERTION_STATUS_REPORT, GetAssertionStatusReport.class );
    classes.put( GET_PUBLISHER_ASSERTIONS, GetAssertions.class );
    classes.put( SET_PUBLISHER_ASSERTIONS, SetAssertions.class );

    // replies
    classes.put( BUSINESS_LIST, BusinessInfos.class );
    classes.put( BUSINESS_DETAIL, Businesses.class );
    // Literal name, so both businessDetail and businessDetailExt replies parse into Businesses.
    classes.put( "businessDetailExt", Businesses.class );
    classes.put( RELATED_BUSINESS_LIST, RelatedBusinessInfos.class );
    classes.put( SERVICE_LIST, ServiceInfos.class );
    classes.put( SERVICE_DETAIL, Services.class );
    classes.put( BINDING_DETAIL, Bindings.class );
    classes.put( TMODEL_LIST, TModelInfos.class );
    classes.put( TMODEL_DETAIL, TModels.class );
    classes.put( AUTH_TOKEN, Authorization.class );
    classes.put( REGISTERED_INFO, Registered.class );
    classes.put( PUBLISHER_ASSERTIONS, Assertions.class );
    classes.put( ASSERTION_STATUS_REPORT, AssertionStatusReport.class );
    classes.put( DISPOSITION_REPORT, DispositionReport.class );
  }

  /**
   * A new, unread instance of the class for the element name.
   * @throws UDDIException E_unsupported if the name is not a UDDI message
   */
  public static ISerializable newInstance( String name ) throws UDDIException
  {
    // Matching is by exact element name, so any name absent from the table, including a
    // differently cased one, throws E_unsupported.
    Class type = (Class)classes.get( name );
    if ( type == null )
      throw new UDDIException( E_unsupported );

    try
    {
      // Reflection calls the no-argument constructor, so every mapped class needs one that is
      // accessible. The instance comes back unread.
      return (ISerializable)type.newInstance();
    }
    catch( Exception e )
    {
      // Any instantiation or cast failure reaches the caller wrapped as a UDDIException.
      throw new UDDIException( e );
    }
  }
}
