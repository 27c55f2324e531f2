package electric.application;

import electric.application.classpath.ClassPathMonitor;
import electric.application.classpath.IClassPathEventListener;
import electric.application.deployment.DeployableManager;
import electric.application.deployment.DeploymentException;
import electric.application.launcher.IServerLauncher;
import electric.application.launcher.Launchers;
import electric.application.map.MapMonitor;
import electric.application.service.Service;
import electric.application.service.ServiceDescriptor;
import electric.application.service.ServiceMonitor;
import electric.application.servlet.JSPMonitor;
import electric.application.servlet.WebAppHelper;
import electric.application.servlet.WebInfMonitor;
import electric.directory.DirectoryException;
import electric.glue.config.GLUEConfig;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classpath.IClassPathSource;
import electric.util.license.Enabler;
import electric.util.loader.FileLoader;
import electric.util.loader.IFileLoader;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.product.ProductUtils;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.Mappings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;


/**
 * The application object, which encapsulates the context for an application
 * including its loaded services.
 */


public class Application implements IApplication, IClassPathEventListener
  {
  private static final long ERROR_EVENT = Log.getCode("ERROR");
  private static final long DEPLOY_EVENT = Log.getCode("DEPLOYMENT");
  private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");
  private static final IFileLoader DEFAULT_LOADER = new FileLoader();

	private static boolean hotDeploy = true;
	/**
	 * Shared by every application in the VM. Once true it stays true.
	 */
	private static boolean remoteAccessEnabled = false;

	//the full path to this applications root directory
	private String appPath;

	//a deployable map
	private DeployableManager deployableManager;

	// a thing that can load files
	private IFileLoader fileLoader;

	//a classpath monitor
	private ClassPathMonitor classPathMonitor;

	//a map directory monitor
	private MapMonitor mapMonitor;

	//a service directory monitor
	private ServiceMonitor servicesMonitor;

	//web.xml monitor
	private WebInfMonitor webInfMonitor;

	//jsp monitor
	private JSPMonitor jspMonitor;

	//the state of the application: 1 created, 2 started, 3 failed, 4 stopped
	private int state = 1;

	//is this application hosted? i.e. run under another server
	//where it does not have full control of the shutdown of that
	//server.
	private boolean isHosted = false;

	/**
	 * True when constructed with a null path. Config then comes from the shared document and the
	 * path from the application home.
	 */
	private boolean transientMode = false;

	private ApplicationHelper appHelper;
	private WebAppHelper webAppHelper;



	/*-- Constructors --------------------------------------------*/


	/**
	* Constructs an application at the given path with a default
	* file loader.
	*/

  public Application( String appPath )
    {
    this(appPath, DEFAULT_LOADER);
    }


	/**
	* Constructs an application at the given path with the given
	* file loader.
	*/

  public Application( String appPath, IFileLoader fileLoader )
    {
    if (appPath == null)
			transientMode = true;

    this.fileLoader = fileLoader;
    // Sets the loader globally, so ProductUtils uses the loader of the most recently constructed
    // application.
    ProductUtils.setFileLoader(fileLoader);

    this.appPath = calculateAppPath(appPath);

    appHelper = new ApplicationHelper( this.appPath, getApplicationName(), transientMode );
    webAppHelper = new WebAppHelper(this);
    }


  public static void enable()
    {
    // Enabler is consulted only until it succeeds. A false result leaves access disabled and a
    // later call tries again.
    if (remoteAccessEnabled) return;
    remoteAccessEnabled = Enabler.enable();
    }


  public static boolean isEnabled()
    {
    return remoteAccessEnabled;
    }



  /*-- Initialization ------------------------------------------*/


	/**
	* Starts the application.
	*/

  public void start()
    {
		start(true);
    }


	/**
	* Starts the application.
	*/

  public void start( boolean clear )
    {
    // States are 1 created, 2 started, 3 failed, 4 stopped. Starting is a no-op only when already
    // started, so a failed or stopped app can start again.
    if (state == 2) return;

    try
      {
      //set up electric for runtime
      startPlatform( clear );

      //fire up all the servers
			startServers();

      //start the monitors
			startMonitors();

      //load the maps and services from the config file
			loadServicesFromConfig();
			// Services must load after startMonitors, which creates the deployableManager they are
			// checked against and added to.
			loadMapsFromConfig();

      //we now have started
			state = 2;
      }

    catch( Throwable e )
      {
			// Failed is state 3, which still lets stop() run its cleanup.
			state = 3;

			// Unwraps reflection failures so the log shows the real cause.
			if (e instanceof InvocationTargetException)
				e = ((InvocationTargetException) e).getTargetException();

			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": error starting application ", e);
      }
    }


  private void startPlatform( boolean clear )
    {
    //mark the glue platform as running in server mode
    GLUEConfig.runAsServer(true);

    Product.startup( appPath );

    //get rid of any previous mappings
		if (clear)
			Mappings.clear();
    }


  private void startServers()
    throws Exception
    {
    IServerLauncher launchers[] = Launchers.getAllLaunchers();
    Element config = getConfig();
    boolean isHosted = isHosted();

    //start up each registered launcher
    for( int i=0; i<launchers.length; i++ )
      launchers[i].startFromConfig(config, isHosted);
    }


	/**
	* Stops the application, stopping its servers and monitors and
	* removing any loaded services.
	*/

  public void stop()
    {
    // Only started or failed applications are stopped. Any exception below leaves the state
    // unchanged, so stop can be retried.
    if (state != 2 && state != 3) return;

    try
      {
      //stop the servers
      stopServers();

      //stop monitoring
			stopMonitors();

      //clear any loaded services
			deployableManager.removeAll();

      state = 4;
      }

    catch( Exception e )
      {
			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": unable to perform application shutdown", e);
      }
    }


  private void stopServers()
    throws Exception
    {
    //stop the web application
		webAppHelper.unload();

    Element config = getConfig();
    boolean isHosted = isHosted();

    //stop each registered launcher
    IServerLauncher launchers[] = Launchers.getAllLaunchers();
    for( int i=0; i<launchers.length; i++ )
      launchers[i].shutdownFromConfig(config, isHosted);
    }


  private void startMonitors()
    {
    String webInfPathRoot = getWebInfPathRoot();

    //create the deployable manager
    deployableManager = new DeployableManager(this);

    // The classpath monitor exists only for hot-deployable loaders. Otherwise it stays null, and
    // so does getClassPathSource().
    if (fileLoader.isFileSourceHotDeployable())
    {
			//monitor the classes and lib directories
			classPathMonitor = new ClassPathMonitor(this);

			String classpath = webInfPathRoot + "classes";
			classPathMonitor.addToClassPath(classpath);
			classPathMonitor.addToIgnoreList(classpath);
			classPathMonitor.monitorPath(classpath, true, new String[]{""});

			classPathMonitor.monitorPath(webInfPathRoot + "lib", true, new String[]{".jar", ".zip", ".ear", ".war"});
    }
    // add map directory
		mapMonitor = new MapMonitor(this, webInfPathRoot + "maps");

    // add service directory
		servicesMonitor = new ServiceMonitor(this, webInfPathRoot + "services");

    //set up web.xml monitor directory
		webInfMonitor = new WebInfMonitor(this, webInfPathRoot);

		//set up the JSP monitor if not hosted
		if (!isHosted())
			jspMonitor = new JSPMonitor(this, appPath, webInfPathRoot + "tmp");
    }


  public void stopMonitors()
    {
    //only created when the file source is hot deployable
    if (classPathMonitor != null)
      classPathMonitor.stop();
    mapMonitor.stop();
    servicesMonitor.stop();
		webInfMonitor.stop();

		if (!isHosted())
			jspMonitor.stop();
    }


  private void loadServicesFromConfig()
    throws Exception
    {
		String servicesPath = getWebInfPathRoot() + "services" + File.separator;

    //get all service descriptors defined in config.xml
    Elements elements = getConfig().getElements("serviceDescriptor");

		while (elements.hasMoreElements())
			{
      //we've found a serviceDescriptor element...
      //get the descriptor file and deploy it
      String serviceName = elements.next().getString();

			// Entries not ending in ".xml" are ignored.
			if (serviceName.endsWith(".xml") == false) continue;

			String serviceFile = Paths.normalizeSlashes(servicesPath + serviceName);

			String publishPath = getPublishPath(serviceFile);

			// Skips services already published under the same path or already managed, so a
			// restart does not deploy them twice.
			if (Registry.get(publishPath) != null)
				continue;

			if (deployableManager.get(serviceFile) != null)
				continue;

			byte[] contents = null;

			try
				{
				// Unreadable descriptor files are skipped silently.
				contents = ProductUtils.getResourceBytes("file:/" + serviceFile);
				}

			catch( Exception e )
				{
				continue;
				}

			serviceDescriptorAdded( new Document(contents), serviceFile );
			}
    }


	private void loadMapsFromConfig()
    throws Exception
    {
    //path of the maps directory
		String mapsPath = Paths.getWebInfPath() + "maps" + File.separator;

    //get all maps defined in config.xml
    Elements elements = getConfig().getElements("mapFile");

		while (elements.hasMoreElements())
			{
      //we've found a mapfile element...
      //get the map file and read it
      String mapFile = elements.next().getString();

      Mappings.readMappings( mapsPath + mapFile );
			}
    }


	public IFileLoader getFileLoader()
		{
		return fileLoader;
		}


	/*-- Deployment API  -----------------------------------------*/


  public void addJar( String jarName, MIMEData mimeData )
    throws DeploymentException
    {
    // Every deployment call first rejects non-local HTTP callers unless remote access is enabled.
    checkRemoteAccess();
    appHelper.addJar( mimeData, jarName );

		//fake a cycle to pick-up the added classes
    if (classPathMonitor != null)
      classPathMonitor.cycle();
    }


  public boolean removeJar( String jarName )
    throws DeploymentException
    {
    checkRemoteAccess();
    return appHelper.removeJar( jarName );
    }


  public void addService( String serviceName, ServiceDescriptor serviceDescriptor )
    throws DeploymentException
    {
    checkRemoteAccess();
    appHelper.addService( serviceName, serviceDescriptor );

		//fake a cycle to pick-up the added service
    servicesMonitor.cycle();
    }


  public void addService( String serviceName, MIMEData mimeData )
    throws DeploymentException
    {
    checkRemoteAccess();
    appHelper.addService( mimeData, serviceName );

		//fake a cycle to pick-up the added service
		servicesMonitor.cycle();
    }


  public boolean removeService( String serviceName )
    throws DeploymentException
    {
    checkRemoteAccess();
    boolean removed = appHelper.removeService( serviceName );

    //fake a cycle to pick-up the removed service
    servicesMonitor.cycle();

    return removed;
    }


 	public void addServlet( String name, String className, String context )
    throws DeploymentException
    {
		checkRemoteAccess();
    appHelper.addServlet( name, className, context );
    }


 	public boolean removeServlet( String name )
    throws DeploymentException
    {
		checkRemoteAccess();
    return appHelper.removeServlet(name);
    }


  public void enable( String context )
    throws DeploymentException
    {
		checkRemoteAccess();

    // A context naming a servlet goes to the web application. Anything else is treated as a
    // service and the services monitor is cycled.
    if (webAppHelper.hasServlet(context) == true)
      webAppHelper.enable( context);
    else
    	{
      appHelper.enableService( context );
			servicesMonitor.cycle();
    	}
    }


  public void disable( String context )
    throws DeploymentException
    {
		checkRemoteAccess();

    if (webAppHelper.hasServlet(context) == true)
      webAppHelper.disable( context );
    else
    	{
      appHelper.disableService( context );
			servicesMonitor.cycle();
    	}
    }


	public String[] getEndpoints()
    {
    return appHelper.getEndpoints();
    }


  public ServiceDescriptor[] getServiceDescriptors()
    throws RegistryException, DirectoryException
    {
    return appHelper.getServiceDescriptors();
    }


	public ServiceDescriptor getServiceDescriptor( String endpoint )
    throws RegistryException
    {
    return appHelper.getServiceDescriptor(endpoint);
    }


  /*-- IClassPathEventListener Interface -----------------------*/


	/**
	* Handle class files having been added.
	*/

  public void classesAdded( File classFiles[] )
    {
    //pass to the deployable manager
    deployableManager.classesAdded(classFiles);
    }


	/**
	* Handle class files having been removed.
	*/

  public void classesRemoved( File classFiles[] )
    {
    //pass to the deployable manager
    deployableManager.classesRemoved(classFiles);
    }


	/**
	* Handle modification of class files.
	*/

  public void classedModified( File classFiles[] )
    {
    //pass to the deployable manager
    deployableManager.classesModified(classFiles);
    }



  /*-- IServiceEventListener Interface -------------------------*/


	public void serviceDescriptorAdded( Document document, String servicePath )
    {
		addService(document, servicePath);
    }


	public void serviceDescriptorRemoved( File sdFile )
    {
		// The service is looked up by the file's absolute path. It is found only if it was added
		// under that same string.
		String servicePath = sdFile.getAbsolutePath();
    deployableManager.remove(servicePath);
    }


	public void serviceDescriptorModified( File sdFile )
    {
    //stop the old service and add it again
    String servicePath = sdFile.getAbsolutePath();
		// The old service is stopped first. If the new descriptor fails to parse, it stays stopped
		// and no replacement is added.
		Service service = (Service) deployableManager.get(servicePath);

		if (service != null)
			service.stop();

		try
			{
			addService( new Document(sdFile), servicePath );
			}

		catch( ParseException pe )
			{
			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": unable to parse service descriptor at " + servicePath, pe);
			}
    }


	private void addService( Document document, String servicePath )
    {
    try
      {
      String publishPath = getPublishPath(servicePath);
      // The publish path comes from the file name under WEB-INF/services.
      Service service = new Service(document, publishPath, this);
      deployableManager.add(servicePath, service);
      }

    catch( Exception e )
      {
			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": unable to deploy service from " + servicePath, e);
      }
    }


  /*-- Map File Event Handlers ---------------------------------*/


  public void mapFileAdded( String resource, Document document )
    {
    try
      {
      //try and read the mapfile
      Mappings.readMapping( resource, document );
      }

    catch( Exception e )
      {
			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, "error reading mapping", e);
      }
    }


	/**
	* @unimplemented
	*/

  public void mapFileRemoved( File mapFile )
    {
    //do nothing
    }


	/**
	* @unimplemented
	*/

  public void mapFileModified( File mapFile )
    {
    //we dont support this now
    }


	/*-- WEB.xml Event Handlers -----------------------------------*/


  public void webXmlFileAdded()
    {
		// Hosted applications ignore web.xml changes.
		if (isHosted())
			return;

		if (Log.isLogging(DEPLOY_EVENT))
			Log.log(DEPLOY_EVENT, getApplicationName() + ": web.xml added. starting web application");

    try
      {
      webAppHelper.load(getConfig());
      }

    catch( Exception e )
      {
			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": unable to start web application", e);
      }
    }


	public void webXmlFileRemoved()
    {
		if (isHosted())
			return;

		if (Log.isLogging(DEPLOY_EVENT))
			Log.log(DEPLOY_EVENT, getApplicationName() + ": web.xml removed. stopping web application");

    //remove servlets contained in this file
    try
      {
      webAppHelper.unload();
      }

    catch( Exception e )
      {
			if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": unable to stop web application", e);
      }
    }


  public void webXmlFileModified()
    {
		if (isHosted())
			return;

    //undeploy old version
    try
      {
      // Unloading first keeps old servlets from surviving. If load fails, the web application
      // stays unloaded.
      webAppHelper.unload();

      //parse the web.xml and deploy resources
      webAppHelper.load(getConfig());
      }

    catch( Exception e )
      {
      if (Log.isLogging(ERROR_EVENT))
				Log.log(ERROR_EVENT, getApplicationName() + ": unable to restart web application", e);
      }
    }


	/*-- CONFIG.xml Event Handlers -------------------------------*/


	public void configXmlFileModified()
    {
    if (Log.isLogging(DEPLOY_EVENT))
			Log.log(DEPLOY_EVENT, getApplicationName() + ": config.xml has changed. restarting application");

    //config.xml has been modified
    //stop and start the application
    stop();
    // start() clears mappings and reads config.xml again.
    start();
    }
  
	/*-- Miscellaneous Methods -----------------------------------*/


	public boolean isHosted()
    {
    return isHosted;
    }


  public void setHosted( boolean isHosted )
    {
    this.isHosted = isHosted;
    }


	/**
	* Get the deployable manager associated with the application.
	*/

	public DeployableManager getDeployableManager()
		{
		return deployableManager;
		}


	public IClassPathSource getClassPathSource()
		{
		return classPathMonitor;
		}


  /*-- Private Methods -----------------------------------------*/


    private Element getConfig()
    throws Exception
    	{
		// Transient applications read the shared config. Others read the config under appPath.
		return (transientMode) ?
			ProductUtils.getConfigDocument().getRoot() :
			ProductUtils.getConfigDocument(appPath).getRoot();
		}


  public String getApplicationName()
    {
		// Relies on appPath ending with a separator: "/apps/shop/" gives "/apps/shop", then
		// "shop".
		String name = appPath.substring(0, appPath.length()-1);
		return name.substring(name.lastIndexOf(File.separator)+1);
    }

  /*-- hot deploy item --------------------------------------------*/

  /**
   * Returns whether hot deploy is on.
   */
	public static boolean isHotDeployOn()
		{
		return hotDeploy;
		}

  /**
   * Sets hot deploy on/off.
   */
	public static void setHotDeploy(boolean flag)
		{
		hotDeploy = flag;
		}

  /**
   * Returns the path to the root directory of this application.
   */
	public String getAppPathRoot()
		{
    return appPath;
		}

  /**
   * Returns the path to the WEB-INF directory of this application.
   */
	public String getWebInfPathRoot()
		{
    return new StringBuffer().append(appPath).append("WEB-INF").append(File.separator).toString();
		}


	/*-- Application Path Calculations ----------------------------*/


  private String calculateAppPath( String appPath )
    {
    // A null path means the application home itself.
    if( appPath == null )
      appPath = GLUEConfig.getApplicationHome();

    //make sure that this exists
    if( fileLoader.exists(appPath) == false )
      {
      //try relative to the application home
      appPath = GLUEConfig.getApplicationHome() + appPath;
      if( fileLoader.exists(appPath) == false )
        throw new IllegalArgumentException("unable to find application directory " + appPath);
      }

    File file = new File(appPath);

    //get the canonical file storing it in the appPath
    if( appPath.equals(File.separator) == false && file.exists() )
      {
			try
				{
				appPath = file.getCanonicalPath();
				}

      catch( Exception e )
				{
				// Falls back to the absolute path when canonicalisation fails.
				appPath = file.getAbsolutePath();
				}
      }

    //normalise slashes and ensure is ends with File.separator
    appPath = Paths.normalizeSlashes(appPath);
    if( appPath.endsWith(File.separator) == false )
      appPath = appPath + File.separator;

    //return the path
    return appPath;
    }


	/*-- Security Code -----------------------------------*/


	private void checkRemoteAccess()
		throws DeploymentException
		{
		HttpServletRequest request = (HttpServletRequest) Context.thread().getProperty("httpRequest");
		// Only calls made while the thread carries an "httpRequest" property are checked. Calls
		// without one always pass.
		if (!remoteAccessEnabled && request != null)
			{
			String address = request.getRemoteAddr();
			if (!new XURL(null, address, 0, null, null).hasLocalHost())
				throw new DeploymentException("remote deployment is disabled");
			}
		}


	/*-- Deployable naming code -----------------------------------*/


	/**
	* Get the publish path to use for the given deployment
	* service path.
	*/

	public String getPublishPath( String servicePath )
		{
		String servicePathRoot = getWebInfPathRoot() + "services" + File.separator;
		int servicePathRootLength = servicePathRoot.length();

		// servicePath must start with this application's services directory. A shorter string
		// throws StringIndexOutOfBoundsException. For example "<root>WEB-INF/services/echo.xml"
		// becomes "echo.xml", then "echo" before fromFilename.
		String sdName = servicePath.substring(servicePathRootLength);
		sdName = Strings.fromFilename( Strings.head(sdName, '.') );

		return sdName;
		}
  }
