package electric.application.classpath;

import electric.application.Application;
import electric.util.ArrayUtil;
import electric.util.classpath.IClassPathSource;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Monitors one or more class path for changes.
 */
public class ClassPathMonitor
	implements IFileEventListener, IClassPathSource
{
	private static String[] NOPATHS = new String[0];
	private IClassPathEventListener listener;
	private Vector roots = new Vector();
	private String[] classPaths = NOPATHS;
	private String[] ignoreList = NOPATHS;
	
	public ClassPathMonitor( IClassPathEventListener listener )
	{
		this.listener = listener;
	}
	
	public void addToClassPath( String path )
	{
		// Paths are stored absolute so ignore-list prefixes compare against the same form.
		path = new File(path).getAbsolutePath();
		// Matching is case-insensitive because ignore entries are stored lowercased, while the
		// stored path keeps its case.
		String testKey = path.toLowerCase();
		
		for (int i=0; i<ignoreList.length; i++)
		{
			if (testKey.startsWith( ignoreList[i] ))
			{
				return;
			}
		}
		
		// Duplicates are not checked, so adding the same path twice lists it twice.
		classPaths = (String[])ArrayUtil.addElement( classPaths, path );
	}
	

	/**
	 * Adds a path to the ignore list. Paths starting with an ignored path
	 * are not added to the class path.
	 */
	public void addToIgnoreList( String path )
	{
		// Entries are lowercased absolute paths, and they only affect paths added after this call.
		ignoreList = (String[])ArrayUtil.addElement( ignoreList, new File(path).getAbsolutePath().toLowerCase() );
	}
	
	/**
	 * @param path either a file or a directory.
	 */
	public void monitorPath( String path, boolean recursive, String[] extensions )
	{
		MonitoredRoot monitoredRoot = new MonitoredRoot( new File(path), recursive, false, new ExtensionFilter(extensions) );
		roots.addElement( monitoredRoot );
		
		monitoredRoot.addEventListener( this );
		// One cycle runs right away so files already present are reported before any background
		// monitoring.
		monitoredRoot.cycle();
		
		// start up the manager if hot deploy is on
		if (Application.isHotDeployOn())
		{
			// Without hot deploy the root is only cycled on demand through cycle().
			monitoredRoot.start();
		}
	}
	
	public void cycle()
	{
		Enumeration en = roots.elements();
		while (en.hasMoreElements())
		{
			((MonitoredRoot)en.nextElement()).cycle();
		}
	}
	
	/**
	 * Stop monitoring the path.
	 */
	public void stop()
	{
		Enumeration en = roots.elements();
		while (en.hasMoreElements())
		{
			MonitoredRoot root = (MonitoredRoot)en.nextElement();
			// Listeners are detached before stopping so no events arrive during shutdown.
			root.removeAllListeners();
			root.stop();
		}
		roots.removeAllElements();
	}
	
	
	/**
	 * if this monitor discovers files it adds them to its classpath.
	 */
	public void filesAdded( File[] files )
	{
		for (int i=0; i<files.length; i++)
		{
			addToClassPath( files[i].getAbsolutePath() );
		}
		listener.classesAdded( files );
	}
	
	/**
	 * Removed files are dropped from the class path.
	 */
	public void filesRemoved( File[] files )
	{
		for (int i=0; i<files.length; i++)
		{
			classPaths = (String[])ArrayUtil.removeElement( classPaths, files[i].getAbsolutePath() );
		}
		

		listener.classesRemoved( files );
	}
	
	public void filesModified( File[] files )
	{
		listener.classedModified( files );
	}
	

	/**
	 * Returns the live array; callers see later additions only after calling again.
	 */
	public String[] getClassPath()
	{
		return classPaths;
	}
}
