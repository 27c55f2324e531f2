/*
 * Wraps one web-service descriptor document and its publish path, and publishes or unpublishes it
 * in the Registry while tracking a state of STOPPED, RUNNING or UNRESOLVED. start builds a fresh
 * ServiceDescriptor, runs its initializers with the class loader given through setClassLoader,
 * creates an IService from the descriptor's object and publishes it with its Context. During start
 * a Vector sits in the thread context under "classloaders", and whatever loaders are added to it
 * while publishing become the result of getClassLoaders. stop removes whatever the Registry holds
 * at the path.
 */
package electric.application.service;

import electric.application.Application;
import electric.application.deployment.IDeployable;
import electric.registry.Registry;
import electric.service.INeedInstantiator;
import electric.service.IService;
import electric.util.Context;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.IOException;
import java.util.Vector;

/*
 * Encapsulates Service instance. Reponsible for publishing Service and setting its
 * state.
 */
public class Service implements IDeployable
{
  private static final long ERROR_EVENT = Log.getCode("ERROR");
  private static final long EXCEPTION_EVENT = Log.getCode("EXCEPTION");
  private static final long DEPLOY_EVENT = Log.getCode("DEPLOYMENT");
  static Class contextClass;
  /**
   * The Context class is looked up at most once through its static field; a missing class raises
   * NoClassDefFoundError during class initialization.
   */
  private static final Class[] publishArgs = { String.class, Object.class, contextClass == null ? ( contextClass = loadClass( "electric.util.Context" )  ) : contextClass };
  private static final Class[] unpublishArgs = { String.class };
  
  private Application app;
  private Document serviceDesc;
  private String publishPath;
  private ServiceDescriptor descriptor;
  private ClassLoader classLoader;
  /**
   * Filled by start from the thread-context vector; it stays NO_CLASSLOADERS when publishing
   * fails, because that value is set before publish and the copy runs only after publish returns.
   */
  private ClassLoader[] classLoaders;
  
  //--- set default state
  private int state = STOPPED;
  
  public Service( Document serviceDesc, String publishPath, Application app ) throws ParseException, IOException
  {
    this.app = app;
    this.serviceDesc = serviceDesc;
    this.publishPath = publishPath;
  }

  /*
   * publishes service off the supplied publish path
   */
  private void publish() throws Throwable
  {
    if ( !isEnabled() )
    {
    	if ( Log.isLogging( DEPLOY_EVENT ) )
    	{
        Log.log( DEPLOY_EVENT, app.getApplicationName() + ": web service disabled. publish path '" + publishPath + "'" );
    	}
      
      return;
    }

    if ( Log.isLogging( DEPLOY_EVENT ) )
    {
    	Log.log( DEPLOY_EVENT, app.getApplicationName() + ": publishing web service on path '" + publishPath + "'" );
    }
    
    // The owning Application is stored on the application context before the descriptor's
    // initializers run, so it is already present during that step.
    Context.application().setProperty( "application", app );
    
    //--- initialize
    descriptor.setServiceEnvironment( classLoader );
    
    // The initializers have already run with the loader from setClassLoader (null if it was never
    // called), so getContext and getObject here do not start a second initialization with a null
    // loader.
    Context context = descriptor.getContext();
    
    IService service = Registry.getServiceFactory().newService( descriptor.getObject() );
    
    if ( service instanceof INeedInstantiator )
	{
	  ((INeedInstantiator)service).setInstantiator( descriptor.instantiator );
	}

    // The service object is tied to its Context before the Registry publish; unpublish later
    // removes that association through the object found at the path.
    Context.set( descriptor.getObject(), context );
    Registry.publish( publishPath, service, context );
    
    setState( RUNNING );
  }
  
  /*
   * unpublishes service using the supplied path
   */
  private void unpublish() throws Exception
  {
	// When nothing is registered at the path there is nothing to remove, but the state still
	// becomes STOPPED.
	Object service = Registry.get( publishPath );
	
	if ( service != null )
	{
      if ( Log.isLogging( DEPLOY_EVENT ) )
      {
      	Log.log( DEPLOY_EVENT, app.getApplicationName() + ": unpublishing web service on path '" + publishPath + "'" );
      }
      
	  Context.remove( service );
      Registry.unpublish( publishPath );
	}
    
    setState( STOPPED );
  }
  
  public int getState()
  {
    return state;
  }
  
  void setState( int state )
  {
    this.state = state;
  }    
  
  private boolean isEnabled()
  {
    // Reads the descriptor built by start, so this holds only once start has created it.
    return descriptor.publish;
  }
  
  public void setClassLoader( ClassLoader classLoader )
  {
    this.classLoader = classLoader;
  }

  public ClassLoader[] getClassLoaders()
  {
    return classLoaders;
  }

  public void start()
  {
    if ( getState() == RUNNING )
    {
      return;
    }
    
    try
    {
      //--- initialize descriptor
      descriptor = new ServiceDescriptor( serviceDesc );
	  // Reset first so a failed start leaves an empty array rather than the loaders of an earlier
	  // run.
	  classLoaders = NO_CLASSLOADERS;
	  
	  //--- create holder for dependent classloaders
	  Vector classLoaderV = new Vector();
	  // Code running on this thread during publish can add loaders to this vector; the finally
	  // block removes the property whatever the outcome, so it does not stay on the thread.
	  Context.thread().setProperty( "classloaders", classLoaderV );
	  
	  publish();

	  //--- retrieve dependent classloaders
	  classLoaders = new ClassLoader[ classLoaderV.size() ];
	  classLoaderV.copyInto( classLoaders );

      setState( RUNNING );
    } catch ( Throwable t )
    {
      // Any Throwable, including errors from initializers, marks the service UNRESOLVED and is
      // logged, not rethrown.
      setState( UNRESOLVED );
	
      String msg = app.getApplicationName() + ": unable to start service on path '" + publishPath + "' due to ";
      
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, msg + t.toString() );
      }

      if ( Log.isLogging( EXCEPTION_EVENT ) )
      {
		  Log.log( EXCEPTION_EVENT, msg, t );
	  }
    } finally
    {
	  Context.thread().removeProperty( "classloaders" );
    }
  }

  public void stop()
  {
    try
    {
      unpublish();
      
      setState( STOPPED );
    } catch ( Exception e )
    {
	  String msg = "unable to stop service on path '" + publishPath + "' due to ";
			
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, msg + e );
      }

      if ( Log.isLogging( EXCEPTION_EVENT ) )
      {
		  Log.log( EXCEPTION_EVENT, msg, e );
	  }
    }
  }
  
  static Class loadClass( String className )
  {
	try
	{
	  return Class.forName( className );
	} catch ( ClassNotFoundException e )
	{
	  throw new NoClassDefFoundError( e.getMessage() );
	}
  }
}
