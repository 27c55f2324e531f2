/*
 * Starts JMS SOAP servers from a URL and registry path, or from every jmsSoapServer element of a
 * configuration element, and shuts JMS down when such an element exists. The hosted flag is
 * ignored.
 */
package electric.application.launcher;

import electric.server.jms.JMS;
import electric.xml.Element;

import java.util.Enumeration;

public class JMSLauncher implements IServerLauncher
{
	
	public boolean canStart( String serverURL )
	{
		// The prefix test for jms is case-insensitive.
		return serverURL.toLowerCase().startsWith("jms");
	}
	
	/**
	 * @exception NoClassDefFoundError if the javax.jms package is not available.
	 */
	public void start( String serverURL, String registryPath ) 
		throws Exception
	{
		JMS.startup( serverURL, registryPath );
	}
	
	
	public void startFromConfig( Element jmsRoot, boolean hosted ) 
		throws Exception
	{
		Enumeration en = jmsRoot.getElements( "jmsSoapServer" );
		while (en.hasMoreElements())
		{
			Element jmsInfo = (Element)en.nextElement();
			String serverURL = jmsInfo.getTrimTextString("url");
			String registryPath = jmsInfo.getTrimTextString("registryPath");
			start( serverURL, registryPath );
		}
		
	}
	
	public void shutdownFromConfig( Element jmsRoot, boolean hosted ) 
		throws Exception
	{
		if (jmsRoot.hasElement( "jmsSoapServer"))
		{
			// A single JMS.shutdown call is made, however many jmsSoapServer elements exist.
			JMS.shutdown();
		}
	}

}
