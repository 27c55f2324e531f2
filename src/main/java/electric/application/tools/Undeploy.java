/*
 * Removes a service descriptor or a jar/zip file from an application. The target is either a local
 * application name or an http(s) URL. processArgs sets bits for the target kind and the item kind,
 * and undeploy maps the combined mask to one of four operations. Local operations first read the
 * server URL from the application's config.xml and then follow the same path as remote ones. That
 * path binds to the application's deployment service and asks it to remove the item.
 */
package electric.application.tools;

import electric.application.IApplication;
import electric.application.deployment.DeploymentException;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.tool.ToolUtil;

import java.util.Hashtable;

/**
 * this gets executed from the command line and undeploys application 
 * parts
 */
public class Undeploy
{
        
        // arguments bits
        private static final int REMOTEAPPBIT = 1<<1;
	private static final int LOCALAPPBIT = 1<<2;    
	private static final int SERVICEBIT = 1<<3;    
	private static final int JARFILEBIT = 1<<4;    

        // possible actions
        private static final int NOACTION = 1;
        private static final int UNDEPLOYLOCALAPP = 2;
        private static final int UNDEPLOYREMOTEAPP = 3;
	private static final int UNDEPLOYLOCALSERVICE = 4;    
	private static final int UNDEPLOYREMOTESERVICE = 5;    
	private static final int UNDEPLOYREMOTEJAR = 6;    
	private static final int UNDEPLOYLOCALJAR = 7;    
        /**
         * Only exact bit combinations listed by initDecisionMap select an action; a mask holding
         * both SERVICEBIT and JARFILEBIT, for example, has no entry.
         */
        private static Hashtable decisionMap = null;
	private static String host = null;
	private static String appName = null;
	private static String servicePath = null;
	private static String jarFile = null;
        private static boolean fullDestroy = false;
        private static int decisionMask = 0;

