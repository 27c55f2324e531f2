package electric.xml.io;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Builds Types on demand for Namespaces. Each method returns null when the class, name or schema
 * is not of the kind the factory handles, so the next factory can be asked.
 */
public interface ITypeFactory
{
  public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException;

  /**
   * The type is looked up by namespace and local name, with no schema element given.
   */
  public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException;

  public Type newType( Namespaces namespaces, String namespace, String name, Element schema ) throws SchemaException;
}
