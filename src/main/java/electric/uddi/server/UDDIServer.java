package electric.uddi.server;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.Servers;
import electric.server.http.ServletServer;
import electric.uddi.Assertion;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Business;
import electric.uddi.DispositionReport;
import electric.uddi.IUDDIConstants;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.TModel;
import electric.uddi.UDDIException;
import electric.uddi.admin.IAdmin;
import electric.uddi.admin.User;
import electric.util.Strings;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.xml.Element;
import electric.xml.io.literal.LiteralReader;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
This object is an implementation of a UDDI Registry. It is implemented
using GLUE in such a way that any client that uses the UDDI SOAP interface
can communicate with it.
*/
public final class UDDIServer implements IUDDIServer, IAdmin, IUDDIConstants
{

  private static boolean enabled = false;
  private static final Vector defaultTModels = new Vector();

  private static final long WARNING_EVENT = Log.getCode( "WARNING" );

  private String root;
  private String siteOperator;
  private UDDISOAPHandler inquiryHandler;
  private UDDISOAPHandler publicationHandler;
  private ServletServer inquiryServlet;
  private UDDIAdmin admin;

  private UDDIDictionary tModels;
  private UDDIDictionary bindings;
  private UDDIDictionary services;
  private UDDIDictionary businesses;
  private UDDIDictionary assertions;
  private UDDIDictionary users;

  static Class adminClass;
  static
  {
    Product.startup();
  }

  /**
  Creates an instance of a UDDI Registry. The server will listen for requests on
  the specified inquiry and publication URNs on the default GLUE server. The specified
  admin URN is private to the server and represents a service used to perform
  administrative tasks like creating new users.

  @param inquiryURN the published URN of the UDDI Inquiry interface.
  @param publishURN the published URN of the UDDI Publication interface
  @param adminURN the published URN of the UDDI Admin interface
  @param root the root directory in which xml files are stored
  @param deleteContents true if the previous contents will be deleted
  */
  public UDDIServer( String inquiryURN, String publishURN, String adminURN, String root, boolean deleteContents )
    throws RegistryException, UDDIException
  {
    if( !isEnabled() )
    {
      Log.log( WARNING_EVENT, "GLUE standard UDDI server only holds up to 5 services" );
      Log.log( WARNING_EVENT, "for unlimited storage, upgrade to GLUE professional" );
    }

    // Registers this instance before any handler is published, so the server is already known to
    // DispositionReport when requests start arriving.
    DispositionReport.setUDDIServer( this );

    // The root must end with a separator before initDictionaries, which appends directory names
    // directly to it.
    initRoot( root );
    initUDDIServices( inquiryURN, publishURN, adminURN );
    initServlet( inquiryURN );
    initDictionaries( deleteContents );
  }

  private void initRoot( String root )
  {
    //ensure that root ends with a seperator
    if ( !root.endsWith( File.separator ))
      this.root = root + File.separator;
    else
      this.root = root;
  }

  private void initUDDIServices( String inquiryURN, String publishURN, String adminURN )
    throws RegistryException
  {
    inquiryHandler = new UDDISOAPHandler( this, INQUIRY_METHODS );
    Registry.publish( inquiryURN, inquiryHandler );

    publicationHandler = new UDDISOAPHandler( this, PUBLISH_METHODS );
    Registry.publish( publishURN, publicationHandler );

    // The IAdmin class is looked up once and cached in the static adminClass. This object is
    // published typed as IAdmin under the admin URN.
    Registry.publish( adminURN, this, (adminClass == null ? (adminClass = classForName("electric.uddi.admin.IAdmin")): adminClass ) );
  }

  private void initDictionaries( boolean deleteContents ) throws UDDIException
  {
    // This is checked before any dictionary is built, so it reflects the directory as it was
    // before this startup. It decides below whether default tModels are installed.
    boolean tModelsExists = new File( root+"tModels" ).exists();
    users         = new UDDIDictionary( root+"users", deleteContents, true );
    services      = new UDDIDictionary( root+"services", deleteContents, false );
    bindings      = new UDDIDictionary( root+"bindings", deleteContents, false );
    tModels       = new UDDIDictionary( root+"tModels", deleteContents, false );
    businesses    = new UDDIDictionary( root+"businesses", deleteContents, false );
    assertions    = new UDDIDictionary( root+"assertions", deleteContents, false );
    admin = new UDDIAdmin( this, users );

    // Defaults are written only into a wiped or brand-new store; an existing store keeps its own
    // tModels. setDefaultTModels must run before construction for defaults to be installed here.
    if ( deleteContents || !tModelsExists )
      initializeTModels(); //install default tModels
  }

  private void initServlet( String inquiryURN )
  {
    // Finds the server for the inquiry URN with a leading "/". The cast requires that server to be
    // a ServletServer.
    inquiryServlet = (ServletServer)Servers.getServerForURN( Strings.splice("/",inquiryURN) );
    inquiryServlet.addHandler( new UDDIServlet( this ));
  }

  /**
  Returns the path at which the servlet endpoint is bound. This path is needed
  to specify the location for inquiry endpoint in a UDDI service.
  */
  public String getInquiryServletPath()
  {
    return inquiryServlet.getPath().toString();
  }

  /**
  Enables unlimited UDDI storage if a valid GLUE professional license is
  found
  */
  public static void enable()
  {
    // Once enabled, the flag stays set; a failed license check can be retried by a later call.
    if ( enabled )
      return;

    enabled = Enabler.enable();
  }

