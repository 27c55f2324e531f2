/*
 * Sends UDDI inquiry and publish commands either to a UDDI server running in the same process or
 * to remote endpoints as SOAP over HTTP. The constructor resolves each URL once. A URL that maps
 * to a local path sets server, and any other URL keeps a SOAPHTTPReference. Each public query or
 * publish method wraps its arguments in an ICommand and passes it to invoke. invoke attaches the
 * cached authorization and hands the command to invokeLocal or invokeRemote, whose reply object
 * the caller casts to the expected type. Failures surface as UDDIException.
 */
package electric.uddi.client;

import electric.registry.Registry;
import electric.server.Servers;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPReference;
import electric.uddi.AddAssertions;
import electric.uddi.Assertion;
import electric.uddi.AssertionStatusReport;
import electric.uddi.Assertions;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DeleteAssertions;
import electric.uddi.DeleteBindings;
import electric.uddi.DeleteBusinesses;
import electric.uddi.DeleteServices;
import electric.uddi.DeleteTModels;
import electric.uddi.DiscardAuthorization;
import electric.uddi.DiscoveryURL;
import electric.uddi.FindBindings;
import electric.uddi.FindBusinesses;
import electric.uddi.FindRelatedBusinesses;
import electric.uddi.FindServices;
import electric.uddi.FindTModels;
import electric.uddi.GetAssertionStatusReport;
import electric.uddi.GetAssertions;
import electric.uddi.GetAuthorization;
import electric.uddi.GetBindings;
import electric.uddi.GetBusinesses;
import electric.uddi.GetBusinessesExtended;
import electric.uddi.GetRegistered;
import electric.uddi.GetServices;
import electric.uddi.GetTModels;
import electric.uddi.ICommand;
import electric.uddi.IInquiryCommand;
import electric.uddi.IUDDIConstants;
import electric.uddi.IUDDIServer;
import electric.uddi.IUDDIServerHolder;
import electric.uddi.Identifier;
import electric.uddi.Messages;
import electric.uddi.Name;
import electric.uddi.Qualifier;
import electric.uddi.Registered;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.SaveBindings;
import electric.uddi.SaveBusinesses;
import electric.uddi.SaveServices;
import electric.uddi.SaveTModels;
import electric.uddi.Service;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.SetAssertions;
import electric.uddi.TModel;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

public final class UDDIClient implements IUDDIConstants, ISOAPConstants
{
  private String inquireURL;
  /**
   * Null when the inquire URL resolved to a local server or none was given; invokeRemote uses it
   * for IInquiryCommand commands.
   */
  private SOAPReference inquireReference;
  private String publishURL;
  /**
   * Null when the publish URL resolved locally or was not given; invokeRemote uses it for every
   * command that is not an IInquiryCommand.
   */
  private SOAPReference publishReference;
  private String user;
  private String password;
  /**
   * Token cache shared by every command; set by invoke or the no-argument getAuthorization,
   * cleared only by discardAuthorization.
   */
  private Authorization authorization;
  /**
   * Passed to every remote SOAP call; local calls never read it.
   */
  private Context context;
  /**
   * Non-null switches the whole client to local mode; if both URLs resolve locally, the one
   * resolved last, the publish URL, wins.
   */
  private IUDDIServer server;
  
  public UDDIClient( String inquireURL )
    throws UDDIException
  {
    this( inquireURL, new Context());
  }
    
  /**
   * Inquiry-only form: with no publish URL and no credentials, invoke never fetches a token on its
   * own and publishReference stays null.
   */
  public UDDIClient( String inquireURL, Context context )
    throws UDDIException
  {
    this( inquireURL, null, null, null, context );
  }
  
  public UDDIClient( String inquireURL, String publishURL, String user, String password )
    throws UDDIException
  {
    this(inquireURL, publishURL, user, password, new Context());
  }
  
  /**
   * URLs are resolved right away, so a URL that cannot be parsed or looked up fails in the
   * constructor, not on the first call; a null URL is skipped and its reference stays unset.
   */
  public UDDIClient( String inquireURL, String publishURL, String user, String password, Context context )
    throws UDDIException
  {
    this.context = context;
    
    if (inquireURL != null)
      setInquireURL(inquireURL);

    if (publishURL != null)
      setPublishURL(publishURL);

    this.user = user;
    this.password = password;
  }

  public IUDDIServer getServer()
  {
    return server;
  }
  
  /**
   * True once either URL resolved to a local server; from then on inquiry and publish commands
   * alike bypass SOAP.
   */
  public boolean isLocal()
  {
    return (server != null);
  }
  
  public String getUser()
  {
    return user;
  }
  
  public String getPassword()
  {
    return password;
  }
  
