/*
 * Starts and stops one application's web apps on the web servers listed in its config, and finds,
 * starts and stops single servlets inside them. load reads each webServer element's url, realm and
 * authMethod and gets a server through WebServers.startWebServer. It then attaches a context
 * rooted at the application's path, registers a Servlet deployable for it, and records the URL.
 * unload walks the recorded URLs, removes each context, shuts a server down once it has no
 * contexts left, and then clears the list. Servlet lookups search the contexts of the recorded
 * URLs.
 */
package electric.application.servlet;

import electric.application.Application;
import electric.application.deployment.DeployableManager;
import electric.application.deployment.DeploymentException;
import electric.security.IRealm;
import electric.security.Realms;
import electric.server.http.HTTP;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.webinf.WebInf;
import electric.util.ArrayUtil;
import electric.util.XURL;
import electric.util.log.Log;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.servlet.ServletException;

public class WebAppHelper
{
    private static final long DEPLOY_EVENT = Log.getCode( "DEPLOYMENT" );
    private static final long ERROR_EVENT = Log.getCode( "ERROR" );
    private static final long COMMENT_EVENT = Log.getCode( "COMMENT" );
    
    private Application app;
    private String[] webAppURLs;
    
    public WebAppHelper ( Application app )
    {
        this.app = app;
    }
    
