/*
 * Keeps deployable objects keyed by normalized path, hands each one a shared class loader, and
 * starts, stops or restarts them on demand. The loader is built lazily by getClassLoader and
 * cached until a class path callback clears it, after which the next cycle builds a fresh one that
 * all later-cycled objects share. The three class path callbacks act only when hot deploy is on.
 * Objects whose own loaders use removed files are stopped and left stopped, and UNRESOLVED objects
 * get another start when files are added.
 */
package electric.application.deployment;

import electric.application.Application;
import electric.application.classpath.AllClassesFilter;
import electric.application.classpath.ElectricClassFilter;
import electric.util.classloader.IClassFilter;
import electric.util.classloader.TrackingClassLoader;
import electric.util.log.Log;
import electric.util.path.Paths;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maintains a list of deployed objects and class loaders.
 */
public class DeployableManager
{
	/**
	 * Log category for deployment messages, checked in classesModified before any message is
	 * built.
	 */
	private static final long DEPLOY_EVENT	= Log.getCode( "DEPLOYMENT" );
	/**
	 * Shared formatter for the modification times logged in classesModified.
	 */
	private static final DateFormat dateFormatter = DateFormat.getInstance();
	
	/**
	 * Loader shared by every object added or cycled since it was last cleared; null means
	 * getClassLoader will build a new one.
	 */
	private ClassLoader classLoader;
	private Application application;
	/**
	 * Keys are the normalized form of the path, and get, add, remove and restart all normalize the
	 * same way so their keys match.
	 */
	private Hashtable deployedObjects = new Hashtable();
	
	
	public DeployableManager( Application application )
	{
		this.application = application;
	}
	
	public IDeployable get( String path )
	{
		// Returns null when nothing is deployed under the path.
		return (IDeployable)deployedObjects.get( Paths.normalizeSlashes(path));
	}
	
	
	public synchronized void add( String path, IDeployable object )
	{
		// A second add with the same path replaces the map entry, and the earlier object is not
		// stopped here.
		deployedObjects.put( Paths.normalizeSlashes(path), object );
		// The loader is set before start, and is created on first use.
		object.setClassLoader( getClassLoader() );
		object.start();
	}
	
	public synchronized void remove( String path )
	{
		IDeployable object = (IDeployable)deployedObjects.remove( Paths.normalizeSlashes(path) );
		// Removing an unknown path does nothing.
		if (object != null) object.stop();
	}
	
	
	/**
	 * remove all deployed objects.
	 */
	public synchronized void removeAll()
	{
		// Every object is stopped first, then the map is emptied in one step.
		Enumeration en = deployedObjects.elements();
		while (en.hasMoreElements()) ((IDeployable)en.nextElement()).stop();
		deployedObjects.clear();
	}
	

	/**
	 * Stops and starts the object with the loader it already holds; unknown paths are ignored.
	 */
	public void restart( String path )
	{
		IDeployable object = (IDeployable)deployedObjects.get( Paths.normalizeSlashes(path) );
		if (object != null)
		{
			object.stop();
			object.start();
		}
	}
	
	public void startAll()
	{
		Enumeration en = deployedObjects.elements();
		while (en.hasMoreElements())
		{
			IDeployable object = (IDeployable)en.nextElement();
			// Any state other than RUNNING is started, including STOPPED and ERRONEOUS.
			if (object.getState() != IDeployable.RUNNING)
			{
				object.start();
			}
		}
	}
	
	
	
	/**
	 * Stop all deployed objects
	 */
	public void stopAll()
	{
		Enumeration en = deployedObjects.elements();
		while (en.hasMoreElements())
		{
			IDeployable object = (IDeployable)en.nextElement();
			if (object.getState() == IDeployable.RUNNING)
			{
				object.stop();
			}
		}
	}
	
	
	/**
	 * start all deployed objects in a certain state.
	 */
	void startAllInState( int state )
	{
		// Called by classesAdded with UNRESOLVED, so only objects in exactly that state are
		// started.
		Enumeration en = deployedObjects.elements();
		while (en.hasMoreElements())
		{
			IDeployable object = (IDeployable)en.nextElement();
			if (object.getState() == state)
			{
				object.start();
			}
		}
	}
	
	

	
	
