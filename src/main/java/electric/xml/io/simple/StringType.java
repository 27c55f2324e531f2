package electric.xml.io.simple;

import java.io.IOException;

/**
 * The xsd:string type; its text is taken as is.
 */
public class StringType extends SimpleType
{
    protected Object fromText( String text ) throws IOException
    {
        // Unlike the base class, surrounding white space is kept.
        return text;
    }
}
