package electric.xml.io.simple;

import java.io.IOException;

/**
 * The xsd:boolean type, which also accepts 1 and 0.
 */
public class BooleanType extends SimpleType
{
    protected Object fromText( String text ) throws IOException
    {
        text = text.trim();
        // Anything else, including "TRUE", "yes" or empty text, reads as false.
        return Boolean.valueOf( text.equals( "true" ) || text.equals( "1" ) );
    }
}
