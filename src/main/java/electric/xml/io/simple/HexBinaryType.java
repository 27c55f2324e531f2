/*
 * Converts byte arrays to uppercase hex text, two digits per byte with the high nibble first. It
 * parses such text back and rejects an odd length or a non-hex digit.
 */
package electric.xml.io.simple;

import java.io.IOException;

/**
 * The xsd:hexBinary type, bound to byte[]; two hex digits per byte.
 */
public class HexBinaryType extends SimpleType
{
    public HexBinaryType()
    {
        javaClass = byte[].class;
    }

    protected String toText( Object object ) throws IOException
    {
        byte[] bytes = (byte[])object;
        StringBuffer buffer = new StringBuffer( bytes.length * 2 );

        for( int i = 0; i < bytes.length; i++ )
        {
            // The mask drops the sign bits that the shift copies in for negative bytes, e.g. -1
            // gives digit f rather than a negative value.
            buffer.append( Character.forDigit( (bytes[ i ] >> 4) & 0xF, 16 ) );
            buffer.append( Character.forDigit( bytes[ i ] & 0xF, 16 ) );
        }

        // forDigit returns lowercase letters, so the whole string is uppercased, e.g. the bytes
        // {-1, 10} become FF0A.
        return buffer.toString().toUpperCase();
    }

    protected Object fromText( String text ) throws IOException
    {
        text = text.trim();

        if( text.length() % 2 != 0 )
            throw new IOException( "hexBinary value has an odd number of digits: " + text );

        byte[] bytes = new byte[ text.length() / 2 ];

        try
        {
            // parseInt accepts either case, and the byte cast keeps the low 8 bits, so FF becomes
            // -1.
            for( int i = 0; i < bytes.length; i++ )
                bytes[ i ] = (byte)Integer.parseInt( text.substring( 2 * i, 2 * i + 2 ), 16 );
        }
        catch( NumberFormatException exception )
        {
            throw new IOException( exception.toString() );
        }

        return bytes;
    }
}