  /**
   * inquireURL is recorded before parsing, so it keeps the given string even when resolution
   * throws. A non-null local path means the URL is served in this process, and the registry entry
   * there must be an IUDDIServerHolder. Any exception, including a failed cast, becomes a
   * UDDIException tagged "2.0".
   */
  private void setInquireURL(String url)
    throws UDDIException
  {
    inquireURL = url;

    try
    {
      XURL xurl = new XURL(url);
      String path = Servers.getLocalPath(xurl);
      if (path != null)
        server = ((IUDDIServerHolder)Registry.get(path)).getUDDIServer();
      else
        inquireReference = new SOAPHTTPReference(xurl);
    }
    catch (Exception ex)
    {
      throw new UDDIException(ex.getMessage(), "2.0");
    }
  }

  public String getInquireURL()
  {
    return inquireURL;
  }

  /**
   * Resolves the URL the same way as setInquireURL; a local server found here replaces one already
   * found for the inquire URL.
   */
  private void setPublishURL(String url)
    throws UDDIException
  {
    publishURL = url;

    try
    {
      XURL xurl = new XURL(url);
      String path = Servers.getLocalPath(xurl);
      if (path != null)
        server = ((IUDDIServerHolder)Registry.get(path)).getUDDIServer();
      else
        publishReference = new SOAPHTTPReference(xurl);
    }
    catch (Exception ex)
    {
      throw new UDDIException(ex.getMessage(), "2.0");
    }
  }

  public String getPublishURL()
  {
    return publishURL;
  }
  
  private Object invoke( ICommand command )
    throws UDDIException
  {
    // Authorization is fetched lazily, only once, and only when both user and password are set.
    // Without credentials, commands that need authorization go out with no token. The token is
    // cached until discardAuthorization clears it.
    if (command.needsAuthorization() && authorization == null && user != null && password != null)
      authorization = getAuthorization();
    
    if (isLocal())
      return invokeLocal(command);
    else
      return invokeRemote(command);
  }

  /**
   * Runs the command directly against the in-process server with the cached authorization. Locking
   * server makes calls through this client, and any other code locking the same object, run one at
   * a time.
   */
  private Object invokeLocal( ICommand command )
    throws UDDIException
  {
    String         version = command.getVersion();

    synchronized (server)
    {
      try
      {
        return command.invoke(server, authorization);
      }
      catch (UDDIException ex)
      {
        // UDDIException passes through unchanged so its fault details survive; any other
        // Throwable, errors included, is wrapped with the command's version.
        throw ex;
      }
      catch (Throwable ex)
      {
        throw new UDDIException(ex, version);
      }
    }
  }
  
  /**
   * Serializes the command as literal XML, wraps it in a hand-built SOAP envelope, posts it with
   * the shared context, and rebuilds the reply object from the response body.
   */
  private Object invokeRemote( ICommand command )
    throws UDDIException
  {
    String         version = command.getVersion();
    
    try
    {
      IWriter writer = new LiteralWriter();
      command.write(writer);

      // The token is added as an authInfo string only for commands that need it and only when one
      // is cached.
      if (command.needsAuthorization() && authorization != null)
        writer.writeString("authInfo", authorization.getToken());

      // A publish command on a client built without a publish URL gets a null reference here, and
      // the call below then ends as a UDDIException wrapping the resulting NullPointerException.
      SOAPReference reference = command instanceof IInquiryCommand ? inquireReference : publishReference;

      SOAPMessage message = new SOAPMessage();

      // The version selects both the generic attribute and the default namespace: "1.0" gives
      // urn:uddi-org:api, and any other value, such as "2.0", gives urn:uddi-org:api_v2.
      writer.writeAttribute("generic", version);
      writer.writeNamespace("", version.equals("1.0") ? "urn:uddi-org:api" : "urn:uddi-org:api_v2" );

      Document document = new Document();
      Element rootElement = document.newRoot();
      // The envelope uses the SOAP 1.1 envelope namespace and has a Body but no Header.
      rootElement.setNamespace("", "http://schemas.xmlsoap.org/soap/envelope/" );
      rootElement.setName("Envelope");
      rootElement.addElement("Body").addElement(writer.getElement());
      message.setDocument(document);
         
      if (Log.isLogging(SOAP_EVENT))
        Log.log(SOAP_EVENT, "request to "+reference+"\n"+message+"\n");

      // SOAPAction is sent as an empty quoted string.
      message.addMIMEHeader("SOAPAction", "\"\"");
      SOAPMessage response = ((SOAPHTTPReference)reference).invoke(message, context);

      if (Log.isLogging(SOAP_EVENT))
        Log.log(SOAP_EVENT, "response from "+reference+"\n"+response+"\n");

      // Only the first child of Body is read; a fault response becomes a UDDIException built from
      // that element before any parsing.
      Element bodyElement = response.getBody().getFirstElement();

      if (response.isException())
        throw new UDDIException(bodyElement, version);

      IReader reader = new LiteralReader(bodyElement);
      // The reply class is chosen from the response element's name. If the server answers with an
      // unexpected message, the caller's cast throws ClassCastException outside this try block.
      ISerializable result = Messages.newInstance(reader.readName());
      result.read(reader);
      return result;
    }
    catch (UDDIException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      // Exceptions other than UDDIException, such as I/O or parse failures, are wrapped with the
      // command's version.
      throw new UDDIException(ex, version);
    }
  }


