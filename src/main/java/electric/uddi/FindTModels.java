/*
 * Finds tModels that match a set of search criteria, and reads and writes those criteria as a
 * find_tModel element. On invoke, it walks every tModel the server lists and skips hidden ones.
 * Each remaining tModel is tested against one selector built from the criteria, and each match is
 * wrapped in a TModelInfo. getSelector builds that selector on first use and caches it in a
 * transient field. The setters never clear the cache, so criteria must be set before the first
 * invoke or getSelector call.
 */
package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.CategorySelector;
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
 * Contains the selection criteria used to find <code>TModels</code>.
 * <p>
 */
public final class FindTModels implements IInquiryCommand
{
  /**
   * A null criterion means "not searched on": getVersion, getSelector and write all skip null
   * fields, and read leaves a field null when its element or bag is absent.
   */
  private String name;
  private Identifier[] identifiers;
  private Category[] categories;
  private Qualifier qualifier;

  // compiled structures for performance
  private transient AndSelector selector;

  public FindTModels()
  {
  }

  public FindTModels( String name, Identifier[] identifiers, Category[] categories, Qualifier qualifier )
  {
    this.name = name;
    this.identifiers = identifiers;
    this.categories = categories;
    this.qualifier = qualifier;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }
  
  //-----------------------------------------------------------------------
  // accessor methods/fields
  
  /**
   * Gets the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the name
   */
  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * @return array of <code>Identifier</code> to search by
   */
  public Identifier[] getIdentifiers()
  {
    return identifiers;
  }

  /**
   * sets array of <code>Identifier</code>
   */
  public void setIdentifiers( Identifier[] identifiers )
  {
    this.identifiers = identifiers;
  }

  /**
   * @return array of <code>Category</code> to search by
   */
  public Category[] getCategories()
  {
    return categories;
  }

  /**
   * sets array of <code>Category</code> to search by
   */
  public void setCategories( Category[] categories )
  {
    this.categories = categories ;
  }

  /**
   * Gets the qualifier
   */
  public Qualifier getQualifier()
  {
    return qualifier;
  }

  /**
   * Sets the qualifier
   */
  public void setQualifier( Qualifier qualifier )
  {
    this.qualifier = qualifier;
  }

  //-----------------------------------------------------------------------
  // IUDDICommand Vesion: 1.0
  //  NeedsAuthorization: false

  public String getVersion()
  {
    // version depends on the number of fields given
    int count = 0;
    // The qualifier is not counted. For example, name and categories set gives count 2 and "2.0",
    // while name alone gives "1.0".
    if ( name != null )
      count++;
    if ( identifiers != null )
      count++;
    if ( categories != null )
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
		TModelInfos infos;
	  
	  // use compiled selector for performance
	  ISelector selector = getSelector(); 
	  try
	  {
  	  // The result array grows by one copy per match through ArrayUtil.addElement, so the infos
  	  // keep the order in which the server enumerates tModels.
  	  TModelInfo[] tModelInfos = new TModelInfo[0];
  	  Enumeration tModels = server.getTModels();
  	  while( tModels.hasMoreElements() )
  	  {
  	    TModel tModel = (TModel)tModels.nextElement();

  	    // skip unusable tModels
  	    if ( tModel.isHidden() )
  	      continue;

  	    // check selectors to see if they pass
  	    if ( selector.selects( server, tModel ) )
  	      tModelInfos = (TModelInfo[])ArrayUtil.addElement( tModelInfos, new TModelInfo( tModel ) );
  	  }
  	  infos = new TModelInfos( tModelInfos, false );
	  }
	  catch( UDDIException e )
	  {
	    // Registry errors pass through unchanged so their error number survives.
	    throw e;
	  }
	  catch( Throwable e )
	  {
	    // Any other failure, including a cast error on an enumerated element, becomes a
	    // UDDIException carrying only the throwable's toString text.
	    throw new UDDIException( e.toString() );
	  }
	  return infos;
	}
  
  
  //-----------------------------------------------------------------------------------------------------
  // Compiled selector for performance
  
  public synchronized ISelector getSelector()
  {
    // Synchronized, so concurrent callers share one cached selector instead of each building their
    // own.
    if ( selector != null ) return selector;

    selector = new AndSelector();

    // The qualifier is passed only to the name test and does not change how identifiers or
    // categories match.
    if ( name != null )
      selector.addSelector( new NameSelector( new Name( name ), qualifier ) );
      
    if ( identifiers != null )
    {
      // A tModel passes the identifier test if any single identifier matches, whereas the
      // categories below must all match.
      OrSelector anyOf = new OrSelector();
      for( int identN = 0; identN < identifiers.length; identN++ )
        anyOf.addSelector( new IdentifierSelector( identifiers[ identN ] ) );
      selector.addSelector( anyOf );
    }
    
    if ( categories != null )
    {
      // every category has to match; each one gets its own selector
      AndSelector allOf = new AndSelector();
      for( int categN = 0; categN < categories.length; categN++ )
        allOf.addSelector( new CategorySelector( categories[ categN ] ) );
      selector.addSelector( allOf );
    }
    
    return selector;
  }

  //-----------------------------------------------------------------------
  // ISerializable implementation

  public void write( IWriter writer )
    throws IOException
  {
	  // Parts are written in a fixed order: name, identifierBag, categoryBag, then qualifier. Null
	  // parts are omitted.
	  IWriter findUsageWriter = writer.writeElement( "find_tModel" );
	  if ( name != null )
      findUsageWriter.writeString( "name", name );
	  if ( identifiers != null )
	    Identifier.writeList( findUsageWriter, identifiers );
	  if ( categories != null )
	    Category.writeList( findUsageWriter, categories );
	  if ( qualifier != null )
	    qualifier.write( findUsageWriter );
  }
  
  public void read( IReader reader )
    throws IOException
  {
    name = reader.readString( "name" );
    // A missing bag leaves the field as it was, which is null on a freshly constructed command, so
    // that criterion stays unsearched.
    IReader identBagReader = reader.getReader( "identifierBag" );
    if ( identBagReader != null )
      identifiers = Identifier.readList( identBagReader );
    IReader categBagReader = reader.getReader( "categoryBag" );
    if ( categBagReader != null )
      categories = Category.readList( categBagReader );
    qualifier = Qualifier.readQualifier( reader );
  }
}
