package electric.util.classloader;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.classpath.IClassPathSource;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The ClassLoader which, when used in conjunction with an IClassPathSource,
 * prevents the reading of a class files more than once and also keeps track of any
 * resources used.
 *
 */

public class TrackingClassLoader extends ClassLoader
{
	/**
	 * Every constructor calls the implicit super(), so the JVM-level parent is the system loader.
	 * The parent field below is the one consulted for delegation.
	 */
	private static final long CLASSLOADER_EVENT = Log.getCode( "CLASSLOADER" );

	private IClassPathSource classPathSource;
	/**
	 * Keyed by the requested name. A name is defined at most once, because defining the same class
	 * twice in one loader fails with LinkageError.
	 */
	private Hashtable classCache = new Hashtable();
	/**
	 * Absolute paths of loose files read from directories, checked by usesFiles.
	 */
	private Vector fileCache = new Vector();
	private ClassLoader parent;
	private String[] archivesInUse = new String[ 0 ];
	private String[] paths = new String[ 0 ];
	private IClassFilter[] filters;

	/**
	 * Create a new TrackingClassLoader with the specified classpath.
	 *
	 * @param paths the source for classpath
	 */

	public TrackingClassLoader( IClassPathSource paths )
	{
		this( paths, null, null );
	}
	
	/**
	 * Create a new TrackingClassLoader with the specified classpath
	 * and the specified filters.
	 *
	 * @param paths the source for classpath
	 */

	public TrackingClassLoader( IClassPathSource paths, IClassFilter[] filters )
	{
		this( paths, null, filters );
	}
	
	/**
	 * Create a new ClassLoader with the specified classpath.
	 *
	 * @param paths the source for classpath
	 * @param parent the parent classloader or null if none
	 */

	public TrackingClassLoader( IClassPathSource paths, ClassLoader parent )
	{
		this( paths, parent, null );
	}

	/**
	 * Create a new ClassLoader with the specified classpath.
	 *
	 * @param paths the source for classpath
	 * @param parent the parent classloader or null if none
	 */
	 
	public TrackingClassLoader( IClassPathSource paths, ClassLoader parent, IClassFilter[] filters )
	{
		this.parent = parent;
		classPathSource = paths;
		this.filters = filters;
	}
	
	/**
	 * Returns true if the specified array of java.io.File objects match any of
	 * the resources that the TrackingClassLoader has loaded. This TrackingClassLoader
	 * has a list of any Jars or Class files used.
	 */

