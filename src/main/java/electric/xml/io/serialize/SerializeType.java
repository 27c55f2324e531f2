/*
 * Carries a serializable object as element text. writeObject serializes it with Java serialization
 * into memory and writes the bytes as base64; readObject decodes the text and deserializes it.
 * During deserialization each class is looked up through ClassLoaders, and the stream's own
 * resolution is used only when that lookup fails.
 */
package electric.xml.io.serialize;

import electric.util.Base64;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Type for objects that travel as Java serialization: the element text is the base64 form of
 * the serialized bytes.
 */
public class SerializeType extends Type
{
    /**
     * The type gets a new Schema built from the namespaces and the given namespace.
     * SerializeTypeFactory passes the platform namespace and the name java for every class it
     * maps.
     */
    public SerializeType( Namespaces namespaces, String namespace, String name, Class javaClass )
    {
        super( new Schema( namespaces, namespace ), name, javaClass );
    }

    /**
     * Built in, so no schema is written for it.
     */
    public boolean isStandard()
    {
        return true;
    }

    public void writeObject( IWriter writer, Object object ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream output = new ObjectOutputStream( bytes );
        output.writeObject( object );
        // Closing the stream flushes its buffered block data into the byte array, so toByteArray
        // must come after close or the tail of the stream could be missing.
        output.close();
        writer.writeText( Base64.toBase64( bytes.toByteArray() ) );
    }

    /**
     * Classes are resolved through ClassLoaders first, so application classes are found.
     */
    public void readObject( IReader reader, Value value ) throws IOException
    {
        byte[] bytes = Base64.fromBase64( reader.readString() );
        ObjectInputStream input = new ObjectInputStream( new ByteArrayInputStream( bytes ) )
        {
            protected Class resolveClass( ObjectStreamClass description ) throws IOException, ClassNotFoundException
            {
                try
                {
                    return ClassLoaders.loadClass( description.getName() );
                }
                catch( ClassNotFoundException exception )
                {
                    return super.resolveClass( description );
                }
            }
        };

        try
        {
            value.setObject( input.readObject() );
        }
        catch( ClassNotFoundException exception )
        {
            // A class that neither loader can find reaches the caller as an IOException carrying
            // the original exception's text, since readObject may throw only IOException.
            throw new IOException( exception.toString() );
        }
    }
}