    public void load ( Element config ) throws Exception
    {
        Enumeration webServers = config.getElements( "webServer" );
        // With no webServer elements nothing is loaded and webAppURLs keeps its value, which is
        // null on a fresh helper, so servlet lookups find nothing.
        if ( !webServers.hasMoreElements() )
        {
            if ( Log.isLogging( COMMENT_EVENT ) )
                Log.log( COMMENT_EVENT, app.getApplicationName()+": no web server URLs found in config.xml. no web servers to start" );
            
            return;
        }
                        
        // A repeated load appends to the existing list instead of replacing it.
        if ( webAppURLs == null )
            webAppURLs = new String[0];
        
        while ( webServers.hasMoreElements() )
        {
            Element webServer = (Element) webServers.nextElement();
            String urlStr = webServer.getString( "url" );
            String realmName = webServer.getString( "realm" );
            String authMethod = webServer.getString( "authMethod" );
            
            // The URL is recorded only after loadWebApp returns. If it throws, the loop stops,
            // this URL is not recorded, and URLs recorded earlier stay.
            loadWebApp( urlStr, realmName, authMethod );
            webAppURLs = (String[]) ArrayUtil.addElement( webAppURLs, urlStr );
        }

        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, app.getApplicationName()+": web application has been started on all configured URLs" );
    }
    
    private void loadWebApp ( String urlStr, String realmName, String authMethod ) throws IOException, ParseException, ServletException
    {
        DeployableManager deployableManager = app.getDeployableManager();
        String docBase = app.getAppPathRoot();
        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, app.getApplicationName()+": starting web application on URL "+urlStr+" with doc base "+docBase );
        
        WebInf webInf = new WebInf( docBase );
        WebServer webServer = WebServers.startWebServer( urlStr );
        HTTPContext context = webInf.getContext();
        // A null authMethod leaves the context as it is, while an empty string is still set. A
        // realm is applied only when its name is non-empty and Realms returns one.
        if ( authMethod != null )
            context.setAuthMethod( authMethod );
        if ( realmName != null && !realmName.equals( "" ) )
        {
            IRealm realm = Realms.getRealm( realmName );
            if ( realm != null )
                context.setRealm( realm );
        }
        XURL url = new XURL( urlStr );
        // The context path comes from getContextPath, while unload and lookups use
        // HTTP.getContextPath.
        webServer.addContext( getContextPath( url ), context, false );
        // The deployable is keyed by the context's own path, and unloadWebApp removes it by the
        // same key.
        deployableManager.add( context.getPath(), new Servlet( context, app ) );
    }
    
    public void unload() throws Exception
    {
        if ( webAppURLs == null )
            return;
        
        for ( int i=0; i<webAppURLs.length; i++ )
            try
            {
                unloadWebApp( webAppURLs[i] );
            }
            catch ( Exception e )
            {
            }
        
        webAppURLs = null;
    }
    
    private void unloadWebApp ( String urlStr ) throws IOException
    {
        XURL url = new XURL( urlStr );
        // The server is found by the URL's port alone; if none is registered there, there is
        // nothing to undo.
        WebServer webServer = WebServers.getWebServer( url.getPort() );
        if ( webServer == null )
            return;
        
        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, app.getApplicationName()+": stopping web application on URL "+urlStr );
        
        HTTPContext context = webServer.removeContext( HTTP.getContextPath( url ) );
        context.shutdown();
        
        app.getDeployableManager().remove( context.getPath() );
        
        // The server is shut down only when its last context is gone, so a server that still holds
        // other contexts keeps running.
        if ( webServer.getAllContexts().length == 0 )
            webServer.shutdown();
    }
    
    public void enable ( String servletName ) throws DeploymentException
    {
        Config servlet = getServlet( servletName );
        // An unknown name, including any name before load has recorded URLs, raises
        // IllegalArgumentException rather than DeploymentException.
        if ( servlet == null )
            throw new IllegalArgumentException( "unknown servlet name" );

        try
        {
            if ( Log.isLogging( DEPLOY_EVENT ) )
                Log.log( DEPLOY_EVENT, app.getApplicationName()+": starting servlet "+servletName );
            
            servlet.startup();
            
            if ( Log.isLogging( DEPLOY_EVENT ) )
                Log.log( DEPLOY_EVENT, app.getApplicationName()+": servlet "+servletName+" has been started" );
        }
        catch ( ServletException e )
        {
            String message = app.getApplicationName()+": unable to enable servlet with name "+servletName;
            if ( Log.isLogging( ERROR_EVENT ) )
                Log.log( ERROR_EVENT, message, e );
            
            // The ServletException is logged with its stack and replaced by a DeploymentException
            // that carries only the message.
            throw new DeploymentException( message );
        }
    }
    
    public void disable ( String servletName )
    {
        Config servlet = getServlet( servletName );
        if ( servlet == null )
            throw new IllegalArgumentException( "unknown servlet name" );

        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, app.getApplicationName()+": shutting down servlet "+servletName );
        
        servlet.shutdown();

        if ( Log.isLogging( DEPLOY_EVENT ) )
            Log.log( DEPLOY_EVENT, app.getApplicationName()+": servlet "+servletName+" has been shut down" );
    }
    
    public boolean hasServlet ( String servletName )
    {
        return getServlet( servletName ) != null;
    }
        
    /**
     * Servlet names match case-insensitively and the first match over all URLs wins; before a
     * successful load no servlet is found.
     */
    private Config getServlet ( String servletName )
    {
        if ( webAppURLs == null )
            return null;
        
        for ( int i=0; i<webAppURLs.length; i++ )
        {
            XURL url;
            try
            {
                url = new XURL( webAppURLs[i] );
            }
            catch ( MalformedURLException e )
            {
                // A recorded URL that cannot be parsed is printed and skipped, so the remaining
                // URLs are still searched.
                e.printStackTrace();
                continue;
            }
            
            WebServer webServer = WebServers.getWebServer( url.getPort() );
            if ( webServer == null )
                continue;
            
            String contextPath = HTTP.getContextPath( url );
            HTTPContext context = webServer.getContext( contextPath );
            
            Enumeration configs = context.getConfigs().elements();
            while ( configs.hasMoreElements() )
            {
                Config config = (Config) configs.nextElement();
                if ( config.getServletName().equalsIgnoreCase( servletName ) ) 
                    return config;
            }
        }
        
        return null;
    }
    
    private String getContextPath ( XURL url )
    {
        // For example, a file of "/shop" is returned as is, while a file of "/" or a null file
        // yields "/".
        if ( url.getFile() != null && url.getFile().length() != 1 )
            return url.getFile();

        return "/";
    }
}