	/**
	 * Call back for class path monitor.
	 */
	public void classesAdded( File[] files )
	{
		// With hot deploy off, class path changes are ignored.
		if(!Application.isHotDeployOn())
		{
			return;
		}
		
		startAllInState( IDeployable.UNRESOLVED );
	}
	
	
	/**
	 * Call back for class path monitor.
	 */
	public void classesRemoved( File[] files )
	{
		if(!Application.isHotDeployOn())
		{
			return;
		}
		
		// check if these files are in classpath of this application.
		if (classLoader instanceof TrackingClassLoader )
		{
			// If the cached tracking loader uses none of the removed files, nothing is reloaded.
			// When no loader is cached yet, this check is skipped and every object is cycled.
			if (!((TrackingClassLoader)classLoader).usesFiles( files ))
			{
				return;
			}
		}
		
		// Clearing the cache makes the first cycle call build a new loader that the remaining
		// objects then share.
		classLoader = null;
		
		// cycle all objects
		Enumeration en = deployedObjects.elements();
		while (en.hasMoreElements())
		{
			// Passing the files lets cycle leave stopped any object whose own loaders use them.
			cycle((IDeployable)en.nextElement(), files );
		}
	}
	
	/**
	 * Call back for class path monitor.
	 */
	public void classesModified( File[] files )
	{
		if(!Application.isHotDeployOn())
		{
			return;
		}

		String applicationName = application.getApplicationName();
		if (Log.isLogging( DEPLOY_EVENT) )
		{
			Log.log( DEPLOY_EVENT, applicationName + ": detected updated files. the following files has been modified" );
			for (int i=0; i<files.length; i++)
			{
				Log.log( DEPLOY_EVENT, applicationName + ": \t" + files[i].getName() + " modified on " +  dateFormatter.format( new Date(files[i].lastModified())) );
			}
		}

		
		// Unlike classesRemoved, nothing happens here when no tracking loader is cached yet.
		if (classLoader instanceof TrackingClassLoader )
		{
			if (((TrackingClassLoader)classLoader).usesFiles( files ))
			{
				// atleast one of these files are within the current class path,
				// cycle current class loader.
				if (Log.isLogging( DEPLOY_EVENT) )
				{
					Log.log( DEPLOY_EVENT, applicationName + ": flushing old and creating new class loader for the service space" );
				}
		
				classLoader = null;
			
				// cycle all objects
				Enumeration en = deployedObjects.elements();
				while (en.hasMoreElements())
				{
					// A null file list makes cycle restart every object on the new loader.
					cycle((IDeployable)en.nextElement(), null );
				}
			}
		}
	}


	/**
	 * Synchronized so that concurrent callers get one loader instead of each building its own.
	 */
	private synchronized ClassLoader getClassLoader()
	{
		if (classLoader==null)
		{
			classLoader = createClassLoader();
		}
		
		return classLoader;
	}
	

	/**
	 * With hot deploy on, the loader is a tracking loader filtered by ElectricClassFilter.
	 * Otherwise a hosted application uses this class's own loader, and any other application gets
	 * a tracking loader that accepts all classes. Both tracking loaders read paths from the
	 * application's class path source and also take this class's loader.
	 */
	private ClassLoader createClassLoader()
	{
		if (Application.isHotDeployOn())
		{
			return new TrackingClassLoader( application.getClassPathSource(), getClass().getClassLoader(), new IClassFilter[] { new ElectricClassFilter() } );
		}
		
		if (application.isHosted())
		{
			return getClass().getClassLoader();
		}

		return new TrackingClassLoader( application.getClassPathSource(), getClass().getClassLoader(), new IClassFilter[] { new AllClassesFilter() } );
	}
	
	/**
	 * Gives true as soon as one of the object's tracking loaders uses a file. A null array, or
	 * loaders that are not tracking loaders, give false.
	 */
	private boolean usesFiles( IDeployable object, File[] files )
	{
		ClassLoader[] cls = object.getClassLoaders();
		if (cls == null)
		{
			return false;
		}
		
		for (int i=0; i<cls.length; i++)
		{
			if (cls[i] instanceof TrackingClassLoader )
			{
				if (((TrackingClassLoader)cls[i]).usesFiles( files ))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	private void cycle( IDeployable object, File[] files )
	{
		object.stop();
		object.setClassLoader( getClassLoader() );
		// The object is started unless files were given and its own loaders use one of them. For
		// example, null files always restart it, while a removed file that the object uses leaves
		// it stopped.
		if ((files!=null && !usesFiles(object, files)) || files==null)
		{
			object.start();
		}
	}
}