   /*************************************************************************
    * q u e r i e s
    */

  public BusinessInfos findBusinesses( FindBusinesses command )
    throws UDDIException
  {
    return (BusinessInfos)invoke(command);
  }
  
  public BusinessInfos findBusinesses( Name[] names, Identifier[] identifiers, Category[] categories, String[] tModelKeys, DiscoveryURL[] discoveryURLs, Qualifier qualifier )
    throws UDDIException
  {
    return findBusinesses(new FindBusinesses( names, identifiers, categories, tModelKeys, discoveryURLs, qualifier ));
  }

  public Businesses getBusinesses( String[] keys )
    throws UDDIException
  {
    return (Businesses)invoke(new GetBusinesses( keys ));
  }
  
  public Business getBusiness( String businessKey )
    throws UDDIException
  {
    // Returns the first entry of the reply. If the registry returns an empty list, indexing throws
    // ArrayIndexOutOfBoundsException rather than UDDIException; every other single-item get and
    // save wrapper below behaves the same.
    return getBusinesses(new String[]{businessKey}).list[0];
  }
  
  public Businesses getBusinessesExtended( String[] keys )
    throws UDDIException
  {
    return (Businesses)invoke(new GetBusinessesExtended( keys ));
  }
  
  public Business getBusinessExtended( String key )
    throws UDDIException
  {
    return getBusinessesExtended(new String[]{key}).list[0];
  }

  public Businesses saveBusinesses( Business[] businesses )
    throws UDDIException
  {
    return (Businesses)invoke(new SaveBusinesses( businesses ));
  }

  public Business saveBusiness( Business business )
    throws UDDIException
  {
    return saveBusinesses(new Business[]{business}).list[0];
  }
  
  /**
   * Overload taking strings instead of Business objects; they go to SaveBusinesses as given.
   */
  public Businesses saveBusinesses( String[] keyedReferences )
    throws UDDIException
  {
    return (Businesses)invoke(new SaveBusinesses( keyedReferences ));
  }

  public Business saveBusiness( String keyedReference )
    throws UDDIException
  {
    return saveBusinesses(new String[]{keyedReference}).list[0];
  }
  
  public void deleteBusinesses( String[] keys )
    throws UDDIException
  {
    // The reply object is discarded, so success shows only as the absence of an exception.
    invoke(new DeleteBusinesses( keys ));
  }

  public void deleteBusiness( String key )
    throws UDDIException
  {
    deleteBusinesses(new String[]{key});
  }
  
  public RelatedBusinessInfos findRelatedBusinesses( FindRelatedBusinesses command )
    throws UDDIException
  {
    return (RelatedBusinessInfos)invoke( command );
  }
  
  public RelatedBusinessInfos findRelatedBusinesses( String key, Identifier keyedReference, Qualifier qualifier )
    throws UDDIException
  {
    return findRelatedBusinesses(new FindRelatedBusinesses( key, keyedReference, qualifier ));
  }

  public ServiceInfos findServices( FindServices command )
    throws UDDIException
  {
    return (ServiceInfos)invoke(command);
  }
  
  public ServiceInfos findServices( String businessKey, Name[] names, Category[] categories, String[] tModelKeys, Qualifier qualifier )
    throws UDDIException
  {
    return findServices(new FindServices( businessKey, names, categories, tModelKeys, qualifier ));
  }

  public Services getServices( String[] keys )
    throws UDDIException
  {
    return (Services)invoke(new GetServices( keys ));
  }
  
  public Service getService( String serviceKey )
    throws UDDIException
  {
    return getServices(new String[]{serviceKey}).list[0];
  }

  public Services saveServices( Service[] services )
    throws UDDIException
  {
    return (Services)invoke(new SaveServices( services ));
  }
  
  public Service saveService( Service service )
    throws UDDIException
  {
    return saveServices(new Service[]{service}).list[0];
  }
  
  public void deleteServices( String[] keys )
    throws UDDIException
  {
    invoke(new DeleteServices( keys ));
  }

