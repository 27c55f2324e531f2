package electric.xml.io.accessors;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * The owner of an Accessor: it tells the accessor which Java class holds the member, and the
 * Java name and Type of the member itself.
 */
public interface IAccessible
{
  /**
   * The class that declares the member, or null if unknown.
   */
  public Class getAccessibleJavaClass() throws SchemaException;

  /**
   * The Java type name of the member, as used in generated source.
   */
  public String getAccessibleJavaName() throws SchemaException;

  /**
   * This is the Type used to write and read the member.
   */
  public Type getAccessibleType() throws SchemaException;
}
