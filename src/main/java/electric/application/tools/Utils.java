package electric.application.tools;

import electric.application.IApplication;
import electric.glue.config.GLUEConfig;
import electric.registry.Registry;
import electric.util.Context;
import electric.util.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.File;

/**
 * Helpers shared by the command line tools for finding applications and binding to their
 * deployment service.
 */
public class Utils
{

    /**
    *   if an existing absolute or relative path has been specified, sets the application home
    *   to the parent of the specified path and returns the filename only
    */
    public static String setAppHomeFromAppName( String applicationPath )
    {
        String applicationName = applicationPath;
        File applicationDirectory = new File( applicationName );
        if ( applicationDirectory.exists() )
        {
            if ( !applicationDirectory.isDirectory() )
                throw new IllegalArgumentException( "application path must point to a directory" );

            // getParent() is null for a bare name such as "app1", so the home falls back to the
            // current working directory.
            String parent = applicationDirectory.getParent();
            applicationName = applicationDirectory.getName();

            // there is no parent if application path refers to the current directory
            // when setting the application home use the current working directory
            String dir = (parent == null ? System.getProperty( "user.dir" ) : parent );

            // set both the system property and the application context property
            System.getProperties().setProperty( "electric.apphome", dir);
            // Set in both places so readers of the system property and of the application context
            // see the same home.
            Context.application().setProperty( "electric.apphome", dir );
        }
        return applicationName;
    }

    //  obtains the remote deployment service interface of the application at the given URL
    public static IApplication bindToDeploymentService( String hostName )
    {
        try
        {
            return (IApplication) Registry.bind( Strings.splice ( hostName, "system/application.wsdl" ), ( iApplicationClass == null ? iApplicationClass = classForName( "electric.application.IApplication" ) : iApplicationClass ) );
        }
        catch ( Exception ee ) 
        {
            ee.printStackTrace();
            System.out.println( "unable to bind to the deployment service at " + hostName );
        }
        catch ( NoClassDefFoundError e )
        {
            System.out.println( "unable to bind. make sure glue platform jar files are in the classpath" );
        }
        // Every failure returns null, so callers must check before using the result.
        return null;
    }

    //  returns the URL of the server on the local machine
    public static String getLocalApplicationServerURL( String appName )
    {
        // A path that exists is used as it is; otherwise the name is looked up under the
        // application home.
        File appHome = new File(appName);
        if ( !appHome.exists() )
        {
            appHome = new File( GLUEConfig.getApplicationHome(), appName);
        }

        if ( !appHome.exists() )
        {
            System.out.println( "unable to find application directory at " + appHome.getAbsolutePath() );
            return null;
        }

        File configFile = new File( appHome, "WEB-INF" + File.separator + "config.xml" );

        if ( !configFile.exists() )
        {
            System.out.println( "unable to find config.xml at " + configFile.getAbsolutePath() );
            return null;
        }
    
        Document document = null;
        try
        {
            document = new Document( configFile );
        }
        catch ( ParseException pe )
        {
            System.out.println( "unable to parse application congiration file. cannot determine local server URL" );
            return null;
        }

        Element defaultServer = document.getRoot().getElement( "httpSoapServer" );
        if ( defaultServer == null )
        {
            System.out.println( "cannot determine local server URL. httpSoapServer element is missing in the configuration file" );
            return null;
        }
    
        // The local server URL is the url text of the httpSoapServer element, with surrounding
        // whitespace trimmed.
        return defaultServer.getTrimTextString( "url");
    }



    static Class iApplicationClass;
    static Class classForName( String classname )
    {
        try 
        {
            return Class.forName( classname );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
