package electric.util.classloader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class wraps an IClassPathSource object so that it appears to implement
 * the needed interface even if the IClassPathSource is from a different 
 * ClassLoader. 
 */

public class ClassPathSourceWrapper
{
	private static final String PATH_SEPARATOR = System.getProperty( "path.separator" );

	private Object classpathSource;
	private Method getClassPath;

	/**
	 * Reflection lets a source whose interface was loaded by a different ClassLoader still be
	 * called.
	 */
	public ClassPathSourceWrapper( Object classpathSource )
	{
		this.classpathSource = classpathSource;
		
		cacheReflectiveAccess();
	}
	
	public String[] getClassPath()
	{
		// if there's no method or source at this point, we either couldn't find the
		// getClassPath method or an earlier invocation failed
		
		if( getClassPath == null || classpathSource == null )
		{
			return null;
		}
		
		try
		{
			// Calls getClassPath with no arguments.
			return (String[])getClassPath.invoke( classpathSource );
			
		}
		catch( InvocationTargetException exception )
		{
			// flag this class source as unusable
			
			classpathSource = null;
			
			return null;
		}
		catch( IllegalAccessException exception )
		{
			return null;
		}
	}
	
	public String getClassPathAsString()
	{
		// Joins entries with the platform path separator, so {"a.jar","lib"} becomes "a.jar:lib"
		// on Unix.
		String[] classpath = getClassPath();
		if( classpath == null )
		{
			return "";
		}
		StringBuffer path = new StringBuffer();
		
		boolean first = true;
		
		for( int i=0; i<classpath.length; i++ )
		{
			if( first )
			{
				first = false;
			}
			else
			{
				path.append( PATH_SEPARATOR );
			}
			
			path.append( classpath[ i ] );
		}

		return path.toString();
	}
	
	private void cacheReflectiveAccess()
	{
		try
		{
			// getMethod finds only public methods, including inherited ones.
			getClassPath = classpathSource.getClass().getMethod( "getClassPath" );
		}
		catch( NoSuchMethodException exception )
		{
			// we got passed an object which doesn't have this method
			
			classpathSource = null;
		}
	}
}
