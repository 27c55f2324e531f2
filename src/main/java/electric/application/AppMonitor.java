package electric.application;

import electric.application.classpath.ClassPathMonitor;
import electric.application.classpath.IClassPathEventListener;
import electric.util.classloader.IClassFilter;
import electric.util.classloader.TrackingClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;


/**
 * Loads Application through its own TrackingClassLoader so application classes can be dropped and
 * reloaded when WEB-INF/classes or WEB-INF/lib change.
 */
public class AppMonitor implements IClassPathEventListener
  {
  private ClassPathMonitor classPathMonitor;
  private TrackingClassLoader classLoader;
  private String appPath;
  private Object application;
  private boolean isStarted = false;



	/*-- Constructors --------------------------------------------------*/

    AppMonitor( File appPathFile )
      throws IOException
      {
      this.appPath = appPathFile.getCanonicalPath();
      // The WEB-INF paths below are built by appending to appPath, so it must end with a
      // separator.
      if( !appPath.endsWith(File.separator) )
        appPath += File.separator;

      String classesPath = new StringBuffer().append(appPath).append("WEB-INF").append(File.separator).append("classes").toString();
      String libPath = new StringBuffer().append(appPath).append("WEB-INF").append(File.separator).append("lib").toString();

      //set up the class monitor
      classPathMonitor = new ClassPathMonitor(this);
      classPathMonitor.addToClassPath(classesPath);

      //ignore the classes directory as this is in the classLoader
      classPathMonitor.addToIgnoreList(classesPath);
      classPathMonitor.monitorPath(classesPath, true, new String[]{""});

      //hook up the lib directory
      classPathMonitor.monitorPath(libPath, true, new String[]{".jar", ".zip", ".war", ".ear"});
      }


	/*-- Public Methods -----------------------------------------------*/


  private void createApp()
    throws Exception
    {
    // Set before anything can fail, so a later classesAdded retries startApp even if this creation
    // threw.
    isStarted = true;
    //create the instance of the application
    IClassFilter filters[] = new IClassFilter[]{};
    classLoader =  new TrackingClassLoader(classPathMonitor, filters);

    //load the application class through the tracking classLoader
    //and create it using reflection
    Class appClass = classLoader.loadClass("electric.application.Application");

    Class paramTypes[] = new Class[]{String.class};
    Constructor ctor = appClass.getConstructor(paramTypes);
    application = ctor.newInstance(new Object[]{appPath});

    //mark the application as not hosted
    Method method = appClass.getDeclaredMethod("setHosted", new Class[]{Boolean.TYPE});
    // Not hosted, so the application also runs its JSP monitor and reacts to web.xml changes.
    method.invoke(application, new Object[]{Boolean.FALSE});
    }


  public void startApp()
    throws Exception
    {
    // A new loader and instance are made only on first start or after stopApp has cleared the
    // instance.
    if( application == null )
      createApp();

    Method startMethod = application.getClass().getMethod("start", new Class[]{});
    startMethod.invoke(application, new Object[]{});
    }


  public void stopApp()
    throws Exception
    {
    //tell the app to stop
    Method stopMethod = application.getClass().getMethod("stop", new Class[]{});
    stopMethod.invoke(application, new Object[]{});

    //clean up
    application = null;
    }


  private void reloadApp()
    throws Exception
    {
    //call stop()
    stopApp();

    //call start()
    startApp();
    }


  public String getApplicationPath()
    {
    return appPath;
    }


	/*-- IClassPathEventListener Interface Methods ------------------------*/


  public void classesAdded( File classFiles[] )
    {
    // Only retries after startApp has been attempted once. A monitor created with start false
    // stays idle.
    if( (application == null) && isStarted )
      {
      //lets try and start it
      try { startApp(); } catch( Exception e ) { e.printStackTrace(); }
      }
    }


  public void classesRemoved( File classFiles[] )
    {
    //do the files affect our classLoader
    if( (classLoader != null) && classLoader.usesFiles(classFiles) )
      {
      try { stopApp(); } catch( Exception e ) { e.printStackTrace(); }
      }
    }


  /**
   * Any change means a full stop and start. Since stopApp clears the instance, startApp builds a
   * fresh class loader.
   */
  public void classedModified( File classFiles[] )
    {
    //restart the app
    try { reloadApp(); } catch( Exception e ) { e.printStackTrace(); }
    }
  }
