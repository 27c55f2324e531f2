/*
 * Implements the find_business inquiry: it scans every business the server enumerates, tests each
 * against a selector compiled once from the request criteria, and returns a BusinessInfos of the
 * matches. read and write move the criteria to and from XML, where a null field means the
 * criterion was not given. getVersion counts the given criteria to pick the protocol version, and
 * getSelector caches the combined test for reuse across calls to invoke. No authorization is
 * needed.
 */
package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.BusinessTModelSelector;
import electric.uddi.selectors.CategorySelector;
import electric.uddi.selectors.DiscoveryURLSelector;
import electric.uddi.selectors.ISelector;
import electric.uddi.selectors.IdentifierSelector;
import electric.uddi.selectors.NameSelector;
import electric.uddi.selectors.OrSelector;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Contains the selection criteria used to find <code>Business</code>es (find_business).
 * <p>
 */
public final class FindBusinesses implements IInquiryCommand
{
  /**
   * Each criterion is null when absent; getVersion and write test for null, not for an empty
   * array, to decide whether it was given.
   */
  private Name[] names;
  private Identifier[] identifiers;
  private Category[] categories;
  private String[] tModelKeys;
  private DiscoveryURL[] discoveryURLs;
  /**
   * The qualifier only shapes how names are matched and is not counted as a criterion by
   * getVersion.
   */
  private Qualifier qualifier;

  // compiled structures for performance
  private transient AndSelector selector;

  public FindBusinesses()
  {
  }

  public FindBusinesses( Name[] names, Identifier[] identifiers, Category[] categories, String[] tModelKeys, DiscoveryURL[] discoveryURLs, Qualifier qualifier )
  {
    this.names = names;
    this.identifiers = identifiers;
    this.categories = categories;
    this.tModelKeys = tModelKeys;
    this.discoveryURLs = discoveryURLs;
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
    // Example: names and categories given with the rest null gives count 2 and version 2.0; names
    // alone gives 1.0, as does no criterion at all.
    int count = 0;
    if ( names != null )
      count++;
    if ( identifiers != null )
      count++;
    if ( categories != null )
      count++;
    if ( tModelKeys != null )
      count++;
    if ( discoveryURLs != null )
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
      BusinessInfo[] businessInfos = new BusinessInfo[0];
      Enumeration businesses = server.getBusinesses();
      while( businesses.hasMoreElements() )
      {
        Business business = (Business)businesses.nextElement();
        // Each match is re-read through GetBusinesses.readBusiness by its key before being
        // summarised, so the BusinessInfo is built from that read rather than from the enumerated
        // object.
        if ( selector.selects( server, business ) )
          businessInfos = (BusinessInfo[])ArrayUtil.addElement( businessInfos,
            new BusinessInfo( GetBusinesses.readBusiness( server, business.getBusinessKey() ) ) );
      }
      // The result is never marked truncated; every match is returned.
      return new BusinessInfos( businessInfos, false );
    }
    catch( UDDIException e )
    {
      throw e;
    }
    catch( Throwable e )
    {
      // Any other failure reaches the caller as a UDDIException carrying only the failure's text.
      throw new UDDIException( e.toString() );
    }
  }

  //-----------------------------------------------------------------------------------------------------
  // Compiled selector for performance

  public synchronized ISelector getSelector()
  {
    // The selector is built on the first call and kept, so later calls reuse it and reflect the
    // criteria as they stood then; synchronization keeps two threads from building it at once.
    if ( selector != null ) return selector;

    // Every part added below must hold. The names, identifiers and discovery URLs each form one
    // group in which any entry may match, while every category and every tModel key is a separate
    // condition.
    selector = new AndSelector();

    // any of the names may match
    if ( names != null && names.length > 0 )
    {
      OrSelector anyOf = new OrSelector();
      for( int nameN = 0; nameN < names.length; nameN++ )
        anyOf.addSelector( new NameSelector( names[ nameN ], qualifier ) );
      selector.addSelector( anyOf );
    }

    // any of the identifiers may match
    if ( identifiers != null && identifiers.length > 0 )
    {
      OrSelector anyOf = new OrSelector();
      for( int identN = 0; identN < identifiers.length; identN++ )
        anyOf.addSelector( new IdentifierSelector( identifiers[ identN ] ) );
      selector.addSelector( anyOf );
    }

    // every category has to match
    if ( categories != null )
      for( int categN = 0; categN < categories.length; categN++ )
        selector.addSelector( new CategorySelector( categories[ categN ] ) );

    // every tModel has to be referenced by one of the business' bindings
    if ( tModelKeys != null )
      for( int keyN = 0; keyN < tModelKeys.length; keyN++ )
        selector.addSelector( new BusinessTModelSelector( tModelKeys[ keyN ] ) );

    // any of the discovery urls may match
    if ( discoveryURLs != null && discoveryURLs.length > 0 )
    {
      OrSelector anyOf = new OrSelector();
      for( int urlN = 0; urlN < discoveryURLs.length; urlN++ )
        anyOf.addSelector( new DiscoveryURLSelector( discoveryURLs[ urlN ] ) );
      selector.addSelector( anyOf );
    }

    return selector;
  }

  //-----------------------------------------------------------------------
  // ISerializable implementation

  public void write( IWriter writer )
    throws IOException
  {
    IWriter findWriter = writer.writeElement( "find_business" );
    if ( names != null )
      Name.writeList( findWriter, names );
    if ( identifiers != null )
      Identifier.writeList( findWriter, identifiers );
    if ( categories != null )
      Category.writeList( findWriter, categories );
    if ( tModelKeys != null )
      TModel.writeKeyList( findWriter, tModelKeys );
    if ( discoveryURLs != null )
      UDDIUtil.writeList( findWriter, "discoveryURLs", discoveryURLs );
    if ( qualifier != null )
      qualifier.write( findWriter );
  }

  public void read( IReader reader )
    throws IOException
  {
    // An empty name list is kept as null, so a request without names is not counted as a criterion
    // by getVersion.
    Name[] names = Name.readList( reader );
    if ( names.length > 0 )
      this.names = names;
    // A bag is read only when its element is present; otherwise the field stays null and the
    // criterion stays absent.
    IReader identBagReader = reader.getReader( "identifierBag" );
    if ( identBagReader != null )
      identifiers = Identifier.readList( identBagReader );
    IReader categBagReader = reader.getReader( "categoryBag" );
    if ( categBagReader != null )
      categories = Category.readList( categBagReader );
    IReader tModelBagReader = reader.getReader( "tModelBag" );
    if ( tModelBagReader != null )
      tModelKeys = TModel.readKeyList( tModelBagReader );
    IReader urlsReader = reader.getReader( "discoveryURLs" );
    if ( urlsReader != null )
      discoveryURLs = (DiscoveryURL[])UDDIUtil.readList( urlsReader, DiscoveryURL.class );
    qualifier = Qualifier.readQualifier( reader );
  }
}
