package electric.util;

import electric.xml.Element;
import electric.xml.Elements;

/**
 * Static helpers that fill a Context from system properties and from configuration elements.
 */
public final class ContextUtil
{
    /**
     * Copies each system property named by pairs[i][0] that is set into the context under the
     * name pairs[i][1].
     */
    public static void copySystemProperties( String[][] pairs, Context context )
    {
        // Each pair is { system property name, context property name }.
        for( int i = 0; i < pairs.length; i++ )
        {
            String value = Context.getSystemProperty( pairs[ i ][ 0 ] );

            // An unset property is skipped, so any value already in the context stays; when two
            // pairs share a target name, the later set one wins.
            if( value != null )
                context.setProperty( pairs[ i ][ 1 ], value );
        }
    }

    /**
     * Copies the text of the child element called name, when it has one, into the context under
     * the same name.
     */
    public static void copyToContext( Context context, Element config, String name )
    {
        String value = config.getString( name );

        if( value != null )
            context.setProperty( name, value );
    }

    /**
     * Sets one property per child element: the element's name is the key and its text the value,
     * e.g. &lt;keepAlive&gt;false&lt;/keepAlive&gt;. Children without text are skipped; a later
     * child replaces an earlier one of the same name.
     */
    public static void populate( Context context, Element element )
    {
        for( Elements children = element.getElements(); children.hasMoreElements(); )
        {
            Element child = children.next();
            String value = child.getString();

            if( value != null )
                context.setProperty( child.getName(), value );
        }
    }
}
