/*
 * Locates, loads and saves config.xml and turns its contents into runtime objects. The file is
 * read from the WEB-INF path that Paths resolves, plus "config.xml". The bytes are first fetched
 * through the class loaders as a file:/ resource and, if that throws an IOException, through a
 * replaceable file loader. Other helpers build the configurator class named in <product><config>
 * and copy <applicationContext> into the application context.
 */
package electric.util.product;

import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.io.Streams;
import electric.util.loader.FileEntry;
import electric.util.loader.FileLoader;
import electric.util.loader.IFileLoader;
import electric.util.path.Paths;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * @exclude
 */
public class ProductUtils
{
    private static final String CONFIGXML = "config.xml"; 
	/**
	 * Used only as the fallback when loading through the class loaders throws an IOException;
	 * setFileLoader swaps it.
	 */
	private static IFileLoader fileLoader = new FileLoader();
    

	private static boolean verifyProductInfo( IProductConfig productConnfigurator, Document configDoc )
	{
        ProductInfo runtimeProductInfo = ProductInfoSerializer.readProductInfo( configDoc );

		return productConnfigurator.getProductInfo().verify( runtimeProductInfo );
	}
        
    public static void loadAppContext( Document configDoc )
    {
        Element p = configDoc.getRoot();        
        Element applicationContext = p.getElement( "applicationContext" );
        // A config without <applicationContext> leaves the application context untouched.
        if (applicationContext == null)
        {
            return;
        }

 		//associate with the application's context			
		Context context = Context.application();
        ContextUtil.populate( context, applicationContext );
    }
        
    public static IProductConfig getConfigurator( Document configDoc )
		throws Exception
    {
        // Either missing element stops startup with a ParseException. The named class must have an
        // accessible no-argument constructor and implement IProductConfig, or the instantiation or
        // the cast fails.
        Element product = configDoc.getRoot().getElement( "product" );
        if( product == null )
        {
        	throw( new ParseException( "product element is missing from config.xml. unable to start product" ) );
        }
        
		String className = product.getString( "config" );
        if( className == null )
        {
			throw( new ParseException( "missing configurator information. unable to find product configurator in config.xml" ) );
        }
        
		return (IProductConfig) ClassLoaders.loadClass( className ).newInstance();
    }

    public static IProductConfig getDefaultProductConfig()
		throws Exception
    {
        // A null path resolves through Paths.getWebInfPath to the stored app path or the common
        // directory.
        return ProductUtils.getConfigurator( ProductUtils.getConfigDocument( null ) );
            
    }
                
    public static Document getConfigDocument() 
        throws IOException, ParseException
    {
        return getConfigDocument( Paths.getAppPath() );
    }

    public static Document getConfigDocument( String path ) 
        throws IOException, ParseException
    {
        return getConfigDocument( path, 0 );
    }	

    public static Document getConfigDocument( String path, int transience ) 
        throws IOException, ParseException
    {
		// A path of "/app" gives "/app" + separator + "WEB-INF" + separator + "config.xml".
		String configPath = Paths.getWebInfPath( path ) + ProductUtils.CONFIGXML;
		byte[] configXML = ProductUtils.getResourceBytes( configPath );
		// A null from getResourceBytes is turned into an IOException that names the path tried.
		if( configXML == null )
		{
			throw( new IOException( "unable to load resource from "+configPath ) );
		}
		return( new Document( configXML, transience ) );
	}

	public static void saveConfigDocument( Document configDoc )
        throws IOException
	{
        // The target comes from the current app path on Paths, not from where the document was
        // read.
        String path = Paths.getWebInfPath();        
        String configFileURL = path + ProductUtils.CONFIGXML;
		configDoc.write( new File( configFileURL ) );
	}

	/**
	 * Sets the file loader for loading files
	 * @param loader	The loader to use
	 */
	public static void setFileLoader( IFileLoader loader )
	{
		fileLoader = loader;
	}
	
	public static byte [] getResourceBytes( String path )
		throws IOException
	{
		byte [] contentBytes = null;
		
		try
		{
			String loadPath = path;
			// Only paths that lack the prefix get it, so an already-prefixed path is passed
			// through unchanged.
			if( !loadPath.startsWith( "file:/" ) )
			{
				loadPath = "file:/" + loadPath;
			}

			// If this returns null without throwing, null is returned to the caller and no
			// fallback is tried.
			contentBytes = ClassLoaders.loadResource( loadPath );							
		}
		catch( IOException e )
		{
			if( path.startsWith("file:/") )
			{
				// Removes exactly the six characters of "file:/" so the file loader gets a plain
				// path.
				path = path.substring(6);
			}

			FileEntry fileEntry = fileLoader.load( path );	
			if( fileEntry == null )
			{
				// The original class-loader exception is rethrown, not a new one.
				throw( e );
			}
			InputStream stream = fileEntry.getStream();
			contentBytes = Streams.readFully( stream );
		}
		return contentBytes;
	}	
}
