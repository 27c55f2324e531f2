package electric.template.esp;

import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.servlet.OutboundHTTPResponse;
import electric.servlet.util.HTTPServletUtil;
import electric.util.RedirectException;
import electric.util.classloader.ClassLoaders;
import electric.util.io.Streams;
import electric.util.reflect.Reflect;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves server pages: a request whose path ends in ".esp" and names a file under the doc base of
 * the servlet context is answered with that file (UTF-8 text, sent as text/html), evaluated with
 * the request's parameters. In the page text:
 * <ul>
 * <li><code>${name}</code> is replaced by the value of request parameter <i>name</i> ("" when absent);
 * <li><code>&lt;%= pkg.Class.method( arg, ... ) %&gt;</code> is replaced by the result of calling that
 * public static method (null gives "");
 * <li><code>&lt;% pkg.Class.method( arg, ... ) %&gt;</code> calls the method and inserts nothing.
 * </ul>
 * Arguments are separated by commas and trimmed. An argument in double quotes loses its quotes and
 * may contain commas. <code>${name}</code> references in an argument are replaced after the split,
 * so a parameter value is always passed whole, e.g. <code>"${url}${urn}.wsdl"</code>. The method is
 * chosen by name and number of arguments, and each argument is converted to the parameter type by
 * Reflect.valueOf. A RedirectException thrown by a call reaches the server, which redirects the
 * client (the page is only sent once fully evaluated); any other failure is written into the page
 * in place of the call.
 */
public final class ESPHandler implements IServletHandler
{
    /**
     * registers this handler type with the servlet server.
     */
    public static void startup()
    {
        // Registered by class; the server creates instances through the constructor below.
        ServletServer.addHandlerType( ESPHandler.class );
    }

    /**
     * Holds no state, so every request is evaluated afresh.
     */
    public ESPHandler( ServletServer server )
    {
    }

    public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        String path = request.getPathInfo();
        // Requests for paths not ending in ".esp", or with no real path on disk, are declined so
        // other handlers can answer.
        String realPath = (path == null || !path.endsWith( ".esp" )) ? null : server.getServletContext().getRealPath( path );
        // A directory named like a page is declined too.
        if( realPath == null || !new File( realPath ).isFile() )
            return false;

        // The page is read and evaluated on every request; nothing is cached.
        String page = new String( Streams.readFully( new File( realPath ) ), "UTF-8" );
        // The whole page is evaluated before anything is sent. A redirect thrown during evaluation
        // therefore happens before any output.
        byte[] content = evaluate( page, request ).getBytes( "UTF-8" );
        response.setContentType( "text/html; charset=UTF-8" );
        response.setStatus( HttpServletResponse.SC_OK );
        HTTPServletUtil.writeContent( request, response, content );
        return true;
    }

    private static String evaluate( String page, HttpServletRequest request )
    {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        int start;
        int end;
        // A "<%" with no later "%>" ends the loop, and the rest is copied as plain text. For
        // example, "a <% b" prints as is.
        while( (start = page.indexOf( "<%", index )) != -1 && (end = page.indexOf( "%>", start )) != -1 )
        {
            // Text outside calls gets its ${name} values HTML-escaped.
            buffer.append( substitute( page.substring( index, start ), request, true ) );
            String call = page.substring( start + 2, end );
            // The "=" must follow "<%" directly. "<% =x" is not a print call.
            boolean print = call.startsWith( "=" );
            try
            {
                Object result = call( print ? call.substring( 1 ) : call, request );
                // A null result prints nothing.
                if( print && result != null )
                    buffer.append( result );
            }
            catch( RedirectException exception )
            {
                // Rethrown before the general catch, so the server can redirect.
                throw exception;
            }
            catch( Throwable exception )
            {
                // Any other failure, Errors included, shows as escaped text in place of the call.
                buffer.append( OutboundHTTPResponse.escapeHTML( exception.toString() ) );
            }

            // Skips past "%>".
            index = end + 2;
        }

        buffer.append( substitute( page.substring( index ), request, true ) );
        return buffer.toString();
    }

    /**
     * invokes a call of the form pkg.Class.method( arg, ... ).
     */
    private static Object call( String call, HttpServletRequest request ) throws Throwable
    {
        // For " my.pkg.Util.f( a, b ) ": open is the first '(', close the last ')', and dot the
        // last '.' before '('. That gives class "my.pkg.Util", method "f" and args "a" and "b".
        int open = call.indexOf( '(' );
        int close = call.lastIndexOf( ')' );
        int dot = call.lastIndexOf( '.', open );
        // With no '(' the dot search gives -1. With no ')', close is -1, which is below open.
        if( dot == -1 || close < open )
            throw new IllegalArgumentException( "not a static method call: " + call.trim() );

        // Arguments are split first and substituted afterwards without HTML escaping. A comma in a
        // parameter value therefore never splits an argument.
        String[] args = split( call.substring( open + 1, close ) );
        for( int i = 0; i < args.length; i++ )
            args[ i ] = substitute( args[ i ], request, false );

        Class type = ClassLoaders.loadClass( call.substring( 0, dot ).trim() );
        return Reflect.invoke( type, call.substring( dot + 1, open ).trim(), args );
    }

    /**
     * splits an argument list at the commas outside double quotes, trimming each argument and
     * removing its quotes.
     */
    private static String[] split( String list )
    {
        Vector args = new Vector();
        // An empty or blank list gives zero arguments.
        if( list.trim().length() > 0 )
        {
            boolean quoted = false;
            int start = 0;
            // i runs one past the end so that the last argument is emitted.
            for( int i = 0; i <= list.length(); i++ )
            {
                // Quote characters toggle the state but stay in the text until the trim below.
                if( i < list.length() && list.charAt( i ) == '"' )
                    quoted = !quoted;
                else if( i == list.length() || (list.charAt( i ) == ',' && !quoted) )
                {
                    String arg = list.substring( start, i ).trim();
                    // Quotes are stripped only when both ends have one. A lone '"' stays as it is.
                    // For example, "\"a,b\", c" gives "a,b" and "c".
                    if( arg.length() > 1 && arg.startsWith( "\"" ) && arg.endsWith( "\"" ) )
                        arg = arg.substring( 1, arg.length() - 1 );

                    // A trailing comma adds an empty argument: "a," gives "a" and "".
                    args.addElement( arg );
                    start = i + 1;
                }
            }
        }

        String[] array = new String[ args.size() ];
        args.copyInto( array );
        return array;
    }

    /**
     * replaces each ${name} in the text by the request parameter of that name, escaped for HTML
     * when html is set.
     */
    private static String substitute( String text, HttpServletRequest request, boolean html )
    {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        int start;
        int end;
        // A "${" with no later '}' is left in the text as is.
        while( (start = text.indexOf( "${", index )) != -1 && (end = text.indexOf( '}', start )) != -1 )
        {
            // The name is used verbatim, so "${ id }" looks up " id ".
            String value = request.getParameter( text.substring( start + 2, end ) );
            buffer.append( text.substring( index, start ) ).append( value == null ? "" : html ? OutboundHTTPResponse.escapeHTML( value ) : value );
            index = end + 1;
        }

        return buffer.append( text.substring( index ) ).toString();
    }
}
