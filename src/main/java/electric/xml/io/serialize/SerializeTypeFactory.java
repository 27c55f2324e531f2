package electric.xml.io.serialize;

import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexTypeFactory;
import electric.xml.io.schema.SchemaProperties;

import java.io.Serializable;
import java.lang.reflect.Modifier;

/**
 * Type factory for Java serialization. With useJavaSerialization on it takes every serializable
 * class; otherwise only those the complex-type factory leaves alone (java.* classes and classes
 * without a no-argument constructor), so its place in the factory list does not matter. All such
 * classes share the one SerializeType named tme:java.
 */
public class SerializeTypeFactory implements ITypeFactory
{
    private static boolean useJavaSerialization = false;

    public static void setUseJavaSerialization( boolean value )
    {
        useJavaSerialization = value;
    }

    public Type newType( Namespaces namespaces, Class javaClass )
    {
        // Only concrete classes get this type; arrays, primitives, interfaces and abstract classes
        // are left to other factories.
        if( javaClass.isArray() || javaClass.isPrimitive() || javaClass.isInterface() || Modifier.isAbstract( javaClass.getModifiers() ) )
            return null;

        if( !Serializable.class.isAssignableFrom( javaClass ) )
            return null;

        // With the switch off, beans stay with the complex-type factory.
        if( !useJavaSerialization && ComplexTypeFactory.isBean( javaClass ) )
            return null;

        // A new Type on each call, but all share the name java in the platform namespace, so the
        // type name does not tell classes apart.
        return new SerializeType( namespaces, SchemaProperties.getTmeNamespace(), "java", javaClass );
    }

    /**
     * Lookups by name never match here.
     */
    public Type newType( Namespaces namespaces, String namespace, String name )
    {
        return null;
    }

    public Type newType( Namespaces namespaces, String namespace, String name, Element schema )
    {
        return null;
    }
}
