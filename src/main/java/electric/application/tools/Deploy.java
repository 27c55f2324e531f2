/*
 * Command-line tool that installs a jar or zip, a service backed by a Java class, or an XML
 * service descriptor into a local application or into one reached by an http/https service root.
 * main runs processArgs and then deploy. processArgs fills the static fields and ORs flag bits
 * into decisionMask, and deploy looks that mask up in decisionMap to pick one install action. Each
 * local action resolves the application's server URL and then takes the same path as the remote
 * one: bind to the deployment service, build a MIMEData or ServiceDescriptor, and call addJar or
 * addService.
 */
package electric.application.tools;

import electric.application.IApplication;
import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.util.Strings;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.tool.ToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class Deploy
{  

  /**
   * Input flags ORed into decisionMask: where the application is (host, remote, local) and what is
   * being deployed (class, archive, descriptor).
   */
  private static final int HOSTBIT = 0x01;
  private static final int REMOTEAPPBIT = 0x02;
  private static final int LOCALAPPBIT = 0x04;
  private static final int SERVICEINFOBIT = 0x08;
  private static final int JARFILEBIT = 0x10;
  private static final int SERVICEDESCFILEBIT = 0x20;
   
  /**
   * Action codes stored as values in decisionMap and dispatched on in deploy; NOACTION is never
   * stored as a value but shares the number 1 with HOSTBIT, so it is used inside keys.
   */
  private static final int NOACTION = 1;
  private static final int INSTALLJARLOCAL  = 4;
  private static final int INSTALLJARREMOTE = 5;
  private static final int INSTALLSERVICELOCAL  = 6;
  private static final int INSTALLSERVICEREMOTE = 7;
  private static final int INSTALLDESCRIPTORLOCAL = 8;
  private static final int INSTALLDESCRIPTORREMOTE = 9;
 
  /**
   * Maps an Integer mask of input flags to an Integer action code; filled by initDecisionMap at
   * the start of processArgs.
   */
  private static Hashtable decisionMap;
    
  /**
   * Parsed command-line state written by processArgs and read by deploy, so processArgs must run
   * first; decisionMask starts at 0 and is only ever ORed, never reset.
   */
  private static String host = null;
  private static String appName = null;
  private static String className = null;
  private static String publishPath = null;
  private static String jarFile = null;
  private static String serviceDescriptorPath = null;
  private static int decisionMask = 0;
   
   
  public static void main(String args[])
  {
    if( args.length == 0 )
    {
      printUsage();
      return;
    }

    // Exceptions caught inside the install methods are printed there and never reach this handler,
    // so only argument errors and other uncaught failures end with usage text and exit code -1.
    try
    {        
      processArgs( args );
      deploy();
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
    System.out.println( "usage: deploy [-Dname=value]* {appname | url} {file.jar | file.zip | className [-p path] | descriptor.xml [-p path]}" );
    System.out.println();
    
    System.out.println( "where:" );
    System.out.println( "  -Dname=value   = set java system property" );
    System.out.println( "  appname        = local application name" );
    System.out.println( "  url            = remote application service root" );
    System.out.println( "  file.jar       = deploy jar file" );
    System.out.println( "  file.zip       = deploy zip file" );
    System.out.println( "  classname      = deploy service with specified java class" );
    System.out.println( "  -p path        = deploy with specified path" );
    System.out.println( "  descriptor.xml = deploy specified service descriptor" );
    
    System.out.println();
    System.out.println( "examples:" );
    System.out.println();
    
    System.out.println( "deploy app1 mypackage.MyClass" );
    System.out.println( "  create app1\\WEB-INF\\services\\MyClass.xml that uses mypackage.MyClass" );
    System.out.println();
    
    System.out.println( "deploy app1 mypackage.MyClass -p foo/bar" );
    System.out.println( "  create app1\\WEB-INF\\services\\foo\bar.xml that uses mypackage.MyClass" );
    System.out.println();
    
    System.out.println( "deploy app1 file.jar" );
    System.out.println( "  copy file.jar into app1\\WEB-INF\\lib" );
    System.out.println();
    
    System.out.println( "deploy app1 myservice.xml" );
    System.out.println( "  copy descriptor file into app1\\WEB-INF\\services" );
    System.out.println();
    
    System.out.println( "deploy http://host:9000/app1/services myservice.xml" );
    System.out.println( "  copy descriptor file into WEB-INF\\services in remote application" );
  }

   

  private static void processArgs( String args[] )
  {    
    int i;
   
    initDecisionMap();

    // first argument after any -D properties is app name or service root (required)
    int first = ToolUtil.setLeadingProperties( args );
    appName = args[first];
    if( appName.toLowerCase().startsWith( "http://" ) || appName.toLowerCase().startsWith( "https://" ) )
    {
      host = appName;
      decisionMask |= REMOTEAPPBIT;
      decisionMask |= HOSTBIT;
    }
    else
    {
      decisionMask |= LOCALAPPBIT;
    }
          
    // appName is replaced by what Utils.setAppHomeFromAppName returns, after host has already kept
    // the original URL.
    appName = Utils.setAppHomeFromAppName( appName );
      
    // look for other arguments
    for( int j=first+1; j < args.length; j++ )
    {
      // all non optional arguments
      String arg = args[j]; 
      if( arg.startsWith( "-" ) == false ) 
      {
        // is it a serviceDescriptorFile or a className ?
        String extension = ( arg.lastIndexOf( "." ) > -1 ) ? arg.substring( arg.lastIndexOf( "." ) ) : null;
        // extension keeps its leading dot, e.g. ".xml"; an argument with no dot gets null and
        // falls through to the class-name branch.
        if( ( extension != null ) && ( extension.equalsIgnoreCase( ".xml" ) ) )
        {
           // found a service descriptor file
          serviceDescriptorPath = arg;
          // Both separator styles are mapped to the platform separator; replace swaps one char for
          // one char, so the dot index taken from arg below still lines up with this string.
          serviceDescriptorPath = arg.replace( '/', File.separatorChar );
          serviceDescriptorPath = serviceDescriptorPath.replace( '\\', File.separatorChar );

          // derive the publish path from the file name
          int lastIndexOf = serviceDescriptorPath.lastIndexOf( File.separatorChar );
          int start = ( lastIndexOf == -1 ) ? 0 : lastIndexOf + 1;
          int end   = arg.lastIndexOf( "." );

          // Publish path is the file name without directory or extension: for conf/stock.xml,
          // start is 5 and end is 10, giving "stock".
          publishPath = serviceDescriptorPath.substring( start, end );
          decisionMask |= SERVICEDESCFILEBIT;
        }

        else if( ( extension != null ) && ( extension.equalsIgnoreCase( ".jar" ) || extension.equalsIgnoreCase( ".zip" ) ) )
        { 
          // found a jar or zip file
          jarFile = arg;
          // A later argument of the same kind replaces the earlier value; mixing kinds sets two
          // payload bits, which gives a mask with no entry in decisionMap.
          decisionMask |= JARFILEBIT;
        }
        else
        {
          // leave the argument as a class name
          className = args[j];
          // Publish path is the text after the last dot, so mypackage.MyClass publishes as
          // MyClass, and a name without dots is used whole; this and the descriptor branch
          // overwrite any earlier -p value, so -p must come after the class or descriptor.
          publishPath = ( extension == null ) ? args[j] : extension.substring( 1 );
          decisionMask |= SERVICEINFOBIT;
        }
      }

      // an optional argument 
      else
      {
        if( args[j].length() == 1 )
        {
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        }
          
        switch( args[j].charAt( 1 ) )
        {
          case 'D':
            ToolUtil.setProperty( args[j] );
            break;

          case 'p':
            // j is advanced past the value so the loop does not read it again as a plain argument;
            // Strings.getString takes the value at index i.
            i = ++j;
            publishPath = Strings.getString( "p", args, i );
            break;

          default:
            // Any option other than -D and -p aborts parsing.
            throw new IllegalArgumentException( "illegal argument " + args[j].charAt( 1 ) );
        }
      }
    }
  }


  private static void deploy()
  {
    // A missing entry means the flags form no supported combination; for example, giving no
    // archive, class or descriptor leaves only 0x04 or 0x03, which are not keys.
    Integer integer = (Integer) decisionMap.get( new Integer( decisionMask ) );
    if( integer == null )  
    {
      throw new IllegalArgumentException( "illegal combination of arguments" );
    }
      
    // Logging starts only once the combination has been accepted.
    Log.startLogging( "DEPLOYMENT" );

    switch( integer.intValue()  )
    {
      case INSTALLJARLOCAL:
        installJarLocally( appName, jarFile );
        break;

      case INSTALLJARREMOTE:
        installJarRemotely( host, appName, jarFile );
        break;

      case INSTALLSERVICELOCAL:
        installServiceLocally( appName, className, publishPath );
        break;

      case INSTALLSERVICEREMOTE:
        installServiceRemotely( host, appName, className, publishPath );
        break;

      case INSTALLDESCRIPTORLOCAL:
        installDescriptorLocally( appName, serviceDescriptorPath, publishPath );
        break;

      case INSTALLDESCRIPTORREMOTE:
        installDescriptorRemotely( host, appName, serviceDescriptorPath, publishPath );
        break;

      // Every value in decisionMap has a case above, so this is reached only if the map gains an
      // action code without one.
      default:
        throw new IllegalArgumentException( "unsupported combination of arguments" );
    }
  }


  private static void initDecisionMap()
  {
    // Keys as numbers: local jar 0x14, remote jar 0x13, local class 0x0C, remote class 0x0B,
    // remote descriptor 0x23, local descriptor 0x24. Because NOACTION equals HOSTBIT, every remote
    // key matches the mask a URL first argument produces, which always holds both HOSTBIT and
    // REMOTEAPPBIT.
    decisionMap = new Hashtable();

    decisionMap.put( new Integer( LOCALAPPBIT     | JARFILEBIT ),                           new Integer( INSTALLJARLOCAL ) );
    decisionMap.put( new Integer( NOACTION        | REMOTEAPPBIT  | JARFILEBIT ),          new Integer( INSTALLJARREMOTE ) );
    decisionMap.put( new Integer( LOCALAPPBIT     | SERVICEINFOBIT ),                       new Integer( INSTALLSERVICELOCAL ) );
    decisionMap.put( new Integer( NOACTION        | REMOTEAPPBIT  | SERVICEINFOBIT ),     new Integer( INSTALLSERVICEREMOTE ) );
    decisionMap.put( new Integer( HOSTBIT         | REMOTEAPPBIT  | SERVICEDESCFILEBIT ), new Integer( INSTALLDESCRIPTORREMOTE ));
    decisionMap.put( new Integer( LOCALAPPBIT     | SERVICEDESCFILEBIT ),                   new Integer( INSTALLDESCRIPTORLOCAL ));
  }
   
  
  private static void installDescriptorLocally( String appName, String path, String publishPath )
  {
    // A local install is a remote install against the server URL that
    // Utils.getLocalApplicationServerURL resolves for the application.
    installDescriptorRemotely( Utils.getLocalApplicationServerURL( appName ), appName, path, publishPath );
  }


  private static void installDescriptorRemotely( String host, String appName, String path, String publishPath )
  {
    // bind to the deployment service
    IApplication application = Utils.bindToDeploymentService( host ); 
    installDescriptor( application, appName, path, publishPath );    
  }
  

  private static void installDescriptor( IApplication remoteApplication, String appName, String path, String publishPath )
  {
    // If binding produced no application, nothing is installed and no message is printed here.
    if( remoteApplication == null )
    {
      return;
    }

    // now install the service descriptor
    File descriptorFile = new File( path );
    MIMEData data = null;

    try
    { 
      data = new MIMEData( descriptorFile );
    }
    catch( FileNotFoundException f )
    {
      System.out.println( "service descriptor file cannot be found. path - " + path );
      return;
    }

    try
    { 
      // The descriptor is sent under publishPath, which is the file name without extension unless
      // a -p option follows it.
      remoteApplication.addService( publishPath, data );
    }
    catch( DeploymentException e )
    {
      System.out.println( "deployment exception - " + e.getMessage() );
      return; 
    }

    // A dispose failure is only reported; the descriptor has already been added by then.
    try
    { 
      data.dispose();
    }
    catch( IOException e )
    {
      System.out.println( "unable to dispose service descriptor's temporary resources" );
    }
  }


  private static void installJarLocally( String appName, String jarFile )
  {
    installJarRemotely( Utils.getLocalApplicationServerURL( appName ), appName, jarFile );
  }


  private static void installJarRemotely( String host, String appName, String jarFile )
  {
    // bind to the deployment service
    IApplication remoteApplication = Utils.bindToDeploymentService( host ); 
    installJar( remoteApplication, appName, jarFile );
  }
  

  private static void installJar( IApplication remoteApplication, String appName, String jarFile )
  {
    if( remoteApplication == null )
    {
      return;
    }

    File file = new File( jarFile );

    try
    {
      MIMEData data = new MIMEData( file );
      // Only the file's base name is sent, so /tmp/build/lib.jar is added as lib.jar.
      remoteApplication.addJar( file.getName(), data );
    }
    catch( FileNotFoundException f )
    {
      System.out.println( "jar file cannot be found at " + jarFile );
    }
    catch( DeploymentException e )
    {
      System.out.println( "unable to deploy jar file due to exception " + e.toString() );
    }
  }

  
  private static void installServiceLocally( String appName, String className, String publishPath )
  {
    // Resolves the URL from the static Deploy.appName, which holds the same value as the appName
    // argument deploy passes in.
    installServiceRemotely( Utils.getLocalApplicationServerURL( Deploy.appName ), appName, className, publishPath );
  }


  private static void installServiceRemotely( String host, String appName, String className, String publishPath )
  { 
    // bind to the deployment service
    IApplication remoteApplication = Utils.bindToDeploymentService( host ); 
    installService( remoteApplication, appName, className, publishPath );
  }


  private static void installService( IApplication remoteApplication, String appName, String className, String publishPath ) 
  { 
    if( remoteApplication == null )
    {
      return;
    }

    // now deploy the service
    try
    {
      // The descriptor carries only the class name, with the other three constructor arguments
      // null, and publish is set to true before it is added under publishPath.
      ServiceDescriptor info = new ServiceDescriptor( className, null, null, null );
      info.publish = true;
      remoteApplication.addService( publishPath, info );
    } 
    catch( Exception e ) 
    {
      // Any exception, not just deployment errors, is reported here and swallowed, so main still
      // exits normally.
      System.out.println( "exception while deploying service - " + e.getMessage() );
    }
  }
}
