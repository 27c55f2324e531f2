/*
 * Resolves classes by asking the parent loader first, then each supplied loader in array order,
 * returning the first class found and throwing ClassNotFoundException when all fail; each stage is
 * logged under the CLASSLOADER code.
 */
package electric.util.classloader;

import electric.util.log.Log;

public class AggregatingClassLoader extends ClassLoader
{
	private static final long CLASSLOADER_EVENT = Log.getCode( "CLASSLOADER" );

	ClassLoader[] classloaders = new ClassLoader[ 0 ];

	public AggregatingClassLoader( ClassLoader classloader, ClassLoader[] loaders )
	{
		super( classloader );
		classloaders = loaders;
	}

	public Class loadClass( String name )
	throws ClassNotFoundException
	{
		if( Log.isLogging( CLASSLOADER_EVENT ))
		{
			Log.log( CLASSLOADER_EVENT, "loading class "+ name );
		}
		
		ClassLoader parent = getParent();
		
		try
		{
			// Parent goes first, so a class the parent can load is never taken from the listed
			// loaders.
			return parent.loadClass( name );
		}
		catch( ClassNotFoundException fail )
		{
			// ignore, try next
		}
		
		
		if( Log.isLogging( CLASSLOADER_EVENT ))
		{
			Log.log( CLASSLOADER_EVENT, "parent class loader failed to load "+name );
		}
		
		// Array order sets priority; an empty array goes straight to the exception.
		for( int i=0; i<classloaders.length; i++ )
		{
			try
			{
				return classloaders[ i ].loadClass( name );
			}
			catch( ClassNotFoundException fail )
			{
				// ignore, try next
			}
		}
		
		if( Log.isLogging( CLASSLOADER_EVENT ))
		{
			Log.log( CLASSLOADER_EVENT, "none of the class loaders were able to load the class "+name );
		}

		// all failed
		throw new ClassNotFoundException( name );
	}
	
	/**
	 * Routes to loadClass so the same parent-then-list order applies.
	 */
	protected Class findClass( String name )
	throws ClassNotFoundException
	{
		return loadClass( name );
	}
}
