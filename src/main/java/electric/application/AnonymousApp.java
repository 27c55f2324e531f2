/*
 * Provides the deployment interface for the application named "anonymous", rooted at the common
 * path, and hands every deployment and lookup call to one ApplicationHelper created in transient
 * mode. Each construction stores the new instance in the public static field so other code can
 * reach it. start() reads the map files listed as mapFile elements in the product config document
 * from the WEB-INF maps directory. It prints any failure instead of passing it on.
 */
package electric.application;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.directory.DirectoryException;
import electric.registry.RegistryException;
import electric.util.mime.MIMEData;
import electric.util.path.Paths;
import electric.util.product.ProductUtils;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Mappings;

import java.io.File;


public class AnonymousApp implements IApplication
	{
	//the application name for the anonymous application
	private final static String APPNAME = "anonymous";

  //a static reference to the one and only anonymous
  //application
  public static AnonymousApp application = null;

  //delegate some work to this helper
  private ApplicationHelper helper = new ApplicationHelper(Paths.getCommonPath(), APPNAME, true);


	/*-- Constructors ----------------------------------------------*/


  AnonymousApp()
    {
    // Each construction overwrites the static field, so it always refers to the most recently
    // built instance.
    application = this;
    }



  /*-- Initialization --------------------------------------------*/


  public void start()
    {
    // Any exception from loading maps is printed and swallowed, so start() never fails for its
    // caller.
    try
      {
      //handle maps
      loadMapsFromConfig();
      }

    catch( Exception e ) { e.printStackTrace(); }
    }



	/*-- Services --------------------------------------------------*/


  private void loadMapsFromConfig()
    throws Exception
    {
    //check maps directory
    String mapsPath = new StringBuffer().append(Paths.getWebInfPath()).append("maps").append(File.separator).toString();

    // A missing maps directory ends the load before the config is read, so no map is loaded even
    // if mapFile elements exist.
    if( new File(mapsPath).exists() == false )
      return;

    //get all maps defined in config.xml
    Elements elements = getConfig().getElements("mapFile");
    while( elements.hasMoreElements() )
      {
      //we've found a mapfile element...
      //get the map file and read it
      String mapFile = elements.next().getString();
      // The file path is the maps directory, which already ends with a separator, plus the element
      // text; for example, the value "a.map" gives mapsPath + "a.map".
      Mappings.readMappings( new StringBuffer().append(mapsPath).append(mapFile).toString() );
      }
    }



	/*-- Deployment API -------------------------------------------*/


  public void addJar( String jarName, MIMEData mimeData )
    throws DeploymentException
    {
    // The helper takes its arguments in the reverse order, data before name; the same holds for
    // the MIMEData form of addService.
    helper.addJar( mimeData, jarName );
    }


  public boolean removeJar( String jarName )
    throws DeploymentException
    {
    return helper.removeJar( jarName );
    }


  public void addService( String serviceName, ServiceDescriptor sd )
    throws DeploymentException
    {
    helper.addService( serviceName, sd );
    }


  public void addService( String serviceName, MIMEData mimeData )
    throws DeploymentException
    {
    helper.addService( mimeData, serviceName );
    }


  public boolean removeService( String serviceName )
    throws DeploymentException
    {
    return helper.removeService( serviceName );
    }


 	public void addServlet( String name, String className, String urlPattern )
    throws DeploymentException
    {
    helper.addServlet( name, className, urlPattern );
    }


 	public boolean removeServlet( String name )
    throws DeploymentException
    {
    return helper.removeServlet( name );
    }


  public void enable( String context )
    throws DeploymentException
    {
    helper.enableService( context );
    }


  public void disable( String context )
    throws DeploymentException
    {
    helper.disableService( context );
    }


	public String[] getEndpoints()
    {
    return helper.getEndpoints();
    }


  public ServiceDescriptor[] getServiceDescriptors()
    throws RegistryException, DirectoryException
    {
    return helper.getServiceDescriptors();
    }


	public ServiceDescriptor getServiceDescriptor( String endpoint )
    throws RegistryException
    {
    return helper.getServiceDescriptor( endpoint );
    }


	/*-- Private Methods -------------------------------------------*/


  private Element getConfig()
    throws Exception
    {
    // Uses the product-wide config document rather than one resolved from an application path.
    return ProductUtils.getConfigDocument().getRoot();
    }

	}
