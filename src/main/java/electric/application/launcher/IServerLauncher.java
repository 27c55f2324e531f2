/*
 * Launcher contract: Launchers asks canStart to pick a launcher for a URL, then start or the
 * config methods bring servers up or down.
 */
package electric.application.launcher;

import electric.xml.Element;

/**
 * Delegate class for starting an JMS/HTTP Soap Server.
 */
public interface IServerLauncher
{
	public boolean canStart( String url );
	
	public void start( String url, String registryPath ) throws Exception;
	
	public void startFromConfig( Element configRoot, boolean hosted ) throws Exception;

	public void shutdownFromConfig( Element configRoot, boolean hosted ) throws Exception;
}
