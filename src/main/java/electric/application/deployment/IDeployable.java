package electric.application.deployment;

public interface IDeployable
{
	public static final ClassLoader[] NO_CLASSLOADERS = new ClassLoader[0];
	
	/**
	 * Lifecycle states returned by getState; DeployableManager retries UNRESOLVED objects when
	 * classes are added.
	 */
	public static final int INITIAL	 	= 1;
	public static final int RUNNING 	= 2;
	public static final int UNRESOLVED 	= 3;
	public static final int STOPPED		= 4;
	public static final int ERRONEOUS	= 5;
	
	int getState();
	
	/**
	 * Set the class loader on this service.
	 */
	void setClassLoader( ClassLoader classLoader );

	/**
	 * Returns class loaders used by this deploayble.
	 */
	ClassLoader[] getClassLoaders();
	
	
	/**
	 * start the service.
	 */
	void start();
	
	
	/**
	 * stop the service.
	 */
	void stop();
}
