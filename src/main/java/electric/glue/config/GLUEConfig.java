package electric.glue.config;

import java.io.File;

import electric.util.Context;

/**
 * Static settings of the platform as a whole: whether it runs as a server, and where the
 * applications live.
 */
public final class GLUEConfig
{
	/**
	 * False until runAsServer is called.
	 */
	private static boolean server;

	private GLUEConfig()
	{
	}

	public static void runAsServer( boolean runAsServer )
	{
		server = runAsServer;
	}

	public static boolean isServer()
	{
		return server;
	}

	/**
	 * Returns the application home from the property electric.apphome (application context first,
	 * then the system), ending with a separator unless it is empty, or null when it is not set.
	 */
	public static String getApplicationHome()
	{
		// The application context's property takes precedence over the system property.
		String home = Context.application().getStringProperty( "electric.apphome" );

		if( home == null )
			home = Context.getSystemProperty( "electric.apphome" );

		// An empty value is returned as is, without a separator. For example, "/opt/apps" becomes
		// "/opt/apps/" on a system whose separator is "/".
		if( home != null && home.length() > 0 && !home.endsWith( File.separator ) )
			home += File.separator;

		return home;
	}
}
