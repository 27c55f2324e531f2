/*
 * Runs the one-time platform startup and holds the resulting product configurator. startup records
 * the app path on Paths and loads config.xml. It applies GlobalConfig, creates the configurator
 * class named in the config, and checks the product info against the file. It then fills the
 * application context and finally lets the configurator configure itself. Any Throwable along the
 * way is logged under STARTUP and rethrown as a RuntimeException.
 */
package electric.util.product;

import electric.util.log.Log;
import electric.util.path.Paths;
import electric.xml.Document;

/**
 * @exclude
 */
public class Product
{
	private static final String
        COPYRIGHT = "(c) 2001-2002 Sample Vendor";

	private static final long 
        STARTUP_EVENT = Log.getCode( "STARTUP" ),
        CONFIG_EVENT = Log.getCode( "CONFIG" );

    /**
     * Becomes true at the start of the first startup call, whether or not that call then succeeds.
     */
    private static boolean started = false;

    private static IProductConfig productConfig;

    public static boolean isStarted()
    {
        return started;
    }

    public static synchronized void startup()
    {
        startup( null );
    }

    /**
     * A null appPath makes Paths fall back to the common directory under the electric home, and it
     * is passed on as the test flag.
     */
    public static synchronized void startup( String appPath )
    {
        if( started )
        {
            return;
        }
    
        // Set before any work, so a nested call during configuration returns at once, and a failed
        // startup is never retried, which can leave productConfig null.
        started = true;
    
        Paths.setAppPath( appPath );
    
        try
        {
			//get the config.xml file
            Document configDoc = ProductUtils.getConfigDocument( appPath );

			//perform the GlobalConfig's initialization
			GlobalConfig globalConfig = new GlobalConfig();
			globalConfig.configure( configDoc, null, false );
			
            //load product configurator
            productConfig = ProductUtils.getConfigurator( configDoc );
            // verify logs a mismatch itself; startup continues whatever it returns.
            verifyProductInfo( productConfig, configDoc );
        
            ProductUtils.loadAppContext( configDoc );
        
			//perform additional configuration for this product
			productConfig.configure( configDoc, Paths.getWebInfPath( appPath ) + "config.xml", appPath == null );
        }
        catch( Throwable t )
        {
			//ensure that startup events are logged
			Log.startLogging( "STARTUP" );
            // STARTUP is started just before, so this entry is written even if the configuration
            // never enabled it.
            Log.log( STARTUP_EVENT, "exception while starting up platform", t );
            // Only the exception's text is kept in the RuntimeException, not the Throwable itself.
            throw new RuntimeException( t.toString() );
         }
    }

	private static boolean verifyProductInfo( IProductConfig productConnfigurator, Document configDoc )
	{
        ProductInfo runtimeProductInfo = ProductInfoSerializer.readProductInfo( configDoc );

		return productConnfigurator.getProductInfo().verify( runtimeProductInfo );
	}
    
    public static String getDescription()
    {
		ProductInfo productInfo = productConfig.getProductInfo();

        StringBuffer buffer = new StringBuffer();

        buffer.append( productInfo.getName() ).append( ' ' );

        buffer.append( productInfo.getMajorVersion() ).append( '.' ).append( productInfo.getMinorVersion() );
        if( productInfo.getPatchVersion() > 0 )
        {
            buffer.append( '.' ).append( productInfo.getPatchVersion() );
        }
        
        buffer.append( ' ' ).append( COPYRIGHT );
        
        String extraDescription = productConfig.getExtraDescription();

        if( extraDescription != null )
        {
            buffer.append( "\n" ).append( extraDescription );
        }
            
        return buffer.toString();
    }

    public static IProductConfig getProductConfig()
    {
		// Starts with a null app path when nothing has started yet.
		if( !Product.isStarted()  )
		{
			Product.startup();
		}
		return productConfig;
    }
    
}
