package electric.xml.io.simple;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.util.reflect.Wrappers;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * A built-in XSD simple type whose value is the element text. By default the text is
 * toString() of the value and is read back through the Java class's String constructor (or the
 * primitive's parser), which serves numbers, BigDecimal, BigInteger, URI, Duration and char. The
 * standard map names this class, or a subclass, for each built-in type.
 */
public class SimpleType extends Type
{
    /**
     * Leaves javaClass unset; getJavaClass resolves it later from the Java name.
     */
    public SimpleType()
    {
    }

    public SimpleType( Schema schema, String name, Class javaClass )
    {
        super( schema, name, javaClass );
    }

    public boolean isStandard()
    {
        return true;
    }

    public boolean isMultiReference()
    {
        return false;
    }

    /**
     * Map files name primitives such as "int", which cannot be loaded as classes.
     */
    public synchronized Class getJavaClass() throws SchemaException
    {
        // Synchronized so the class is set once for all threads; for a name that is no primitive
        // this gives null and super.getJavaClass() resolves it.
        if( javaClass == null && getJavaName() != null )
            javaClass = Wrappers.getPrimitiveClass( getJavaName() );

        return super.getJavaClass();
    }

    public void writeObject( IWriter writer, Object object ) throws IOException
    {
        writer.writeText( toText( object ) );
    }

    public void readObject( IReader reader, Value value ) throws IOException
    {
        value.setObject( fromText( reader.readString() ) );
    }

    protected String toText( Object object ) throws IOException
    {
        // A null object throws NullPointerException.
        return object.toString();
    }

    /**
     * Surrounding white space is not part of the value. A wrapper class is parsed as its
     * primitive, since Character has no String constructor.
     */
    protected Object fromText( String text ) throws IOException
    {
        try
        {
            // A mapped class that cannot be loaded surfaces as IOException.
            Class javaClass = getJavaClassWithCheck();
            Class primitive = Wrappers.getPrimitiveClass( javaClass );
            // E.g. for Integer the text " 42 " is trimmed and parsed as the int 42.
            return Reflect.valueOf( text.trim(), primitive != null ? primitive : javaClass );
        }
        catch( ClassNotFoundException exception )
        {
            throw new IOException( exception.toString() );
        }
    }
}
