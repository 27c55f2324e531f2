/*
 * Starts and shuts down HTTP SOAP servers, either from a URL and registry path or from each
 * httpSoapServer element of a configuration element. The four-argument start can also set an auth
 * method and a named realm on the context that startup returns. Both config methods return at once
 * when deployed is true.
 */
package electric.application.launcher;

import electric.security.Realms;
import electric.server.http.HTTP;
import electric.servlet.HTTPContext;
import electric.util.log.Log;
import electric.xml.Element;

import java.util.Enumeration;

public class HTTPLauncher implements IServerLauncher
{
	private static final long DEPLOYMENT_EVENT	= Log.getCode( "DEPLOYMENT" );
	
	
	public boolean canStart( String serverURL )
	{
		// The prefix test is case-insensitive and also accepts https URLs.
		return serverURL.toLowerCase().startsWith("http");
	}
	
	

	public void start( String serverURL, String registryPath ) 
		throws Exception
	{
		HTTP.startup( serverURL, registryPath );
	}
	
	
	public void start( String serverURL, String registryPath, String realm, String authMethod ) 
		throws Exception
	{
		HTTPContext context = HTTP.startup( serverURL, registryPath );
		// A null authMethod leaves the context's auth method untouched.
		if (authMethod != null )
		{
			context.setAuthMethod( authMethod );
		}
		
		// A null or empty realm name means no realm is set.
		if (realm == null || realm.equals("") )
		{
			return;
		}
		
		context.setRealm( Realms.getRealm(realm) );
	}
	
	
	
	public void startFromConfig( Element httpRoot, boolean deployed )
		throws Exception
	{
		if (deployed) return;
		
		Enumeration en = httpRoot.getElements( "httpSoapServer" );
		while (en.hasMoreElements())
		{
			Element httpInfo = (Element)en.nextElement();
			String serverURL = httpInfo.getTrimTextString("url");
			// Only url is read with getTrimTextString; the other values come from getString.
			String registryPath = httpInfo.getString("registryPath");
			String realm = httpInfo.getString("realm");
			String authMethod = httpInfo.getString("authMethod");
			start( serverURL, registryPath, realm, authMethod );
			
		}
		
	}
	
	public void shutdownFromConfig( Element httpRoot, boolean deployed )
		throws Exception
	{
		if (deployed) return;
		
		Enumeration en = httpRoot.getElements( "httpSoapServer" );
		while (en.hasMoreElements())
		{
			Element httpInfo = (Element)en.nextElement();
			String serverURL = httpInfo.getTrimTextString("url");
			// Shutdown needs only the url, the same value that startup used.
			HTTP.shutdown( serverURL );
		}
	}
}
