package electric.xml.io.simple;

import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * The xsd:anyType type, bound to Object. A value is written with the type of its own class;
 * a value read without xsi:type is its text.
 */
public class AnyType extends SimpleType
{
    public AnyType()
    {
        super( new Schema( SchemaProperties.getDefaultSchema() ), "anyType", Object.class );
    }

    public Type getRuntimeType( Object object, Namespaces context ) throws SchemaException
    {
        // A null value has no class, so it is written as anyType itself.
        if( object == null )
            return this;

        // Uses the type mapped for the value's actual class, e.g. Integer rather than Object.
        return context.getTypeForJavaClass( object.getClass() );
    }

    protected Object fromText( String text ) throws IOException
    {
        // Untyped content stays a String, white space included.
        return text;
    }
}
