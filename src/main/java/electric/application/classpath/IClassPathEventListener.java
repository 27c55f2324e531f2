/*
 * Callbacks fired when files are added to, removed from or modified within a monitored class path.
 */
package electric.application.classpath;

import java.io.File;

/**
 * Class path listener
 */
public interface IClassPathEventListener
{
	void classesAdded( File[] files );
	
	void classesRemoved( File[] files );
	
	void classedModified( File[] files );
}
