package electric.xml.io;

import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

/**
 *  The Mapping holds what XML type a Java class was mapped to.
 */
public final class Mapping
{
  /** logged when their is an exception in resolving the name of a Java class */
  private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
  

  // the name of the java class
  private String  javaName;

  /** the name of the xml element */
  private String  name;

  /** the class name of the type to instantiate */
  private String  typeName;

  // the type element/attribute declaration
  private Type    type;
  /**
   * Holds the target namespace; getNamespace reads it, so every constructor must set it.
   */
  private Schema  schema;

  // is this a dominant type mapping
  private boolean dominant;


  /**
   * Create a new mapping.
   */
  public Mapping( String javaName, 
                  String namespace, 
                  String name, 
                  String type, 
                  boolean dominant )
  {
    this.javaName  = javaName;
    schema  = new Schema( namespace );
    this.name       = name; 
    this.typeName   = type;
    this.dominant   = dominant;
  }

  /**
   * Create a new mapping.
   */
  public Mapping( String javaName, 
                  String namespace, 
                  String name, 
                  Type type,
                  boolean dominant )
  {
    this.javaName  = javaName;
    schema  = new Schema( namespace );
    this.type       = type; 
    this.name       = name;
    this.dominant   = dominant;
  }

  /**
   * Create a new mapping.
   */
  public Mapping( String javaName, 
                  Schema schema, 
                  String name, 
                  Type type,
                  boolean dominant )
  {
    this.javaName  = javaName;
    this.schema     = schema;
    this.type       = type; 
    this.name       = name;
    this.dominant   = dominant;
  }

  /**
   * Create a new mapping from from a previously inferred type. 
   */
  public Mapping( Type type )
  {
    // javaName is left null here and is resolved later from the type by getJavaName.
    this.type       = type; 
    this.schema     = type.getSchema();
    this.name       = type.getName();
    this.dominant   = type.isDominant();
  }

  /**
   * Return a new Type instance.
   */
  public Type newType( Schema schema )
  {
    // When a type is held, each call returns a clone, so setting the schema never changes the
    // shared template.
    if ( type != null )
    {
      Type  result = Type.clone( type );
      result.setSchema( schema );
      return result;
    }
    else
    {
      try
      {
        // The first call loads typeName, keeps the new instance as this.type and returns that same
        // instance; later calls clone it. On failure the stack trace is printed and null is
        // returned.
        this.type = (Type)ClassLoaders.loadClass( typeName, getClass().getClassLoader() ).newInstance();
        this.type.setSchema( schema );
        this.type.setName( name );
        this.type.setJavaName( javaName );
        this.type.setDominant( dominant );
        return this.type;
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Return a new Type instance.
   */
  public Type newType( Namespaces namespaces )
  {
    if ( type != null )
    {
      Type  result = Type.clone(type);
      result.setNamespaces( namespaces );
      return result;
    }
    else
    {
      try
      {
        this.type = (Type)ClassLoaders.loadClass( typeName, getClass().getClassLoader() ).newInstance();
        // This changes the namespaces of the mapping's own schema, which all mappings built from
        // it share.
        schema.setNamespaces( namespaces );
        this.type.setSchema( schema );
        this.type.setName( name );
        this.type.setJavaName( javaName );
        this.type.setDominant( dominant );
        return this.type;
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }

    return null;
  }


  /**
   * Return true if this is a dominant type mapping.
   */
  public boolean isDominant()
  {
    return dominant;
  }


  /**
   * Return the mapped Java name.
   */
  public String getJavaName()
  {
    // Once resolved, the name is cached; a SchemaException is logged and null is returned, and the
    // next call tries again.
    if ( javaName != null )
      return javaName;
    
    if ( type != null )
    {
      try
      {
        return javaName = type.getJavaName();
      }
      catch ( SchemaException se )
      {
        if ( Log.isLogging(EXCEPTION_EVENT) )
          Log.log( EXCEPTION_EVENT, "error resolving type " + type.getQName(), se );
      }
    }

    return null;
  }
  
  
  /** Return the namespace that this mapping is in. */
  public String getNamespace()
  {
    return schema.getTargetNamespace();
  }

  
  /**
   * Return the element name.
   */
  public String getName()
  {
    return name;
  }

  
  /**
   * Return the schema.
   */
  public Schema getSchema()
  {
    return schema;
  }
}
