/*
 * Implements the find_service inquiry: it gathers either the services of one business or every
 * service on the server, keeps those passing a selector compiled once from the name, category and
 * tModel criteria, and returns them as a ServiceInfos. read and write carry the criteria as XML,
 * with a null field meaning the criterion was not given. getVersion picks the protocol version
 * from how many criteria were given.
 */
package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.CategorySelector;
import electric.uddi.selectors.ISelector;
import electric.uddi.selectors.NameSelector;
import electric.uddi.selectors.OrSelector;
import electric.uddi.selectors.ServiceTModelSelector;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Contains the selection criteria used to find <code>Service</code>s (find_service).
 * <p>
 */
public final class FindServices implements IInquiryCommand
{
  /**
   * A null or empty business key means the search spans all services.
   */
  private String businessKey;
  private Name[] names;
  private Category[] categories;
  private String[] tModelKeys;
  private Qualifier qualifier;

  // compiled structures for performance
  private transient AndSelector selector;

  public FindServices()
  {
  }

  public FindServices( String businessKey, Name[] names, Category[] categories, String[] tModelKeys, Qualifier qualifier )
  {
    this.businessKey = businessKey;
    this.names = names;
    this.categories = categories;
    this.tModelKeys = tModelKeys;
    this.qualifier = qualifier;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  //-----------------------------------------------------------------------
  // IUDDICommand Vesion: 1.0, 2.0 when more than one criterion is given
  //  NeedsAuthorization: false

  public String getVersion()
  {
    // The business key and qualifier are not counted. Example: categories and tModelKeys given
    // gives 2.0, names alone gives 1.0.
    int count = 0;
    if ( names != null )
      count++;
    if ( categories != null )
      count++;
    if ( tModelKeys != null )
      count++;
    return count > 1 ? "2.0" : "1.0";
  }

  public boolean needsAuthorization()
  {
    return false;
  }

  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    // use compiled selector for performance
    ISelector selector = getSelector();
    try
    {
      // the services of the business, or all services
      Enumeration services;
      if ( businessKey != null && businessKey.length() > 0 )
      {
        Vector stored = new Vector();
        // Each service listed on the business is read again from the server by its key, and all
        // are read before any is tested, so one failed read ends the search with no result.
        Service[] stubs = server.readBusiness( businessKey ).getServices();
        for( int serviceN = 0; serviceN < stubs.length; serviceN++ )
          stored.addElement( server.readService( stubs[ serviceN ].getServiceKey() ) );
        services = stored.elements();
      }
      else
        services = server.getServices();

      ServiceInfo[] serviceInfos = new ServiceInfo[0];
      while( services.hasMoreElements() )
      {
        Service service = (Service)services.nextElement();
        if ( selector.selects( server, service ) )
          serviceInfos = (ServiceInfo[])ArrayUtil.addElement( serviceInfos, new ServiceInfo( service ) );
      }
      // The result is never marked truncated; every selected service is returned.
      return new ServiceInfos( serviceInfos, false );
    }
    catch( UDDIException e )
    {
      throw e;
    }
    catch( Throwable e )
    {
      // Non-UDDI failures reach the caller as a UDDIException built from their text.
      throw new UDDIException( e.toString() );
    }
  }

  //-----------------------------------------------------------------------------------------------------
  // Compiled selector for performance

  public synchronized ISelector getSelector()
  {
    // Built once on first use and then reused, so it reflects the criteria as they stood on that
    // call; synchronized so concurrent callers share one instance.
    if ( selector != null ) return selector;

    // Names form one group where any may match; each category and each tModel key is its own
    // condition that must also hold. The business key is not part of the selector, since invoke
    // narrows the candidates instead.
    selector = new AndSelector();

    // any of the names may match
    if ( names != null && names.length > 0 )
    {
      OrSelector anyOf = new OrSelector();
      for( int nameN = 0; nameN < names.length; nameN++ )
        anyOf.addSelector( new NameSelector( names[ nameN ], qualifier ) );
      selector.addSelector( anyOf );
    }

    // every category has to match
    if ( categories != null )
      for( int categN = 0; categN < categories.length; categN++ )
        selector.addSelector( new CategorySelector( categories[ categN ] ) );

    // every tModel has to be referenced by one of the service's bindings
    if ( tModelKeys != null )
      for( int keyN = 0; keyN < tModelKeys.length; keyN++ )
        selector.addSelector( new ServiceTModelSelector( tModelKeys[ keyN ] ) );

    return selector;
  }

  //-----------------------------------------------------------------------
  // ISerializable implementation

  public void write( IWriter writer )
    throws IOException
  {
    IWriter findWriter = writer.writeElement( "find_service" );
    // Here the business key goes out as an attribute, which read takes back with
    // readAttributeValue.
    if ( businessKey != null )
      findWriter.writeAttribute( "businessKey", businessKey );
    if ( names != null )
      Name.writeList( findWriter, names );
    if ( categories != null )
      Category.writeList( findWriter, categories );
    if ( tModelKeys != null )
      TModel.writeKeyList( findWriter, tModelKeys );
    if ( qualifier != null )
      qualifier.write( findWriter );
  }

  public void read( IReader reader )
    throws IOException
  {
    businessKey = reader.readAttributeValue( "businessKey" );
    Name[] names = Name.readList( reader );
    // An empty name list leaves names null, so it is not counted as a criterion.
    if ( names.length > 0 )
      this.names = names;
    IReader categBagReader = reader.getReader( "categoryBag" );
    if ( categBagReader != null )
      categories = Category.readList( categBagReader );
    IReader tModelBagReader = reader.getReader( "tModelBag" );
    if ( tModelBagReader != null )
      tModelKeys = TModel.readKeyList( tModelBagReader );
    qualifier = Qualifier.readQualifier( reader );
  }
}
