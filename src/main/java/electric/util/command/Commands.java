package electric.util.command;

import electric.xml.Document;
import electric.xml.Elements;

import java.io.File;

/**
 * Runs commands (see Command). A command file is an XML document whose root holds one element per
 * command, each element's text being the command, e.g.
 * <pre>
 * &lt;commands&gt;
 *   &lt;invoke&gt;electric.util.log.Log.startLogging SOAP&lt;/invoke&gt;
 * &lt;/commands&gt;
 * </pre>
 * The element names are not checked; config.xml uses the same text in its &lt;invoke&gt; elements.
 * Commands run in document order and the first failure stops the rest.
 */
public final class Commands
{
    /**
     * Runs the command file at this path.
     */
    public static void execute( String cmdFile ) throws Throwable
    {
        // The file is parsed as an XML document.
        execute( new Document( new File( cmdFile ) ) );
    }

    public static void execute( Document commands ) throws Throwable
    {
        // Each child of the root is one command. An exception from any command ends the loop.
        for( Elements elements = commands.getRoot().getElements(); elements.hasMoreElements(); )
            invoke( elements.next().getString() );
    }

    public static void invoke( String command ) throws Throwable
    {
        new Command( command ).execute();
    }
}
