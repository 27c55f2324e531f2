/*
 * Starts applications from the command line. Each name is handed to AppLauncher; with -a, every
 * application under the configured application home is started instead. processArgs fills appNames
 * and runAllApps before runapp reads them.
 */
package electric.application.tools;

import electric.application.AppLauncher;
import electric.glue.config.GLUEConfig;
import electric.util.ArrayUtil;
import electric.util.tool.ToolUtil;

/**
 * RunApp is a command line utility that runs Electric applications
 */

public class RunApp 
{
	
	/**
	 * Grows by one element per bare argument through ArrayUtil.addElement, keeping command-line
	 * order.
	 */
	private static String[] appNames = new String[0];
	private static boolean runAllApps = false;
	
	public static void main( String[] args )
	{
		if ( args.length == 0 )
		{
			printUsage();
			return;
		}
		
		try
		{
			processArgs( args );
			runapp();
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
			
			printUsage();
			System.exit(-1);
		}
	}
	
	private static void printUsage()
	{
		System.out.println( "usage: runapp [-jaas policyfile] [-Dname=value]* {appname+ | -a}" );
		System.out.println( "" );
		System.out.println( "where:" );
		System.out.println( "  -jaas policyfile = turn on java2 security using the specified policy file" );
		System.out.println( "  -Dname=value     = set java system property" );
		System.out.println( "  appname          = name of the application to run" );
		System.out.println( "  -a               = run all applications under application home" );
		System.out.println( "" );
		System.out.println( "an application name can be specified as a relative or absolute path." );
		System.out.println( "by default, relative paths are resolved from the current directory." );
		System.out.println( "if you prefer that applications share a common home," );
		System.out.println( "set the environment variable ELECTRIC_APPHOME or the Java" );
		System.out.println( "system property electric.apphome to the application home directory." );
		System.out.println( "relative paths are then resolved relative to the application home." );
		System.out.println( "" );
		System.out.println( "examples:" );
		System.out.println( "" );
		System.out.println( "runapp app1" );
		System.out.println( "  run application called app1" );
		System.out.println( "" );
		System.out.println( "runapp C:\\foo\\bar\\app1" );
		System.out.println( "  run application rooted at specified path" );
		System.out.println( "" );
		System.out.println( "runapp -a" );
		System.out.println( "  run all applications in application home" );
	}
	
	private static void processArgs( String args[] ) throws Throwable
	{
		// A leading "-jaas policyfile" pair is only skipped here; a lone "-jaas" is not skipped
		// and fails as illegal argument "j".
		int start = 0;
		
		// skip the -jaas option and its policy file argument
		if ( ( args.length > 1 )&&( args[0].equals( "-jaas" )) )
			start = 2;
		
		for ( int i=start; i<args.length; i++ )
		{
			//
			//  if the argument does not begin with a dash (-) then it must be an
			//  application name
			//
			if ( !args[i].startsWith ( "-" ) )
				appNames = (String[]) ArrayUtil.addElement( appNames, args[i] );

			//
			//  if none of the above, then the argument has to start with a
			//  dash (-)
			//
			else 
			{
				if ( args[i].length() == 1 )
					throw new IllegalArgumentException( "a plain - is not a valid argument" );

				//
				//  ok, at this point, only valid prefixes are -D, -a
				//
				switch ( args[i].charAt(1) )
				{
					case 'D':
						ToolUtil.setProperty( args[i] );
						break;
						
					case 'a':
						// When -a is given, any application names are ignored by runapp.
						runAllApps = true;
						break;
						
					default:
						throw new IllegalArgumentException( "illegal argument " + args[i].charAt(1) );
				}
			}
		}
		
		return;
	}
	
	private static void runapp() throws Exception
	{
		// With neither names nor -a, for example only -D arguments, nothing is started and main
		// returns normally.
		if ( !runAllApps )
		{
			for ( int i=0; i<appNames.length; i++ )
				AppLauncher.startApplication( appNames[i] );
		}
		else
		{
			String appHome = GLUEConfig.getApplicationHome();
			
			AppLauncher.startAllApplications( appHome );
		}
	}

}
