/*
 * Reads and writes byte arrays as base64 text through electric.util.Base64.
 */
package electric.xml.io.simple;

import electric.util.Base64;

import java.io.IOException;

/**
 * The xsd:base64Binary type, bound to byte[].
 */
public class Base64Type extends SimpleType
{
    public Base64Type()
    {
        // With javaClass already set, SimpleType.getJavaClass skips its primitive-name lookup and
        // returns byte[].
        javaClass = byte[].class;
    }

    protected String toText( Object object ) throws IOException
    {
        return Base64.toBase64( (byte[])object );
    }

    protected Object fromText( String text ) throws IOException
    {
        return Base64.fromBase64( text );
    }
}
