/*
 * Command-line tool that enables one service path or servlet name in a local application or in a
 * remote one given by an http/https service root; main parses the arguments into static fields,
 * then enable binds to the deployment service and calls enable with the id.
 */
package electric.application.tools;

import electric.application.IApplication;
import electric.application.deployment.DeploymentException;
import electric.util.tool.ToolUtil;

public class Enable
{                  
  /**
   * Set by processArgs and read by enable; host stays null for a local application until enable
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
      enable();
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
    System.out.println( "usage: enable [-Dname=value]* {appname | url} {service-path | servlet-name}" );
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
    
    System.out.println( "enable app1 sample" );
    System.out.println( "  enable service with path /sample in local application app1" );
    System.out.println();
   
    System.out.println( "enable http://host:9000/app2/services finance/stock" );
    System.out.println( "  enable service wth path /finance/stock in remote application app2" );
  }
 

  private static void processArgs( String args[] )
  {
    // -D options before the application argument are applied by ToolUtil, which returns the index
    // of the first other argument; later -D options are handled in the loop below.
    int start = ToolUtil.setLeadingProperties( args );
    appName = args[start];
    if( appName.toLowerCase().startsWith( "http://" ) || appName.toLowerCase().startsWith( "https://" ) )
    {
      host = appName;
    }
    else
    {
      appName = Utils.setAppHomeFromAppName( appName );
    }

    for( int i=start+1; i < args.length; i++ )
    {
      // all non optional arguments
      String arg = args[i];
      if( arg.startsWith( "-" ) == false )
      {  
        // Every later plain argument overwrites deployableId, so the last one wins.
        deployableId = arg;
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
  }




  private static void enable()
  {                                     
    // determine the server URL of a local application
    if( host == null )
    {
      // Only a local application reaches here with host null; its name was already passed through
      // setAppHomeFromAppName in processArgs.
      host = Utils.getLocalApplicationServerURL( appName );
    }
    if( host == null )
    {
      // An unresolved URL ends the run without a message.
      return;
    }

    // check to see we have a service id
    if( deployableId == null )
    {
      // Thrown to main, which prints the trace and usage and exits with -1.
      throw new IllegalArgumentException( "missing service path or servlet name argument" );
    }

    // enable the service
    IApplication remoteApplication = Utils.bindToDeploymentService( host ); 
    if( remoteApplication == null )
    {
      // A null binding ends the run quietly.
      return;
    }
    
    try
    {
      remoteApplication.enable( deployableId );
    }
    catch( DeploymentException e )
    {
      // Failures reported by the server are printed and do not change the exit status.
      System.out.println( "deployment exception - " + e.toString() );
    }
  }
}