	public boolean usesFiles( File[] files )
	{
		if( files == null || files.length == 0 )
		{
			return false;
		}

		for( int i=0; i<files.length; i++ )
		{
			// Matching compares absolute path strings. Archives are recorded as the classpath
			// entry is written, so an archive matches only if that entry was absolute.
			String path = files[ i ].getAbsolutePath();

			if( ArrayUtil.contains( path, archivesInUse ))
			{
				return true;
			}

			if( fileCache.contains( path ))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Find the specified class from the classpath.
	 *
	 * @param name the name of the class to load
	 */
	 
	public Class loadClass( String name )
	throws ClassNotFoundException
	{
		// special case: loading of java/javax/sun classes is delegated to system class loader

		if( name.startsWith( "java." ) || name.startsWith( "javax." ) || name.startsWith( "sun." ))
		{
			try
			{
				return ClassLoader.getSystemClassLoader().loadClass( name );
			}
			catch( Exception exception )
			{
				// system class loader failed, so fall through and try to load from other parts
			}
		}
		
		Class clazz;
		
		// A class already cached is returned before any filter is consulted.
		if(( clazz = (Class)classCache.get( name )) != null )
		{
			return clazz;
		}

		// classes accepted by a filter are tried through the parent first
		
		if( filters != null )
		{
			for( int i=0; i<filters.length; i++ )
			{
				// The first accepting filter decides. If the parent fails, the loop stops and
				// lookup continues in the normal order, which tries the parent once more near the
				// end.
				if( filters[ i ].accept( name ))
				{
					// try to load from parent

					if(( clazz = loadFromParent( name )) != null )
					{
						return clazz;
					}

					// the parent failed, so drop through to attempt a load from
					// our classpath, the thread context and the parent again

					break;					
				}
			}
		}
		
		// try to load from classpath
		
		if(( clazz = loadFromClasspath( name )) != null )
		{
			return clazz;
		}

		// next try the classloader stored in the thread context

		ClassLoader contextClassLoader = ClassLoaders.getContextClassLoader();

		if( contextClassLoader != null )
		{
			try
			{
				return contextClassLoader.loadClass( name );
			}
			catch( Exception exception )
			{
				// just fall through
			}
		}

		// its not in classpath, then try to load from parent

		if(( clazz = loadFromParent( name )) != null )
		{
			return clazz;
		}

		// finally try the system class loader
		return ClassLoader.getSystemClassLoader().loadClass( name );
	}

	protected Class findClass( String name )
	throws ClassNotFoundException
	{
		return loadClass( name );
	}

	//
	// load class from parent; a TrackingClassLoader parent only loads from
	// its own classpath.
	//

	private Class loadFromParent( String name )
	throws ClassNotFoundException
	{
		if( parent == null )
		{
			return null;
		}
		
		Class clazz = null;

		try
		{
			// For a tracking parent, only its classpath is searched. Its filters, context and
			// system fallbacks are skipped, so the search does not loop back through those steps.
			if( parent instanceof TrackingClassLoader )
			{
				clazz = ((TrackingClassLoader)parent).loadFromClasspath( name );

				if( clazz == null )
				{
					return null;
				}
			}
			else
			{
				clazz = parent.loadClass( name );
			}

			// add the parent to our thread context so that it will be recorded
			// as a classloader.

			if( clazz.getClassLoader() == parent )
			{
				storeClassLoader( parent );
			}

			return clazz;
		}
		catch( ClassNotFoundException exception )
		{
			// do nothing
		}

		return null;
	}

	protected synchronized Class loadFromClasspath( String name )
	{
		Class clazz = (Class)classCache.get( name );

		if( clazz != null )
		{
			return clazz;
		}

		// For example, "a.b.C" becomes "a/b/C.class".
		byte[] bytes = getResourceBytes( toClassFile( name ));

		if( bytes == null )
		{
			return null;
		}

		// actually define class from data

		clazz = defineClass( name.replace( '/', '.' ), bytes, 0, bytes.length );

		classCache.put( name, clazz );

		// record ourselves in the thread context
		
		storeClassLoader( this );

		return clazz;
	}
	
	/**
	 * Records the loader only when the thread Context already holds a "classloaders" Vector;
	 * duplicates are skipped.
	 */
	private final void storeClassLoader( ClassLoader loader )
	{
		Vector loaders = (Vector)Context.thread().getProperty( "classloaders" );

		if( loaders != null && !loaders.contains( loader ))
		{
			loaders.addElement( loader );
		}		
	}

	private static String toClassFile( String name )
	{
		return name.replace( '.','/' )+".class";
	}

	/**
	 * Returns an InputStream for reading the specified resource.
	 */
	 
	public InputStream getResourceAsStream( String name )
	{
		// try calling our own method
		
		byte[] bytes = getResourceBytes( name );

		// Search order: this loader's classpath, which also records archives and files, then the
		// parent, then the loader of this class or the system loader.
		if( bytes != null )
		{
			return new ByteArrayInputStream( bytes );
		}

		// resource could not be fetched, try the parent class loader

		if( parent != null )
		{
			InputStream in = parent.getResourceAsStream( name );

			if( in != null )
			{
				return in;
			}
		}

		// fall back to our loader
		
		ClassLoader loader = getClass().getClassLoader();

		if( loader == null )
		{
			loader = ClassLoader.getSystemClassLoader();
		}
		
		return loader.getResourceAsStream( name );
	}

	/**
	 * Returns the specified resource as a byte array.
	 */

	protected byte[] getResourceBytes( String name )
	{
		// The classpath is re-read on every call, so changes in the source take effect at once.
		// The first entry holding the resource wins.
		String[] paths = classPathSource.getClassPath();

		if( paths != null )
		{
			for( int i=0; i<paths.length; i++ )
			{
				byte[] bytes = null;
				
				if( isArchive( paths[ i ]))
				{
					bytes = loadFromArchive( name, paths[ i ] );
				}
				else
				{
					bytes = loadFromDirectory( name, paths[ i ] );
				}

				if( bytes != null )
				{
					return bytes;
				}
			}
		}

		if( Log.isLogging( CLASSLOADER_EVENT ))
		{
			Log.log( CLASSLOADER_EVENT, "unable to find resource "+ name );
		}
		
		return null;
	}

	private boolean isArchive( String path )
	{
		String lowerPath = path.toLowerCase();

		// The extension test ignores case; any other entry is treated as a directory.
		return lowerPath.endsWith( ".jar" ) || lowerPath.endsWith( ".ear" ) || lowerPath.endsWith( ".zip" ) || lowerPath.endsWith( ".war" );
	}

	private byte[] loadFromArchive( String name, String archive )
	{
		ZipFile file = null;
		
		try
		{
			file = new ZipFile( archive );

			ZipEntry entry = file.getEntry( name );
			
			if( entry == null )
			{	
				// try windows separator
				
				entry = file.getEntry( name.replace( '/','\\' ));
			}

			// Any failure, including an entry missing under both spellings, is caught below and
			// reported as null.
			byte[] result = Streams.readFully( file.getInputStream( entry ), (int)entry.getSize() );

			if( Log.isLogging( CLASSLOADER_EVENT ))
			{
				Log.log( CLASSLOADER_EVENT, "loaded resource "+ name +" from " + file.getName() );
			}
			
			// The archive is recorded only after a successful read.
			if( !ArrayUtil.contains( archive, archivesInUse ))
			{
				archivesInUse = (String[])ArrayUtil.addElement( archivesInUse, archive );
			}			

			return result;
		}
		catch( Exception exception )
		{
			return null;
		}
		finally
		{
			if( file != null )
			{
				try
				{
					file.close();
				}
				catch( IOException exception )
				{
					// if we cannot close it then just go with the flow
				}
			}
		}
	}

	private byte[] loadFromDirectory( String name, String classpath )
	{
		File file = new File( classpath, name );

		if( !file.exists() )
		{
			return null;
		}

		if( Log.isLogging( CLASSLOADER_EVENT ))
		{
			Log.log( CLASSLOADER_EVENT, "loaded resource "+ name +" from " + file.getAbsolutePath() );
		}
		
		// The path is recorded before reading, so a failed read still counts as used by usesFiles.
		fileCache.addElement( file.getAbsolutePath() );

		try
		{
			return Streams.readFully( file );
		}
		catch( IOException exception )
		{
		}
		
		return null;
	}
}
