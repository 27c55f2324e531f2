package electric.xml.io.complex;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

/**
 * Makes ComplexTypes for Java beans (classes outside java.* with a no-argument constructor) and
 * for schema complexType declarations.
 */
public final class ComplexTypeFactory implements ITypeFactory
{
  /**
   * The type is named after the local class name in the package's namespace; its fields or bean
   * properties become a sequence, and a bean superclass becomes the base type.
   */
  public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
  {
    // an interface of a bean field has no content of its own: like Object, its values carry
    // their runtime types
    if( javaClass.isInterface() && !javaClass.getName().startsWith( "java." ) )
      return namespaces.getTypeForJavaClass( Object.class );

    // Arrays, primitives, java.* interfaces and classes that are not beans are left to other
    // factories.
    if( javaClass.isArray() || javaClass.isPrimitive() || javaClass.isInterface() || !isBean( javaClass ) )
      return null;

    String javaName = javaClass.getName();
    ComplexType type = new ComplexType( new Schema( namespaces, Mappings.getNamespace( Strings.getJavaPackage( javaName ) ) ) );
    // A nested class keeps its outer class in the name, so Outer$Inner becomes the type
    // "Outer.Inner".
    type.setName( Strings.getLocalJavaName( javaName ).replace( '$', '.' ) );
    type.setJavaClass( javaClass );

    // registered before the members are reflected, so a class that refers to itself finds it
    namespaces.addItem( type );

    try
    {
      Class superclass = javaClass.getSuperclass();

      // The superclass is never null here, because interfaces, primitives and arrays are already
      // out and Object fails isBean. A java.* superclass, Object included, gives no base type.
      if( !superclass.getName().startsWith( "java." ) )
        type.setBase( namespaces.getTypeForJavaClass( superclass ) );

      Sequence sequence = new Sequence( type );
      sequence.setElements( javaClass );
      type.setModel( sequence );
      return type;
    }
    catch( SchemaException e )
    {
      // The half-built type is dropped so that a later lookup of this class starts again rather
      // than finding a type with no model.
      namespaces.removeItem( type );
      throw e;
    }
  }

  /**
   * A name in a Java-package namespace is taken as a bean class of that package.
   */
  public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
  {
    String javaName = Mappings.getJavaName( namespace, name );

    if( javaName == null )
      return null;

    try
    {
      // A name that maps to a Java class that cannot be loaded means this factory has no type for
      // it, not an error.
      return newType( namespaces, ClassLoaders.loadClass( javaName ) );
    }
    catch( ClassNotFoundException e )
    {
      return null;
    }
  }

  public Type newType( Namespaces namespaces, String namespace, String name, Element schema ) throws SchemaException
  {
    // Other schema declarations, such as simpleType, are left to other factories.
    if( !schema.getName().equals( "complexType" ) )
      return null;

    ComplexType type = new ComplexType( new Schema( namespaces, namespace ) );
    type.setName( name );
    type.readSchema( schema );
    return type;
  }

  /**
   * A class outside java.* with a no-argument constructor: this factory's classes, which
   * SerializeTypeFactory leaves alone.
   */
  public static boolean isBean( Class javaClass )
  {
    if( javaClass.getName().startsWith( "java." ) )
      return false;

    try
    {
      // A private no-argument constructor also counts. A class whose constructors all take
      // arguments is not a bean.
      javaClass.getDeclaredConstructor( new Class[ 0 ] );
      return true;
    }
    catch( NoSuchMethodException e )
    {
      return false;
    }
  }
}