  /**
  Returns true if unlimited UDDI storage is enabled.
  */
  public static boolean isEnabled()
  {
    return enabled;
  }

  /**
  returns the name of the site operator for this registry
  */
  public String getOperator()
  {
    return siteOperator;
  }

  /**
  sets the name of the site operator for this registry
  */
  public void setOperator( String siteOperator )
  {
    this.siteOperator = siteOperator;
  }

  public Enumeration getBusinesses()
  {
    return businesses.elements();
  }

  public Enumeration getBusinessKeys()
  {
    return businesses.keys();
  }

  public Business readBusiness( String busKey ) throws UDDIException
  {
    return (Business)businesses.get( busKey );
  }

  public void writeBusiness( Business business ) throws UDDIException
  {
    businesses.put( business.getBusinessKey(), business );
  }

  public void eraseBusiness( String busKey ) throws UDDIException
  {
    businesses.remove( busKey );
  }

  public Enumeration getServices()
  {
    return services.elements();
  }

  public Service readService( String servKey ) throws UDDIException
  {
    return (Service)services.get( servKey );
  }

  /**
   * Without an enabled license, a write is refused with UDDIException 10160 once five services are
   * stored and the key is new. Replacing a stored key still passes because peek finds it, so the
   * limit counts distinct keys. Example: with five stored, a sixth new key fails, while rewriting
   * one of the five succeeds.
   */
  public void writeService( Service service ) throws UDDIException
  {
    //unless an unlimited storage license has been obtained only
    //allow a maximum of 5 services to be stored
    if ( !enabled )
      if( (services.size() >= 5) && (services.peek(service.getServiceKey()) == null) )
      {
        Log.log( WARNING_EVENT, "UDDI storage limit exceeded" );
        throw new UDDIException( 10160 );
      }

    services.put( service.getServiceKey(), service );
  }

  public void eraseService( String servKey ) throws UDDIException
  {
    services.remove( servKey );
  }

  public Enumeration getBindings()
  {
    return bindings.elements();
  }

  public Binding readBinding( String bindKey ) throws UDDIException
  {
    return (Binding)bindings.get( bindKey );
  }

  public void writeBinding( Binding binding ) throws UDDIException
  {
    bindings.put( binding.getBindingKey(), binding );
  }

  public void eraseBinding( String bindKey ) throws UDDIException
  {
    bindings.remove( bindKey );
  }

  public Enumeration getTModels()
  {
    return tModels.elements();
  }

  public TModel readTModel( String tModelKey ) throws UDDIException
  {
    return (TModel)tModels.get( tModelKey );
  }

  public void writeTModel( TModel model ) throws UDDIException
  {
    tModels.put( model.getTModelKey(), model );
  }

  public void eraseTModel( String tModelKey ) throws UDDIException
  {
    tModels.remove( tModelKey );
  }

  /**
   * Each element is parsed into a TModel and appended to a static list shared by all instances.
   * Elements that fail to parse are printed and skipped. Repeated calls accumulate models rather
   * than replacing them.
   */
  public static void setDefaultTModels( Enumeration enumeration )
  {
    while ( enumeration.hasMoreElements() )
    {
      Element element = (Element)enumeration.nextElement();
      TModel model = new TModel();

      try
      {
        model.read( new LiteralReader( element ) );
        defaultTModels.addElement( model );
      } catch( Exception e )
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * A failure writing one model is printed and does not stop the remaining models or the
   * constructor.
   */
  private void initializeTModels() throws UDDIException
  {
    Enumeration enumeration = defaultTModels.elements();
    while ( enumeration.hasMoreElements() )
    {
      TModel model = (TModel)enumeration.nextElement();
      try
      {
        writeTModel( model );
      } catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  }

  public Enumeration getAssertions()
  {
    return assertions.elements();
  }

  public Assertion readAssertion( String assertKey ) throws UDDIException
  {
    return (Assertion)assertions.get( assertKey );
  }

  public void writeAssertion( Assertion assertion ) throws UDDIException
  {
    assertions.put( assertion.getAssertionKey(), assertion );
  }

  public void eraseAssertion( String assertKey ) throws UDDIException
  {
    assertions.remove( assertKey );
  }

  public User getPublisher( Authorization authInfo ) throws UDDIException
  {
    return admin.getPublisher( authInfo );
  }

  public Authorization getAuthorization( String userName, String password ) throws UDDIException
  {
    return admin.getAuthorization( userName, password, null );
  }

  public void discardAuthorization( Authorization authInfo ) throws UDDIException
  {
    admin.discardAuthorization( authInfo, null );
  }

  public void putUser( User user ) throws electric.uddi.UDDIException
  {
    admin.putUser( user );
  }

  public User readUser( String userName ) throws UDDIException
  {
    return admin.getUser( userName );
  }

  public User[] getUsers() throws UDDIException
  {
    return admin.getUsers();
  }

  public User getUser( String userName ) throws UDDIException
  {
    return admin.getUser( userName );
  }

  public User saveUser( User user ) throws UDDIException
  {
    return admin.saveUser( user );
  }

  public void deleteUser( String userName ) throws UDDIException
  {
    admin.deleteUser( userName );
  }

  public void deleteUsers() throws UDDIException
  {
    admin.deleteUsers();
  }

  /**
   * Turns the checked ClassNotFoundException into an Error, so callers can use this inline in an
   * expression.
   */
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

}
