package electric.util.classloader;

import electric.util.Context;
import electric.util.io.Streams;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;

/**
 * Utility class for managing class loaders.
 */

public class ClassLoaders 
{
	/**
	 * This single field backs both the Electric and the servlet accessors. Setting either one
	 * changes what both getters return.
	 */
	private static ClassLoader servletClassLoader;

	/**
	 * Return the ClassLoader in use by Electric.
	 */
	
	public static ClassLoader getClassLoader()
	{
		return servletClassLoader;
	}
	
	/**
	 * Set the ClassLoader to be used by Electric.
	 */

	public static void setClassLoader( ClassLoader loader )
	{
		servletClassLoader = loader;
	}

	/**
	 * Return the servlet ClassLoader, if any.
	 */

	public static ClassLoader getServletClassLoader()
	{
		return servletClassLoader;
	}

	/**
	 * Set the servlet ClassLoader.
	 *
	 * @param loader the servlet classloader or null if no longer needed
	 */

	public static void setServletClassLoader( ClassLoader loader )
	{
		servletClassLoader = loader;
	}

	/**
	 * Load a class using the specified classloader.
	 *
	 * @param name the name of the class
	 * @param loader the classloader to use or null if default loader
	 */
	 
	public static Class loadClass( String name, ClassLoader loader )
	throws ClassNotFoundException
	{
		// Array names are peeled one '[' at a time, and the ';' branch strips the leading type
		// letter and trailing ';'. For example, "[[Ljava.lang.String;" gives "java.lang.String",
		// which is then wrapped twice into String[][].
		if( name.startsWith( "[" ))
		{
			Class componentType = getPrimitiveClass( name.substring( 1 ));

			if( componentType == null )
			{
				componentType = loadClass( name.substring( 1 ), loader );
			}
			Object array = Array.newInstance( componentType, 0 );
			return array.getClass();
		}
		else if( name.endsWith( ";" ))
		{
			return loadClass( name.substring( 1, name.length()-1 ), loader );			
		}

		// check parameter as appropriate

		if( loader == null )
		{
			// use servlet loader if its been set
			loader = servletClassLoader;
		}

		// load using loader if its provided otherwise use default

		return loader != null ? loader.loadClass( name ) : Class.forName( name );
	}

	/**
	 * Load a class using the default classloader.
	 *
	 * @param name the name of the class
	 */
	 
	public static Class loadClass( String name )
	throws ClassNotFoundException
	{
		if( name.startsWith( "[" ))
		{
			Class componentType = getPrimitiveClass( name.substring( 1 ));

			if( componentType == null )
			{
				componentType = loadClass( name.substring( 1 ));
			}
			Object array = Array.newInstance( componentType, 0 );
			return array.getClass();
		}
		else if( name.endsWith( ";" ))
		{
			return loadClass( name.substring( 1, name.length()-1 ));			
		}
		
		// This reads the loader stored in the Context "classLoader" property, not the Java thread
		// context loader. If that is absent, the servlet loader is used, then Class.forName.
		ClassLoader loader = getThreadContextClassLoader();

		if( loader != null )
		{
			return loader.loadClass( name );
		}
		else
		{
			return servletClassLoader != null ? servletClassLoader.loadClass( name ) : Class.forName( name );
		}
	}

	/**
	 * Load a resource into a byte-array. The name may be a URL or a file
	 * or a resource.
	 *
	 * @param name the name of the resource to load
	 */

	public static byte[] loadResource( String name )
	throws IOException
	{
		InputStream in = getInputStream( name );
		
		try
		{
			return Streams.readFully( in );
		}
		finally
		{
			// The stream is closed even when reading fails.
			in.close();
		}
	}
	
	/**
	 * Return an InputStream for a particular resource.
	 *
	 * @param name the name of the resource to load. This may be a filename,
	 * a relative filename, a resource or a URL.
	 */
	 
	public static InputStream getInputStream( String name )
	throws IOException
	{
		// Drops the 6-character "file:/" prefix, so "file:/conf/a.xml" becomes "conf/a.xml". All
		// other names are opened as URLs.
		if( name.startsWith( "file:/" ))
		{
			return getInputStreamForFile( name.substring( 6 ));
		}
		else
		{
			return getInputStreamForURL( name );
		}
	}

	private static InputStream getInputStreamForFile( String file )
	throws IOException
	{
		// when a servlet class loader is set, look for the resource there first
		
		if( servletClassLoader != null )
		{
			// Backslashes become '/', and a leading '/' is added so the lookup is absolute rather
			// than package-relative.
			String path = file.replace( '\\','/' );			
			
			if( !path.startsWith( "/" ))
			{
				path = '/'+path;				
			}
			
			InputStream in = servletClassLoader.getResourceAsStream( path );
			
			if( in != null )
			{
				return in;				
			}
		}
		else
		{
			// look for the resource as named first
			
			InputStream in = ClassLoaders.class.getResourceAsStream( file ); 

			if( in == null )
			{
				// then as an absolute resource path

				String path = file.replace( '\\','/' );			

				if( !path.startsWith( "/" ))
				{
					path = '/'+path;				
				}
				
				in = ClassLoaders.class.getResourceAsStream( path ); 
			}
			
			if( in != null )
			{
				return in;				
			}
		}
		
		// Used when no class-loader lookup found the resource; a missing file throws
		// FileNotFoundException.
		return new FileInputStream( file );
	}

	private static Class getPrimitiveClass( String code )
	{
		if( code.length() != 1 )
		{
			return null;
		}

		switch( code.charAt( 0 ))
		{
			case 'Z': return boolean.class;
			case 'B': return byte.class;
			case 'C': return char.class;
			case 'S': return short.class;
			case 'I': return int.class;
			case 'J': return long.class;
			case 'F': return float.class;
			case 'D': return double.class;
			default: return null;
		}
	}

	private static InputStream getInputStreamForURL( String url )
	throws IOException
	{
		return new URL( url ).openStream();
	}

	public static ClassLoader getThreadContextClassLoader()
	{
		return (ClassLoader)Context.thread().getProperty( "classLoader" );
	}
	
	/**
	 * Get class loader held in thread context
	 */
	 
	public static ClassLoader getContextClassLoader()
	{
		try
		{
			// Any exception, for example a SecurityException, is reported as null.
			return Thread.currentThread().getContextClassLoader();
		}
		catch( Exception exception )
		{
			// not available
			return null;
		}
	}

	/**
	 * Set classloader in thread-context.
	 *
	 * @param loader the classloader being set
	 */
	 
	public static void setContextClassLoader( ClassLoader loader )
	{
		try
		{
			Thread.currentThread().setContextClassLoader( loader );
		}
		catch( Exception exception )
		{
			// ignore if it cannot be set
		}
	}
}
