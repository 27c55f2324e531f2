/*
 * Builds an HTTPContext for a document base and fills it from WEB-INF/web.xml when that file
 * exists. The constructor reads the descriptor first and only then adds the JSP servlet for *.jsp
 * if nothing has claimed that pattern. read goes through the descriptor section by section.
 * Servlets are collected into name-keyed tables before their mappings, which look them up.
 * readServlet turns one servlet element into a Config, and readConstraint turns one constraint
 * into guards.
 */
package electric.servlet.webinf;

import electric.security.IRealm;
import electric.security.Realms;
import electric.security.guards.Role;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the deployment descriptor WEB-INF/web.xml of a web application into an HTTPContext:
 * context parameters, servlets and their mappings, mime types, welcome files, error pages,
 * listeners, security constraints and the login configuration. Without a web.xml the context
 * just serves the files of the application.
 */
public final class WebInf
{
    /**
     * Class of the servlet mapped to *.jsp when web.xml maps nothing to that pattern.
     */
    private static final String JSP_SERVLET = "electric.jsp.JSPServlet";

    private HTTPContext context;

    public WebInf( String docBase ) throws IOException, ParseException
    {
        context = new HTTPContext( docBase );
        File file = new File( new File( docBase, "WEB-INF" ), "web.xml" );
        if( file.exists() )
            read( new Document( file ).getRoot() );

        // This is checked after reading, so a *.jsp mapping from web.xml wins. The default JSP
        // config takes load order -1, like a servlet with no load-on-startup element.
        if( context.getConfig( "*.jsp" ) == null )
        {
            Config jsp = new Config( "jsp", JSP_SERVLET );
            jsp.setLoadOnStartup( -1 );
            context.addConfig( "*.jsp", jsp );
        }
    }

    public HTTPContext getContext()
    {
        return context;
    }

    private void read( Element webApp )
    {
        for( Elements params = webApp.getElements( "context-param" ); params.hasMoreElements(); )
        {
            Element param = params.next();
            context.addInitParameter( trim( param, "param-name" ), trim( param, "param-value" ) );
        }

        // Both tables are keyed by servlet-name, so a second servlet element with the same name
        // replaces the first in each.
        Hashtable nameToConfig = new Hashtable();
        Hashtable nameToServlet = new Hashtable();
        for( Elements servlets = webApp.getElements( "servlet" ); servlets.hasMoreElements(); )
        {
            Element servlet = servlets.next();
            Config config = readServlet( servlet );
            nameToConfig.put( config.getServletName(), config );
            nameToServlet.put( config.getServletName(), servlet );
        }

        for( Elements mappings = webApp.getElements( "servlet-mapping" ); mappings.hasMoreElements(); )
        {
            Element mapping = mappings.next();
            // A mapping that names no declared servlet is skipped. Example: servlet a mapped to /a
            // and then /b. /a takes the config from the table, and /b, finding that config's
            // pattern already set, gets a config read afresh from the same element.
            Config config = (Config) nameToConfig.get( trim( mapping, "servlet-name" ) );
            // a servlet mapped again gets a config of its own, so each mapping keeps its pattern
            if( config != null && config.getPattern() != null )
                config = readServlet( (Element) nameToServlet.get( config.getServletName() ) );
            if( config != null )
                context.addConfig( trim( mapping, "url-pattern" ), config );
        }

        // An unmapped servlet is kept under its name, so that it can still be started and found.
        for( Enumeration configs = nameToConfig.elements(); configs.hasMoreElements(); )
        {
            // The table holds only the first config of each name, and any mapping of that servlet
            // has already used it, so this adds only servlets that no mapping named.
            Config config = (Config) configs.nextElement();
            if( config.getPattern() == null )
                context.addConfig( config.getServletName(), config );
        }

        for( Elements mimes = webApp.getElements( "mime-mapping" ); mimes.hasMoreElements(); )
        {
            Element mime = mimes.next();
            context.addMimeType( trim( mime, "extension" ), trim( mime, "mime-type" ) );
        }

        Element welcomeFiles = webApp.getElement( "welcome-file-list" );
        if( welcomeFiles != null )
            for( Elements files = welcomeFiles.getElements( "welcome-file" ); files.hasMoreElements(); )
                context.addWelcomeFile( files.next().getString().trim() );

        for( Elements pages = webApp.getElements( "error-page" ); pages.hasMoreElements(); )
        {
            Element page = pages.next();
            // A page with an error-code is keyed by that number, and a non-numeric code makes
            // parseInt throw. Otherwise the page is keyed by its exception-type.
            String code = trim( page, "error-code" );
            if( code != null )
                context.addErrorPage( Integer.parseInt( code ), trim( page, "location" ) );
            else
                context.addErrorPage( trim( page, "exception-type" ), trim( page, "location" ) );
        }

        for( Elements listeners = webApp.getElements( "listener" ); listeners.hasMoreElements(); )
            context.addListener( trim( listeners.next(), "listener-class" ) );

        for( Elements constraints = webApp.getElements( "security-constraint" ); constraints.hasMoreElements(); )
            readConstraint( constraints.next() );

        Element login = webApp.getElement( "login-config" );
        if( login != null )
        {
            String method = trim( login, "auth-method" );
            if( method != null )
                context.setAuthMethod( method );

            String realmName = trim( login, "realm-name" );
            // A realm name that Realms does not know leaves the context's realm unchanged, while
            // the auth method above is still set on its own.
            IRealm realm = realmName == null ? null : Realms.getRealm( realmName );
            if( realm != null )
                context.setRealm( realm );
        }
    }

