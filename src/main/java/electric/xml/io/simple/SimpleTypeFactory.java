package electric.xml.io.simple;

import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

/**
 * Type factory for the simpleType definitions of a schema; it makes a RestrictionType of each.
 * Built-in simple types come from the map files, so it answers no lookups by class or name.
 */
public class SimpleTypeFactory implements ITypeFactory
{
    public Type newType( Namespaces namespaces, Class javaClass )
    {
        return null;
    }

    public Type newType( Namespaces namespaces, String namespace, String name )
    {
        return null;
    }

    public Type newType( Namespaces namespaces, String namespace, String name, Element schema ) throws SchemaException
    {
        // Other schema elements, such as complexType, are left to other factories.
        if( !schema.getName().equals( "simpleType" ) )
            return null;

        RestrictionType type = new RestrictionType( new Schema( namespaces, namespace ), name );
        // The definition is read before the type is handed out; a bad one throws SchemaException
        // here.
        type.readSchema( schema );
        return type;
    }
}
