package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.BindingTModelSelector;
import electric.uddi.selectors.ISelector;
import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Contains the selection criteria used to find <code>Binding</code>s.
 * <p>
 */
public final class FindBindings implements IInquiryCommand
{
  private String     serviceKey;
  private String[]   tModelKeys;
  private Qualifier  qualifier;

  // compiled structures for performance
  private transient AndSelector selector;

  public FindBindings()
  {
  }
  
  public FindBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier )
  {
    this.serviceKey = serviceKey;
    this.tModelKeys = tModelKeys;
    this.qualifier = qualifier;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }
  
  //-----------------------------------------------------------------------
  // accessor methods/fields
  
  /**
   * Gets key to the service we are looking at
   */
  public String getServiceKey()
  {
    return serviceKey;
  }
  
  /**
   * Sets the service key
   */
  public void setServiceKey( String serviceKey )
  {
    this.serviceKey = serviceKey;
  }
  
  /**
   * Gets list of tModelKey
   */
  public String[] getTModelKeys()
  {
    return tModelKeys;
  }

  /**
   * Sets list of tModelKey
   */
  public void setTModelKeys( String[] tModelKeys )
  {
    this.tModelKeys = tModelKeys;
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
  //             NeedsAuthorization: false
  
  public String getVersion()
  {
    return "1.0";
  }
  
  public boolean needsAuthorization()
  {
    return false;
  }
  
	public Object invoke( IUDDIServer server, Authorization authorization )
	  throws UDDIException
	{
	  // use local compiled selector for this
	  ISelector selector = getSelector(); 

	  // The service key must name an existing service; the lookup error propagates to the caller.
	  Binding[] bindings = server.readService( serviceKey ).getBindings();

    // go through all the bindings and return those who match selector
	  Binding[] selectedBindings = new Binding[0];
    for( int bindingN = 0; bindingN < bindings.length; bindingN++ )
    {
      // Each binding is re-read from the server by key. That read result is what the selector
      // tests and what is returned.
      Binding binding = server.readBinding( bindings[ bindingN ].getBindingKey() );

      if ( selector.selects( server, binding) )
        selectedBindings = (Binding[])ArrayUtil.addElement( selectedBindings, binding );
    }
    
	  return new Bindings( selectedBindings );
	}
  

  //-----------------------------------------------------------------------------------------------------
  // Compiled selector for performance
  
  public synchronized ISelector getSelector()
  {
    // The selector is built on the first call and cached. Later changes to tModelKeys through the
    // setter are not reflected. synchronized lets only one thread build it.
    if ( selector != null ) 
      return selector; 

    // Requires tModelKeys to be non-null, or the loop throws NullPointerException.
    selector = new AndSelector();

    // a binding must reference every given tModel key
    for( int keyN = 0; keyN < tModelKeys.length; keyN++ )
      selector.addSelector( new BindingTModelSelector( tModelKeys[ keyN ] ) );

    return selector;
  }
  
  //-----------------------------------------------------------------------
  // ISerializable implementation

  public void write( IWriter writer )
    throws IOException
  {
    IWriter findBinding = writer.writeElement( "find_binding" );
    findBinding.writeAttribute( "serviceKey", serviceKey );
    TModel.writeKeyList( findBinding, tModelKeys );
    if ( qualifier != null )
      qualifier.write( findBinding );
  }
  
  public void read( IReader reader )
    throws IOException
  {
    serviceKey = reader.readAttributeValue( "serviceKey" );
    // Keys are read from inside the tModelBag wrapper element.
    tModelKeys = TModel.readKeyList( reader.getReader( "tModelBag" ) );
    qualifier = Qualifier.readQualifier( reader );
  }
}