    public static void main( String args[] )
    {
        if ( args.length == 0 )
        {
            printUsage();
            return;
        }

        try
        {
            processArgs( args );
            // Runs only after parsing succeeds, so a bad command line fails before the product
            // starts.
            Product.startup();
            undeploy();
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
        System.out.println("usage: undeploy [-Dname=value]* {appname | url} { service-path | file.jar | file.zip }" );
        System.out.println( "" );
        System.out.println( "where:" );
        System.out.println( "  -Dname=value = set java system property" );
        System.out.println( "  appname      = local application name" );
        System.out.println( "  url          = undeploy jar file");
        System.out.println( "  file.zip     = undeploy zip file");
        System.out.println( "  file.jar     = remote application service root");
        System.out.println( "  service-path = path of service to undeploy" );
        System.out.println( "" );
        System.out.println( "examples:" );
        System.out.println( "" );
        System.out.println( "undeploy app1 sample" );
        System.out.println( "  delete app1\\WEB-INF\\services\\sample.xml" );
        System.out.println( "" );
        System.out.println( "undeploy http://host:9000/app1/services foo/bar" );
        System.out.println( "  delete WEB-INF\\services\\foo\\bar.xml in remote application" );
    }

    private static void processArgs( String args[] )
    {
        initDecisionMap();

         //
         //  get application String name
         //
        int first = ToolUtil.setLeadingProperties( args );
        // The first argument after the leading -D properties is always taken as the target.
        appName = args[first];
        if ( appName.toLowerCase().startsWith("http://") || appName.toLowerCase().startsWith("https://") )
        {
            host = appName;
            decisionMask |= REMOTEAPPBIT;
        }
        else
            decisionMask |= LOCALAPPBIT;
        // An existing directory such as /srv/apps/app1 sets electric.apphome to /srv/apps and
        // leaves "app1"; a URL names no existing path and comes back unchanged.
        appName = Utils.setAppHomeFromAppName( appName );     

        //
        //  process the rest of the list of command-line arguments
        //
        for ( int i=first+1; i<args.length; i++ )
        {
             //
             //  if the argument does not begin with a dash (-) we check for suffix to 
            // determine whether this is a file to be undeployed or a service path
             //
            if ( !args[i].startsWith ( "-" ) )
            {
                // The suffix starts at the last dot, so "lib/foo.JAR" gives ".JAR" and counts as a
                // jar, while "a.b/svc" gives ".b/svc" and is taken as a service path.
                String suffix = (args[i].lastIndexOf(".") >-1 ? args[i].substring( args[i].lastIndexOf(".")) : null);
                if ((suffix != null) &&
                   (suffix.equalsIgnoreCase (".jar") || suffix.equalsIgnoreCase (".zip")))
                {
                    jarFile = args[i];
                    decisionMask |= JARFILEBIT;
                }
                else
                {
                    // A later item of the same kind overwrites an earlier one, since the bit is
                    // already set.
                    servicePath = args[i];
                    decisionMask |= SERVICEBIT;
                }
            }

             //
             //  if none of the above, then the argument has to start with a
             //  dash (-)
             //
            else 
            {
                if ( args[i].length() == 1 )
                    throw new IllegalArgumentException( "a plain - is not a valid argument" );

                 //
                 //  ok, at this point, only valid prefix is -D
                 //
                switch ( args[i].charAt(1) )
                {
                    case 'D':
                        ToolUtil.setProperty( args[i] );
                        break;

                    default:
                        throw new IllegalArgumentException("illegal argument " + args[i].charAt(1) );
                }
            }
        }
    }

    private static void undeploy()
    {
        // Example: "undeploy app1 sample" gives LOCALAPPBIT | SERVICEBIT, which maps to
        // UNDEPLOYLOCALSERVICE.
        Integer action = (Integer) decisionMap.get( new Integer(decisionMask) );
        if ( action == null )
            throw new IllegalArgumentException( "illegal combination of arguments" );

        Log.startLogging( "DEPLOYMENT" );
        switch ( action.intValue() )
        {            
		// Only four actions have a case; a mask with just the target bit maps to UNDEPLOYLOCALAPP
		// or UNDEPLOYREMOTEAPP and reaches the default branch.
		case UNDEPLOYLOCALSERVICE:
                undeployLocalService( appName, servicePath );
                break;

		case UNDEPLOYREMOTESERVICE:
		undeployRemoteService( servicePath, host );
		break;

		case UNDEPLOYLOCALJAR:
		undeployLocalJar( appName, jarFile );
		break;

		case UNDEPLOYREMOTEJAR:
		undeployRemoteJar( host, jarFile );
		break;

            default:
                throw new IllegalArgumentException( "unsupported combination of arguments" );
        }
    }

    private static void initDecisionMap()
    {
        decisionMap = new Hashtable();
        // The target bit alone and each target bit combined with one item bit each get an entry.
        decisionMap.put( new Integer(LOCALAPPBIT), new Integer(UNDEPLOYLOCALAPP) );
	decisionMap.put( new Integer(LOCALAPPBIT | SERVICEBIT), new Integer(UNDEPLOYLOCALSERVICE) );
	decisionMap.put( new Integer(LOCALAPPBIT | JARFILEBIT), new Integer(UNDEPLOYLOCALJAR) );
        decisionMap.put( new Integer(REMOTEAPPBIT), new Integer(UNDEPLOYREMOTEAPP) );
	decisionMap.put( new Integer(REMOTEAPPBIT | SERVICEBIT), new Integer(UNDEPLOYREMOTESERVICE) );
	decisionMap.put( new Integer(REMOTEAPPBIT | JARFILEBIT), new Integer(UNDEPLOYREMOTEJAR) );
    }

    /**
     *    undeploys a service within an application in the local machine
     */
	
    private static void undeployLocalService( String appName, String servicePath )
    {
        // The URL comes from the httpSoapServer url in the application's config.xml; when it
        // cannot be found, null is passed and the call below returns without action.
        undeployRemoteService( servicePath, Utils.getLocalApplicationServerURL( appName ) );
    }
    /**
     *    undeploys a  service within an application on the remote server
     */
    private static void undeployRemoteService( String servicePath, String hostName )
    {
        // A null URL or a failed bind ends the call quietly, because Utils has already printed the
        // reason.
        if (hostName == null)
            return;
        IApplication application = Utils.bindToDeploymentService( hostName);
        if (application == null)
            return;

        try 
        {
            // A false result and a DeploymentException are both reported on the console without
            // ending the program.
            if (!application.removeService( servicePath))
                System.out.println("unable to delete service descriptor file. check server log for errors");
        }
        catch (DeploymentException de)
        {
            System.out.println("exception while undeploying service - " + de.toString());
        }
    }

    private static void undeployLocalJar( String appName, String jarFile )
    {
        // The jar is removed through the same deployment service as a remote application, reached
        // at the URL from config.xml.
        undeployRemoteJar( Utils.getLocalApplicationServerURL( appName ), jarFile );
    }

    /**
     * removes a jar file from the application on the given server
     */
	private static void undeployRemoteJar( String host, String jarFile )
    {
        IApplication application = Utils.bindToDeploymentService( host);

        try
        {
            // A false result is reported as a possibly locked file; the removal itself is done by
            // the server side.
            if (application.removeJar( jarFile))
                System.out.println("jar file has been removed from the application");
            else
                System.out.println("unable to remove the jar file from the application. the file might be locked by a running process");
        }
        catch (DeploymentException de)
        {
            System.out.println("exception while removing jar file - " + de.toString());
        }
    }
}
