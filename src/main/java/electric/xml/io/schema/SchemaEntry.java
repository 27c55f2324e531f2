package electric.xml.io.schema;

import electric.util.IQNamed;
import electric.util.Value;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.Accessor;
import electric.xml.io.accessors.IAccessible;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Base of the named schema particles (elements, attributes and groups). The type is resolved
 * lazily from typeQName or refQName on first use.
 */
public abstract class SchemaEntry implements IQNamed, IAccessible
{
  /**
   * This is the log code under which exceptions are reported.
   */
  protected static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

  /**
   * Appended to an element or attribute name to name its anonymous inner type.
   */
  protected static String ANONYMOUS_SUFFIX = "Anonymous";

  protected Type parentType;
  protected Schema schema;
  protected String name;
  protected Type type;
  protected String typeQName;
  protected String refQName;
  protected Accessor accessor;
  /**
   * Both default to 1, meaning the entry occurs exactly once.
   */
  protected int minOccurs = 1;
  protected int maxOccurs = 1;
  protected boolean useAnonymous;

  public SchemaEntry( Type parent )
  {
    this.parentType = parent;
    // The parent must not be null. The entry takes the parent's schema.
    this.schema = parent.getSchema();
  }

  public SchemaEntry( Schema schema )
  {
    this.schema = schema;
  }

  public SchemaEntry( Schema schema, String name, Type type )
  {
    this.schema = schema;
    this.name = name;
    this.type = type;
  }

  public static void setAnonymousSuffix( String suffix )
  {
    // The suffix is static, so it changes the names made afterwards for every entry.
    ANONYMOUS_SUFFIX = suffix;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * The name as written in the given element, prefixed when the namespace needs it.
   */
  public String getName( Element element )
  {
    return Type.getName( getNamespace(), name, element );
  }

  public String getNamespace()
  {
    return schema.getTargetNamespace();
  }

  public Schema getSchema()
  {
    return schema;
  }

  public void setSchema( Schema schema )
  {
    this.schema = schema;
  }

  public void setAccessor( Accessor accessor )
  {
    this.accessor = accessor;
  }

  public void setUseAnonymous( boolean useAnonymous )
  {
    this.useAnonymous = useAnonymous;
    // A type that is already set gets the flag now.
    if( type != null )
      type.setAnonymous( useAnonymous );
  }

  /**
   * A ref takes the type of the global entry of the same kind that it names.
   */
  public synchronized Type getType() throws SchemaException
  {
    // This is synchronized so that concurrent first calls resolve the type once. typeQName takes
    // precedence over refQName. With neither set and no type, null is returned.
    if( type == null && typeQName != null )
      type = schema.getNamespaces().getTypeWithQName( typeQName );
    else if( type == null && refQName != null )
      type = ((SchemaEntry)schema.getNamespaces().getItem( refQName, getClass() )).getType();

    return type;
  }

  public void addDependencies( Vector vector ) throws SchemaException
  {
    Type type = getType();

    if( type != null )
      vector.addElement( type );
  }

  /**
   * Imports the namespace of this entry's type into the enclosing schema element when it is
   * foreign.
   */
  protected void appendImport( Element element ) throws SchemaException
  {
    String namespace = getType().getNamespace();

    // A type in this entry's own namespace needs no import.
    if( namespace.equals( getNamespace() ) )
      return;

    org.w3c.dom.Node node = element;

    // The walk climbs to the enclosing schema element. If it reaches a non-element first, the
    // import goes on the given element.
    while( node instanceof Element && !((Element)node).getName().equals( "schema" ) )
      node = node.getParentNode();

    Type.appendImport( node instanceof Element ? (Element)node : element, namespace );
  }

  public Class getAccessibleJavaClass() throws SchemaException
  {
    // A top-level entry has no parent type, so it has no accessible class.
    return parentType == null ? null : parentType.getJavaClass();
  }

  public String getAccessibleJavaName() throws SchemaException
  {
    return getJavaName();
  }

  public Type getAccessibleType() throws SchemaException
  {
    return getType();
  }

  public abstract String getJavaName() throws SchemaException;

  public abstract Class getJavaClass() throws SchemaException;

  public abstract void writeJava( PrintWriter writer ) throws SchemaException;

  public abstract void readSchema( Element element ) throws SchemaException;

  public abstract void writeSchema( Element element, boolean all ) throws SchemaException;

  public abstract void writeObject( IWriter writer, Object object ) throws IOException;

  public abstract void readObject( IReader reader, Value value ) throws IOException;
}
