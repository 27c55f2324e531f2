package electric.util.command;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;

import java.util.StringTokenizer;

/**
 * One command: a call of a public static method, written as the full class name and the method
 * name joined by a dot, followed by the arguments separated by white space, e.g.
 * "electric.util.log.Log.startLogging SOAP". Each argument string is converted to the type of the
 * matching parameter; the method is chosen by name and argument count. The call runs inside
 * execute(), so this class is on the stack while the method runs (util.license.Enabler checks it).
 */
public class Command
{
    private String className;
    private String methodName;
    private String[] args;

    public Command( String text )
    {
        // Null text is treated as empty and is then rejected as illegal.
        StringTokenizer tokens = new StringTokenizer( text == null ? "" : text );
        String call = tokens.hasMoreTokens() ? tokens.nextToken() : "";
        // The last dot splits the text, so the class name may contain dots.
        int dot = call.lastIndexOf( '.' );

        // Rejects text with no dot, a leading dot or a trailing dot, so both names are non-empty.
        if( dot <= 0 || dot == call.length() - 1 )
            throw new IllegalArgumentException( "illegal command: " + text );

        className = call.substring( 0, dot );
        methodName = call.substring( dot + 1 );
        args = new String[ tokens.countTokens() ];

        for( int i = 0; i < args.length; i++ )
            args[ i ] = tokens.nextToken();
    }

    /**
     * Calls the method; its own exception is rethrown as it is.
     */
    public void execute() throws Throwable
    {
        Reflect.invoke( ClassLoaders.loadClass( className ), methodName, args );
    }
}