    private Config readServlet( Element servlet )
    {
        Config config = new Config( trim( servlet, "servlet-name" ), trim( servlet, "servlet-class" ) );
        for( Elements params = servlet.getElements( "init-param" ); params.hasMoreElements(); )
        {
            Element param = params.next();
            config.addInitParameter( trim( param, "param-name" ), trim( param, "param-value" ) );
        }

        // Absent or negative means loaded on first use; empty means loaded at startup in any order.
        String order = trim( servlet, "load-on-startup" );
        // Examples: no element gives -1, "3" gives 3, and "-5" is clamped to -1. An empty element
        // calls no setter and leaves the Config's own default.
        if( !servlet.hasElement( "load-on-startup" ) )
            config.setLoadOnStartup( -1 );
        else if( order != null && order.length() > 0 )
            config.setLoadOnStartup( Math.max( -1, Integer.parseInt( order ) ) );

        return config;
    }

    /**
     * guards each url pattern of the constraint with its roles, or with plain authentication
     * when it names "*"; a constraint that names no role admits no one
     */
    private void readConstraint( Element constraint )
    {
        Element auth = constraint.getElement( "auth-constraint" );
        // Without an auth-constraint, no guard is added for any of this constraint's patterns.
        if( auth == null )
            return;

        Vector roles = new Vector();
        for( Elements names = auth.getElements( "role-name" ); names.hasMoreElements(); )
            roles.addElement( names.next().getString().trim() );

        for( Elements collections = constraint.getElements( "web-resource-collection" ); collections.hasMoreElements(); )
        {
            for( Elements patterns = collections.next().getElements( "url-pattern" ); patterns.hasMoreElements(); )
            {
                String pattern = patterns.next().getString().trim();
                // Every url-pattern of every collection gets the same guard. When "*" is listed,
                // the other role names beside it have no effect.
                if( roles.contains( "*" ) )
                    context.addGuard( pattern );
                else
                    context.addGuard( pattern, new Role( (String[]) roles.toArray( new String[ 0 ] ) ) );
            }
        }
    }

    private static String trim( Element element, String name )
    {
        return element.getTrimTextString( name );
    }
}