  public void deleteService( String key )
    throws UDDIException
  {
    deleteServices(new String[]{key});
  }

  public Bindings findBindings( FindBindings command )
    throws UDDIException
  {
    return (Bindings)invoke(command);
  }
  
  public Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier )
    throws UDDIException
  {
    return findBindings(new FindBindings( serviceKey, tModelKeys, qualifier ));
  }

  public Bindings getBindings( String[] keys )
    throws UDDIException
  {
    return (Bindings)invoke(new GetBindings( keys ));
  }
  
  public Binding getBinding( String key )
    throws UDDIException
  {
    return getBindings(new String[]{key}).list[0];
  }

  public Bindings saveBindings( Binding[] bindings )
    throws UDDIException
  {
    return (Bindings)invoke(new SaveBindings( bindings ));
  }
  
  public Binding saveBinding( Binding binding )
    throws UDDIException
  {
    return saveBindings(new Binding[]{binding}).list[0];
  }
  
  public void deleteBindings( String[] keys )
    throws UDDIException
  {
    invoke(new DeleteBindings( keys ));
  }

  public void deleteBinding( String key )
    throws UDDIException
  {
    deleteBindings(new String[]{key});
  }

  public TModelInfos findTModels( FindTModels command )
    throws UDDIException
  {
    return (TModelInfos)invoke(command);
  }
  
  public TModelInfos findTModels( String name, Identifier[] identifiers, Category[] categories, Qualifier qualifier )
    throws UDDIException
  {
    return findTModels(new FindTModels( name, identifiers, categories, qualifier ));
  }
  
  public TModels getTModels( String[] keys )
    throws UDDIException
  {
    return (TModels)invoke(new GetTModels( keys ));
  }
  
  public TModel getTModel( String tModelKey )
    throws UDDIException
  {
    return getTModels(new String[]{tModelKey}).list[0];
  }

  public TModels saveTModels( TModel[] tModels )
    throws UDDIException
  {
    return (TModels)invoke(new SaveTModels( tModels ));
  }
  
  public TModel saveTModel( TModel tModel )
    throws UDDIException
  {
    return saveTModels(new TModel[]{tModel}).list[0];
  }
  
  public TModels saveTModels( String[] urls )
    throws UDDIException
  {
    return (TModels)invoke(new SaveTModels( urls ));
  }
  
  public TModel saveTModel( String url )
    throws UDDIException
  {
    return saveTModels(new String[]{url}).list[0];
  }
  
  public void deleteTModels( String[] keys )
    throws UDDIException
  {
    invoke(new DeleteTModels( keys ));
  }
  
  public void deleteTModel( String key )
    throws UDDIException
  {
    deleteTModels(new String[]{key});
  }

   /*************************************************************************
    * p u b l i s h
    */

  public Authorization getAuthorization( String user, String password )
    throws UDDIException
  {
    // Sends a new GetAuthorization request each time and leaves the cached token untouched; only
    // the no-argument form caches.
    return (Authorization)invoke(new GetAuthorization( user, password ));
  }
  
  public Authorization getAuthorization()
    throws UDDIException
  {
    // Fetches with the stored user and password only when nothing is cached; the result then
    // serves every later command.
    if (authorization == null)
      authorization = getAuthorization(user, password);
    return authorization;
  }
  
  /**
   * The cached authorization field is cleared, so a later command that needs authorization
   * fetches a new token.
   */
  public void discardAuthorization()
    throws UDDIException
  {
    // The discard command goes out with the current token before the field is cleared, so if the
    // call throws, the cached token is kept.
    invoke(new DiscardAuthorization());
    authorization = null;
  }
  
  public Registered getRegistered()
    throws UDDIException
  {
    return (Registered)invoke(new GetRegistered());
  }
  
  public void addAssertions( Assertion[] assertions )
    throws UDDIException
  {
    // As with the delete methods, the reply is discarded.
    invoke(new AddAssertions(assertions));
  }
  
  public void deleteAssertions( Assertion[] assertions )
    throws UDDIException
  {
    invoke(new DeleteAssertions(assertions));
  }
  
  public Assertions getAssertions()
    throws UDDIException
  {
    return (Assertions)invoke(new GetAssertions());
  }
  
  public Assertions setAssertions( Assertion[] assertions )
    throws UDDIException
  {
    // Unlike addAssertions, the reply is returned, cast to Assertions.
    return (Assertions)invoke(new SetAssertions(assertions));
  }
  
  public AssertionStatusReport getAssertionStatusReport( String completionStatus )
    throws UDDIException
  {
    // completionStatus is handed to the command without any check here.
    return (AssertionStatusReport)invoke(new GetAssertionStatusReport(completionStatus));
  }
}
