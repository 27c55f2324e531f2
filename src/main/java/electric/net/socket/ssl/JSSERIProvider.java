/*
 * Builds the JSSE client and server socket factories from key and trust stores named by the
 * javax.net.ssl system properties. initialize registers the Sun JSSE provider, then getKeyManagers
 * and getTrustManagers each resolve a store path and password into fields before loading the
 * store, and the resulting SSL context supplies both factories that the two getters return. The
 * getters yield null until initialize has succeeded, and each call to initialize re-reads the
 * properties and replaces the factories.
 */
package electric.net.socket.ssl;

import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import electric.util.Context;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * JSSE Reference Implementation (JSSERI) provider.
 */
public class JSSERIProvider implements ISSLProvider
{
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );
	
	private static final String DEFAULT_PASSWORD = "changeit";
	
	//use same stores for client and server
	private String trustStoreLocation;
	/**
	 * The init methods overwrite these paths and passwords on every initialize call; they only
	 * carry values from each init method to the loader that runs right after it.
	 */
	private String trustStorePassword;
	private String keyStoreLocation;
	private String keyStorePassword;
		
	private javax.net.ssl.SSLSocketFactory sslSocketFactory;
	private SSLServerSocketFactory sslServerSocketFactory;

	
	public JSSERIProvider()
	{
	}
	
	@Override
    public void initialize()
		throws Exception
	{	
		try
		{
			// Registering the provider first lets SSLContext.getInstance find an SSL
			// implementation.
			initProvider();

			SecureRandom random = new SecureRandom();
			
			SSLContext sslContext = SSLContext.getInstance( "SSL" );
			sslContext.init( getKeyManagers(), getTrustManagers(), random );

			sslSocketFactory = sslContext.getSocketFactory();
			sslServerSocketFactory = sslContext.getServerSocketFactory();
		}
		catch ( Exception e )
		{
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "exception while initializing JSSE reference implementation", e );
			
			// The exception is rethrown after logging, so callers see the provider's failure
			// unchanged and both factory fields keep their earlier values.
			throw e;
		}
	}
	
	@Override
    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory()
	{
		return sslSocketFactory;
	}
	
	@Override
    public SSLServerSocketFactory getSSLServerSocketFactory()
	{
		return sslServerSocketFactory;
	}	
	
	private KeyManager[] getKeyManagers()
	    throws Exception
	{
		initKeyStore();
		initKeyStorePassword();
		
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance( Context.getSystemProperty( "sun.SSL.keymanager.type", "SunX509" ) );
		KeyStore keyStore = KeyStore.getInstance( Context.getSystemProperty( "javax.net.ssl.keyStoreType", KeyStore.getDefaultType() ) );
		
		char[] passwordChars = keyStorePassword.toCharArray();
		
		// With no keyStore property the store is never loaded; init on an unloaded KeyStore can
		// then throw KeyStoreException, which the catch below turns into a null key manager array.
		if ( keyStoreLocation != null )
    		keyStore.load( new FileInputStream( keyStoreLocation ), passwordChars );
		    
		try
		{
		    keyManagerFactory.init( keyStore, passwordChars );
		}
		catch ( KeyStoreException ke )
		{
		    //no usable key store, so no key managers
		    return null;
		}
		
		return keyManagerFactory.getKeyManagers();
	}
	
	private void initKeyStore()
	{
		keyStoreLocation = Context.getSystemProperty( "javax.net.ssl.keyStore" );
		
		String javaHome = Context.getSystemProperty( "java.home" );
		if( !javaHome.endsWith( File.separator ) )
			javaHome += File.separator;
		
		if ( keyStoreLocation != null )
		{
		    if ( new File( keyStoreLocation ).isAbsolute() )
		    {
			return;
		    }

			// Relative names get a separator prefixed unless they already start with one, as \keys
			// can on Windows, before joining to java.home. Example: java.home /opt/jre and
			// keyStore conf/keys.jks give /opt/jre/ plus /conf/keys.jks, that is
			// /opt/jre//conf/keys.jks.
			if ( !keyStoreLocation.startsWith( File.separator ) )
				keyStoreLocation = File.separator + keyStoreLocation;
		    
			keyStoreLocation = javaHome + keyStoreLocation;
		}
	}
	
	private void initKeyStorePassword()
	{
		keyStorePassword = Context.getSystemProperty( "javax.net.ssl.keyStorePassword" );
		
		if ( keyStorePassword == null )
			keyStorePassword = DEFAULT_PASSWORD;
	}
	
	private TrustManager[] getTrustManagers()
	    throws Exception
	{
		initTrustStore();
		initTrustStorePassword();
		
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( Context.getSystemProperty( "sun.SSL.trustmanager.type", "SunX509" ) );
		KeyStore keyStore = KeyStore.getInstance( Context.getSystemProperty( "javax.net.ssl.trustStoreType", KeyStore.getDefaultType() ) );	
		
		char[] passwordChars = trustStorePassword.toCharArray();
		
		if ( trustStoreLocation != null )
			keyStore.load( new FileInputStream( trustStoreLocation ), passwordChars );
	
		trustManagerFactory.init( keyStore );
		
		return trustManagerFactory.getTrustManagers();
	}
	
	private void initTrustStore()
	{
		trustStoreLocation = Context.getSystemProperty( "javax.net.ssl.trustStore" );
		
		String javaHome = Context.getSystemProperty( "java.home" );
		if( !javaHome.endsWith( File.separator ) )
			javaHome += File.separator;
		
		if ( trustStoreLocation == null )
		{
			// With no trustStore property, jssecacerts under java.home/lib/security is preferred,
			// then cacerts; if neither exists the location is null and getTrustManagers leaves the
			// store unloaded. Example: java.home /opt/jre first tries
			// /opt/jre/lib/security/jssecacerts.
			String securityDirectory = javaHome + "lib" + File.separator + "security" + File.separator;
	    	
			trustStoreLocation = securityDirectory + "jssecacerts";
			
			if ( !new File( trustStoreLocation ).exists() )
		    	trustStoreLocation = securityDirectory + "cacerts";
		
			if ( !new File( trustStoreLocation ).exists() )
		    	trustStoreLocation = null;
		}
		else
		{
		    // Absolute paths are used as given; relative ones are joined to java.home the same way
		    // as in initKeyStore.
		    if ( new File( trustStoreLocation ).isAbsolute() )
		    {
			return;
		    }
		    
			if ( !trustStoreLocation.startsWith( File.separator ) )
				trustStoreLocation = File.separator + trustStoreLocation;
		    
			trustStoreLocation = javaHome + trustStoreLocation;
		}
	}
	
	private void initTrustStorePassword()
	{
		trustStorePassword = Context.getSystemProperty( "javax.net.ssl.trustStorePassword" );
		
		if ( trustStorePassword == null )
			trustStorePassword = DEFAULT_PASSWORD;
	}
	
	private void initProvider()
	{
		//see if already added
		if ( Security.getProvider( "SunJSSE" ) == null )
		    Security.addProvider( new Provider() );
	}	
}
