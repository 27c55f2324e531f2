/*
 * Command-line tool that disables one service path or servlet name in a local application, or in a
 * remote one given by an http/https service root. main runs processArgs, which fills the static
 * fields, and then disable. disable resolves a server URL for a local application, binds to its
 * deployment service and calls disable with the id.
 */
package electric.application.tools;

import electric.application.IApplication;
import electric.application.deployment.DeploymentException;
import electric.util.tool.ToolUtil;

public class Disable
{                  
  /**
   * Set by processArgs and read by disable; host stays null for a local application until disable
   * resolves it.
   */
  private static String appName;
  private static String deployableId;
  private static String host;


  public static void main( String args[] )
  {
    if( args.length == 0 ) 
    {
      printUsage();
      return;
    }

    try
    { 
      processArgs( args );
      disable(); 
    }
    catch( Throwable e )
    {
      e.printStackTrace();
      printUsage();
      System.exit( -1 );
    }
  }
  

  private static void printUsage()
  {    
    System.out.println( "usage: disable [-Dname=value]* {appname | url} {service-path | servlet-name}" );
    System.out.println();
    
    System.out.println( "where:" );
    System.out.println( "  -Dname=value = set java system property" );
    System.out.println( "  appname      = local application name" );
    System.out.println( "  url          = remote application service root" );
    System.out.println( "  service-path = registry path of service to enable" );
    System.out.println( "  servlet-name = name of servlet (from web.xml) to enable" );
    
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    
    System.out.println( "disable app1 sample" );
    System.out.println( "  disable service with path /sample in local application app1" );
    System.out.println();
    
    System.out.println( "disable http://host:9000/app2/services finance/stock" );
    System.out.println( "  disable service with path /finance/stock in remote application app2" );
  }
 

  private static void processArgs( String args[] )
  { 
    // Every argument goes through this loop, so -D options are accepted at any position.
    for( int i=0; i < args.length; i++ )
    {
      // all non optional arguments
      String arg = args[i];
      if( arg.startsWith( "-" ) == false )
      {  
        // The first plain argument is the application; each later one overwrites deployableId, so
        // the last one wins.
        if( appName == null )
        {
          appName = arg;
        }
        else
        {
          deployableId = arg;
        }
      }

      // an optional argument 
      else
      {
        if( args[i].length() == 1 )
        {
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        }
          
        switch( args[i].charAt( 1 ) )
        {
          case 'D':
            ToolUtil.setProperty( args[i] );
            break;

          default:
            throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ) );
        }
      }
    }

    // A URL scheme makes the first plain argument the host directly. Otherwise it names a local
    // application whose server URL is resolved later.
    if( appName.toLowerCase().startsWith( "http://" ) || appName.toLowerCase().startsWith( "https://" ) )
    {
      // Reached only when a plain argument set appName; with only -D arguments the check above
      // throws, and main prints usage and exits with -1.
      host = appName;
    }
    else
    {
      appName = Utils.setAppHomeFromAppName( appName );
    }
  }




  private static void disable()
  {                                     
    // determine the server URL of a local application
    if( host == null )
    {
      // host is still null here only for a local application.
      host = Utils.getLocalApplicationServerURL( appName );
    }
    if( host == null )
    {
      // If no local server URL could be resolved, the tool returns without a message.
      return;
    }

    // check to see we have a service id
    if( deployableId == null )
    {
      // Checked only after the host is known, so a local application whose URL cannot be resolved
      // returns before a missing id is reported; the exception reaches main, which prints usage
      // and exits with -1.
      throw new IllegalArgumentException( "missing service path or servlet name argument" );
    }

    // disable the service
    IApplication remoteApplication = Utils.bindToDeploymentService( host ); 
    if( remoteApplication == null )
    {
      // A null binding ends the run quietly.
      return;
    }
     
    try
    {
      remoteApplication.disable( deployableId );
    }
    catch( DeploymentException e )
    {
      // A refused disable is printed, and main still exits normally.
      System.out.println( "deployment exception - " + e.toString() );
    }
  }
}
