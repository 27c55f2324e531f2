/*
 * Holds a static, ordered array of server launchers, filled when the class loads with the HTTP
 * launcher and, if its classes load, the JMS launcher. getLauncherFor returns the first launcher
 * whose canStart accepts a URL.
 */
package electric.application.launcher;

import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;

/**
 * Registry of the available server launchers.
 */
public class Launchers
{
	private static IServerLauncher[] launchers = new IServerLauncher[0];
	
	static 
	{
		initLaunchers();
	}
		
	public static void initLaunchers()
	{
		// add http launcher
		addLauncher( new HTTPLauncher() );
		
		// add jms launcher if available
		try
		{
			// Both classes must load, or any Throwable leaves the JMS launcher out.
			ClassLoaders.loadClass( "electric.server.jms.JMS" );
			ClassLoaders.loadClass( "javax.jms.JMSException" );
			addLauncher( new JMSLauncher() );
		}
		catch (Throwable exception)
		{
			// discard. JMS launcher not added.
		}


	}
	
	
	public static void addLauncher( IServerLauncher launcher )
	{
		launchers = (IServerLauncher[])ArrayUtil.addElement( launchers, launcher );
	}
	
	
	public static IServerLauncher getLauncherFor( String serverURL )
	{
		for (int i=0; i<launchers.length; i++)
		{
			if (launchers[i].canStart( serverURL ))
			{
				return launchers[i];
			}
		}
		
		// Null when no launcher accepts the URL.
		return null;
	}

	public static IServerLauncher[] getAllLaunchers()
	{
		return launchers;
	}
}
