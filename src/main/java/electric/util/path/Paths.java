package electric.util.path;

import electric.util.Context;
import electric.util.classpath.ClassPath;

import java.io.File;

/**
 * @exclude
 */
public class Paths 
{
	private static String appPath;

	private static String electricHome;
	
	/**
	 * Fallback home, relative to the root of the current drive, used when no configured or
	 * discovered home has a common/WEB-INF/config.xml.
	 */
	private static final String ELECTRIC_HOME = File.separator+"electric"+File.separator;

	public Paths()
	{
	}
	
	private static final String JARS_WITH_CONFIG[] = 
	{
		"glue-std.jar",
		"glue-pro.jar",
		"exml-plus.jar"
	};
	
	/**
	 * A null appPath falls back to the global app path or to the common path; the result always
	 * ends in a separator.
	 */
	public static String getWebInfPath( String appPath )
    {
		String path = null;
		if( appPath == null )
		{
			path = getWebInfPath();
		}
		else
		{
			appPath = normalizeSlashes( appPath );
			if( appPath.endsWith( File.separator ) )
			{
				path = appPath + "WEB-INF";
			}
			else
			{
				path = appPath + File.separator + "WEB-INF";
			}
		}
		//append a trailing slash if necessary
		if( !path.endsWith( File.separator ) )
		{
			path = path+File.separator;
		}

		return path;
    }	

	/**
	 * The result is cached after the first call, so later changes to the electric.home property
	 * have no effect.
	 */
	public static String getElectricHome()
	{
		if( electricHome!= null )
		{
			return electricHome;
		}
		
		electricHome = Context.getSystemProperty( "electric.home" );
		if( electricHome == null )
		{
			electricHome = (String)Context.application().getProperty( "electric.home" );
		}		
		
		if( electricHome == null )
		{
			//search the classpath for an electric jar and use the file before the lib directory.
			for( int i=0; i < JARS_WITH_CONFIG.length; i++ )
			{
				String path = ClassPath.getJarPath( JARS_WITH_CONFIG[i] );
				if( path != null )
				{
					// Drops the jar file name, keeping its directory, e.g.
					// "/opt/x/lib/glue-std.jar" gives "/opt/x/lib/".
					String prefix = path.substring( 0, path.length() - JARS_WITH_CONFIG[i].length() );
					if( prefix.length() == 0 )
					{
						//the jar has no directory prefix, so use the current directory
						electricHome = "."+File.separator;
					}
					else
					if( prefix.endsWith( "lib/" ) || prefix.endsWith( "lib\\" ) )
					{
						// Removes "lib" plus its slash, 4 characters, e.g. "/opt/x/lib/" gives
						// "/opt/x/".
						electricHome = prefix.substring( 0, prefix.length() - 4 );
					}
					// Only the first jar found on the classpath is used, even when its prefix does
					// not end in lib.
					break;
				}
			}
		}
		if( electricHome == null )
		{
			electricHome = ELECTRIC_HOME;
		}
		try
		{
			String location = electricHome;
			if( !location.endsWith( File.separator ) )
			{
				location += File.separator;
			}
			location += "common" + File.separator + "WEB-INF" + File.separator + "config.xml";
			// Any home without common/WEB-INF/config.xml is replaced by the fallback, including
			// one set through electric.home.
			if( !new File( location ).exists())
			{
				electricHome = ELECTRIC_HOME;
			}
		}
		catch( Exception e )
		{
			if (electricHome == null)
			{
				electricHome = ELECTRIC_HOME;
			}
		}
		if( !electricHome.endsWith( File.separator ))
			electricHome = electricHome + File.separator;
		return electricHome;
	}

	public static String getCommonPath()
	{
		return (getElectricHome() + "common" + File.separator);
	}

	public static String getElectricWebInfPath()
	{
		return (getCommonPath() + "WEB-INF" + File.separator);		
	}

	public static String getWebInfPath()
	{
		String path = appPath;
		if (path == null)
			path = getCommonPath();
			
		//append a trailing slash if necessary
		if( !path.endsWith( File.separator ) )
			path = path + File.separator;
		return (path + "WEB-INF" + File.separator);
	}
	
	/**
	 * Returns the location of the application
	 * @return The location of the application
	 */	
	public static String getAppPath()
	{
		return appPath;
	}

    /**
     * Sets the app path
     * @param appPath.  Path to set app path to.
     */
	public static void setAppPath( String appPath )
	{
		Paths.appPath = normalizeSlashes( appPath );
	}
	
	/**
	 * Returns a new path taking into account relative paths.  If the <i>path</i>
     * doesn't exist as a full path it is converted to a path relative
     * to the app's WEB-INF path
	 * @param path	String to be normalized
	 * @return Normalized path
	 */
	public static String normalizePath( String path )
	{
		//normalize slashes
		path = normalizeSlashes( path );	

		//make sure path is absolute. If it does't exist we assume it to be relative
		File file = new File( path );
		if( !file.exists() )
		{
			//prefix the app's WEB-INF path to make this relative path absolute
			if( path.startsWith( File.separator ) )
			{
				path = path.substring( 1 );
			}

			// Relative or missing paths resolve against the app's WEB-INF, which always ends in a
			// separator, so the leading separator is dropped first.
			path = getWebInfPath() + path;
		}
		return path;
	}

	/**
	 * Changes the <i>path</i> string so all path separators use the systems path sepearator
	 * @param path	The path to be normalize
	 * @return The normalized path
	 * @see #normalizePath(String)
	 */
	public static String normalizeSlashes(String path) 
	{
		//return null if path is null
		if( path == null ) return null;
		
		//change all slashes to slashes used by this system (this is necessary since this lib allows path spec with either type of slash
		return path.replace('/', File.separatorChar).replace('\\',File.separatorChar);
	}	
}
