/*
 * Locates application directories and wraps each one in an AppMonitor, starting it unless told not
 * to. startAllApplications lists the directories under a home directory and passes each canonical
 * path to startApplication. startApplication accepts a path as given or relative to the configured
 * application home. createAppAsService returns the IApplication stored in the "application"
 * context property, or a new AnonymousApp when that property is unset.
 */
package electric.application;

import electric.glue.config.GLUEConfig;
import electric.util.Context;
import electric.util.io.FileUtil;

import java.io.File;


public class AppLauncher
  {
  public static IApplication createAppAsService()
    {
    Object o = Context.application().getProperty("application");
    // Each call made while the property is unset builds a fresh AnonymousApp, which also replaces
    // AnonymousApp.application.
    return (o != null) ? (IApplication) o : new AnonymousApp();
    }


  public static AppMonitor startApplication( String appPath )
    throws Exception
    {
    return startApplication( appPath, true );
    }


  public static AppMonitor startApplication( String appPath, boolean start )
    throws Exception
    {
    File file = new File(appPath);
    if( !file.exists() )
      {
      //check relative to the application home
      file = new File(GLUEConfig.getApplicationHome(), appPath);
      if( !file.exists() )
        throw new IllegalArgumentException("unable to find application at " + file.getPath());
      }

    AppMonitor monitor = new AppMonitor(file);
    if( start )
      {
      // When start is false, the monitor comes back unstarted and the caller must call startApp()
      // itself.
      monitor.startApp();
      }

    return monitor;
    }


  public static AppMonitor[] startAllApplications( String homeDir )
    throws Exception
    {
    return startAllApplications( homeDir, true );
    }


  public static AppMonitor[] startAllApplications( String homeDir, boolean start )
    throws Exception
    {
    //get all the apps in the home directory
    File file = new File(homeDir);
    if( !file.exists() )
      throw new IllegalArgumentException("unable to find application home at " + file.getAbsolutePath());

    //get all directories under the home directory
    File files[] = FileUtil.listFiles(file, false, FileUtil.DIRECTORIES_ONLY);
    // One slot per subdirectory; an exception for any directory propagates, and the monitors built
    // before it are not returned.
    AppMonitor monitors[] = new AppMonitor[files.length];
    for( int i=0; i<files.length; i++ )
      {
      //load the application
      monitors[i] = startApplication(files[i].getCanonicalPath(), start);
      }

    return monitors;
    }
  }
