package electric.servlet.loader;

import electric.util.ArrayUtil;
import electric.util.loader.FileEntry;
import electric.util.loader.IFileLoader;
import electric.util.log.Log;
import electric.util.reflect.MethodLookup;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A resource file loader for loading resources from a servlet archive.
 * This loader builds on the servlet resource loading API and lists the
 * resources within the servlet context using the getResourcePaths method
 * when the container provides it.
 *
 */
public class ArchiveResourceLoader 
	implements IFileLoader
{
    // log code used for warnings
    private static final long WARNING_EVENT = Log.getCode( "WARNING" );
    
    /**
     * Shared result for every empty listing; it has no elements to alter.
     */
    private static final FileEntry [] EMPTY_ARRAY = new FileEntry [0]; 

    private ServletContext servletContext;
    
    /**
     * getResourcePaths method of the servlet context, or null if the container does not provide it
     */
    private Method getResourcePathsMethod;
	
    
    /**
     * 
     * @param servletContext
     */
    
	public ArchiveResourceLoader( ServletContext servletContext )
	{
		this.servletContext = servletContext;

		initReflectAccess();
	}

	/**
	 * Gets the FileEntry with the given path.
	 * @param path
	 * @return FileEntry with the given path
	 * @throws java.io.IOException
	 * 
	 */
	
	public FileEntry load( String path )
		throws IOException
	{
	    // The path is tried as given, then with backslashes turned to slashes, e.g. "a\\b.xml" as
	    // "a/b.xml"; a leading slash is added when missing. The error reports the path as given.
	    URL url = servletContext.getResource( path.startsWith( "/" ) ? path : '/'+path );
	    if ( url == null )
	    {
		    String slashPath = path.replace( '\\', '/' );
		    url = servletContext.getResource( slashPath.startsWith( "/" ) ? slashPath : '/'+slashPath );
		    
		    if ( url == null )
		    {
			    throw new FileNotFoundException( "unable to locate resource "+path );
		    }
	    }
	    
	    // The returned entry holds a stream already opened on the resource.
	    return new FileEntry( path, url.openStream(), false );
	}

    /**
     * Lists all the resources under the given path. 
     * @param path
     * @return array of FileEntries under the given path
     * @throws java.io.IOException
     * 
     */
    
    public FileEntry[] listEntries( String path )
        throws IOException
    {
        // Without getResourcePaths the listing is empty rather than an error.
        if ( getResourcePathsMethod == null )
        {
            return EMPTY_ARRAY;
        }
        
        // ensure path ends in a /
        path = path.replace( '\\', '/' );
        if ( !path.endsWith("/") )
        {
            path = path+'/';
        }
        
        // Called directly on the interface; the reflected Method only records whether the
        // container has it.
        Set set = servletContext.getResourcePaths( path );
        if ( set == null )
        {
            return EMPTY_ARRAY;
        }
        
        Object [] loadedPaths = set.toArray();
        FileEntry [] entries = new FileEntry[]{};
        
        for ( int i = 0; i < loadedPaths.length; i++ )
        {
            FileEntry entry = null;
            String currentPath = (String)loadedPaths[i];
            
            // strip a doubled / after the parent path if it is there
            if ( currentPath.startsWith(path) && currentPath.charAt(path.length()) == '/' )
            {
                currentPath = path+currentPath.substring( path.length()+1 );
            }
            
            // A trailing slash marks a directory, which carries no stream. Any file that fails to
            // load aborts the whole listing with IOException.
            if ( currentPath.endsWith("/") )
            {
                entry = new FileEntry( currentPath, null, true );
            }
            else
            {
                entry = load( currentPath );
            }
            
            entries = (FileEntry [])ArrayUtil.addElement( entries, entry );
        }
        
        return entries;
    }

	/**
	 * Determines whether an entry with the given path exists.
	 * @param path
	 * @return true if an entry with the given path exists, false otherwise
	 * 
	 */
	
	public boolean exists( String path )
	{
	    URL url = null;
	    
	    // replace backslash with forwardslash and ensure path starts with a slash
	    path = path.replace( '\\', '/' );
	    // As in load, a leading slash is added, so "a/b.xml" is looked up as "/a/b.xml".
	    if ( !path.startsWith("/") )
	    {
	        path = '/'+path;
	    }

		// Any exception from the lookup is treated as not found.
		try
		{
		    url = servletContext.getResource( path );
		}
		catch (Exception ex )
		{
		    ex.printStackTrace();
		}

		// return true if the url was found
		
		return (url != null);
	}

	/**
	 * Determines if hot deployment of the loaded file is supported. If true, then the file may
	 * be deployed into a running server.
	 * @return true if hot deployment is supported, false otherwise
	 * 
	 */
	
	public boolean isFileSourceHotDeployable()
	{
		return false;
	}

	/**
	 * uses reflection to determine if the getReousrcePaths method is supported by
	 * the ServletContext implementation
	 * 
	 */
	
	private void initReflectAccess()
	{
	    // resolve method at runtime
        Class contextClass = servletContext.getClass();
                        
        try
        {
            // Resolved once per loader. A failure leaves the field null, which turns listEntries
            // into empty results.
            getResourcePathsMethod = MethodLookup.getMethod( contextClass, "getResourcePaths", new Class[]{ String.class } );
        }
        catch (NoSuchMethodException e)
        {
            // means that getResourcePaths method is not available... simply log this fact
            if ( Log.isLogging( WARNING_EVENT ) )
            {
                Log.log( WARNING_EVENT, "dynamic resource path discovery is not available - this is not a Servlet 2.3 container.\nuse <mapFile> and <serviceDescriptor> elements to preload application resources" );
            }
        }
	}
}
