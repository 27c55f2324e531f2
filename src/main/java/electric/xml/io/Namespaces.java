/*
 * Keeps one registry of named schema items, mostly XML types, for a given schema version, and
 * resolves types by qualified name or by Java class. Each lookup tries the `items` array first,
 * then a `Mappings` entry, then each registered `ITypeFactory` in the order it was added. Any new
 * type is stored through `addType`, so later lookups return the same instance. The constructor
 * seeds the registry with an array-of-any type, a serialize type and the version's simple types
 * marked dominant. The `getPrefix` helpers make sure an XML element's root declares a prefix for a
 * namespace.
 */
package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.util.classloader.ClassLoaders;
import electric.util.product.Product;
import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeType;
import electric.xml.io.simple.AnyType;

import java.util.Enumeration;
import java.util.Vector;

public final class Namespaces
{
  
  /**
   * Shared by every instance and filled only through `addTypeFactory`; its order sets which
   * factory wins when several could build a type.
   */
  private static ITypeFactory[] typeFactories = new ITypeFactory[0];
  
  private String           version;
  private IQNamed[]        items;
  /**
   * Simple type names looked up per version in `initSimpleTypes`; the types found are flagged
   * dominant so they win class-based lookups.
   */
  private static final String[] dominantSimpleTypeNames;
  
  static
  {
    dominantSimpleTypeNames = new String[]{ "anyType", "anyURI", "base64Binary", "boolean", "byte", "dateTime", "decimal", "duration", 
                                            "double", "hexBinary", "int", "integer", "long", "float", "short", "string", "unsignedShort" };
    // Runs after the name table is built, since startup may already create a Namespaces.
    Product.startup();
  }
  
  private Namespaces()
  {
    // Leaves `version` null and registers nothing, unlike the public constructor.
    items = new IQNamed[0];
  }
  
  public Namespaces( String version )
  {
    items = new IQNamed[0];
    this.version = version;
  
    // Registered before the simple types, so these two items sit at the front of `items`.
    addItem( new ArrayType( new AnyType() ) );
    addItem( new SerializeType( null, SchemaProperties.getTmeNamespace(), "java", Void.class ) );
    
    try {
      initSimpleTypes();
      
    } catch( SchemaException e ) {
      // A `SchemaException` from the simple-type setup surfaces as an unchecked exception, so
      // callers need no `throws` clause.
      throw new IllegalArgumentException( "could not create Namespaces with a version "+version+".\n  exception thrown was "+e.toString() );
    }
  }
  
  
  public String getVersion()
  {
    return version;
  }

  public IQNamed[] getItems()
  {
    // Returns the field itself rather than a copy.
    return items;
  }
  
  public synchronized Enumeration getItems( Class aClass )
  {
    Vector typeList = new Vector();
    
    // Matches by `isInstance`, so asking for a superclass or interface also returns items of its
    // subtypes.
    for( int i=0; i<items.length; i++ ) {
      if( aClass.isInstance( items[i] ) )
        typeList.addElement( items[ i ] );
    }
    
    return typeList.elements();
  }
  
  public synchronized void addItem( IQNamed schema )
  {
    items = (IQNamed[])ArrayUtil.addElement( items, schema );
  }
  
  public synchronized void removeItem( IQNamed schema )
  {
    items = (IQNamed[])ArrayUtil.removeElement( items, schema );
  }
  
  public IQNamed getItem( String qname, Class aClass ) throws SchemaException
  {
    // Splits at the last colon, so a namespace that holds colons stays whole: "urn:a:T" gives
    // namespace "urn:a" and name "T".
    int index = qname.lastIndexOf( ':' );
    
    if( index == -1 )
      return getItem( "", qname, aClass );

    return getItem( qname.substring( 0, index ), qname.substring( index+1 ), aClass );
  }
  
  /**
   * Returns the first item in registration order whose namespace, name and class all match; a
   * duplicate added later is never returned.
   */
  public synchronized IQNamed getItem( String namespace, String name, Class aClass ) throws SchemaException
  {
    for( int i=0; i<items.length; i++ )
    {
      IQNamed item = items[ i ];
      
      if( namespace.equals( item.getNamespace() ) && name.equals( item.getName() ) && aClass.isInstance( item ) )
        return item;
    }
    
    // Builds the qname for the message only, leaving off the colon when the namespace is empty.
    String prefix = namespace.equals( "" ) ? "" : namespace + ":";
    String qname = prefix + name;
    
    throw new SchemaException( "could not find a "+aClass.getName()+" with qname "+qname );
  }
  
  public Type getTypeForJavaClass( Class aClass ) throws SchemaException
  {
    Type type = getCachedTypeForJavaClass( aClass );
    
    if( type != null )
      return type;
    
    Mapping instance = Mappings.getMapping( aClass.getName() );

    if( instance != null ) {
      type = instance.newType( this );
      // The mapping builds the type without the class, so it is bound here before caching so that
      // `getCachedTypeForJavaClass` can find it next time.
      type.setJavaClass( aClass );
      // If an equal namespace and name is already cached, `addType` hands back that older type,
      // not this new one.
      return addType( type );
    }
    
    for( int i=0; i<typeFactories.length; i++ )
    {
      type = typeFactories[ i ].newType( this, aClass );
      
      if( type != null )
        return addType( type );
    }
    
    throw new SchemaException( "could not find XML type associated with "+aClass.getName() ); 
  }
  
  public Type getTypeWithQName( String qname ) throws SchemaException
  {
    int index = qname.lastIndexOf( ':' );
    
    if( index == -1 )
      return getTypeWithName( "", qname );
    
    return getTypeWithName( qname.substring( 0, index ), qname.substring( index+1 ) );
  }
  
  public Type getTypeWithName( String namespace, String name ) throws SchemaException
  {
    Type type = getCachedType( namespace, name );
    
    if( type != null )
      return type;

    // Reached only on a cache miss; the mapping's type goes through `addType` so it is cached.
    Mapping instance = Mappings.getMapping( namespace, name );
    
    if( instance != null )
      return addType( instance.newType( this ) );
      
    for( int i=0; i<typeFactories.length; i++ )
    {
      type = typeFactories[ i ].newType( this, namespace, name );
      
      if( type != null )
        return addType( type );
    }
    
    String prefix = namespace.equals( "" ) ? "" : namespace + ":";
    String qname = prefix + name;
    
    throw new SchemaException( "could not find a type with qname "+qname );
  }
  
  public Type getTypeWithQName( Element parent, String qname ) throws SchemaException
  {
    int index = qname.lastIndexOf( ':' );
    
    if( index == -1 )
    {
      // An unprefixed name takes the parent's default namespace, or "" when none is declared.
      String namespace = parent.getNamespace( "" );
      
      if( namespace != null )
        return getTypeWithName( namespace, qname );
      
      return getTypeWithName( "", qname );
    }
      
    // The prefix is resolved through the parent element's declarations, not taken as a namespace
    // itself.
    return getTypeWithName( parent.getNamespace( qname.substring( 0, index ) ), qname.substring( index+1 ) );
  }
  
  public Type getTypeWithSchema( String namespace, String name, Element schema ) throws SchemaException
  {
    // Skips both the cache and `Mappings`: only factories given the schema element can build the
    // type, and with no factories it always throws.
    for( int i=0; i<typeFactories.length; i++ )
    {
      Type type = typeFactories[ i ].newType( this, namespace, name, schema );
      
      if( type != null )
        return addType( type );
    }
    
    throw new SchemaException( "could not find a type with qname "+namespace+":"+name );
  }
  
  private synchronized Type addType( Type type ) throws SchemaException
  {
    // Keeps (namespace, name) unique among cached types, and the first type stored wins.
    Type existing = getCachedType( type.getNamespace(), type.getName() );
    
    if( existing != null )
      return existing;
    
    if( type instanceof ArrayType ) {
      try {
        // Registers the component first so it sits before its array in `items`; a component that
        // cannot be added is ignored and the array is still stored.
        addType( ((ArrayType)type).getComponentType() );
      } catch( SchemaException e ) {
        //nothing to do
      }
    }
      
    items = (IQNamed[])ArrayUtil.addElement( items, type );
    return type;
  }

  public Type getCachedTypeForJavaClass( Class aClass ) throws SchemaException
  {
    Type match = null;
    IQNamed[] items = getItems();
    
    for( int i=0; i<items.length; i++ )
    {
      IQNamed item = items[ i ];
      
      if( item instanceof Type && aClass.equals( ((Type)item).getJavaClass() ) )
      {
        // A dominant type is returned at once; otherwise the first non-dominant match in
        // registration order is kept as the fallback.
        if( ((Type)item).isDominant() )
          return (Type)item;
        
        if( match == null )
          match = (Type)item;
      }
    }
    
    return match;
  }
  
  public Type getCachedTypeWithJavaName( String java_name ) throws SchemaException
  {
    IQNamed[] items = getItems();
    
    for( int i=0; i<items.length; i++ )
    {
      IQNamed item = items[ i ];
      
      // Compares only the Java name, so the first type with that name wins whatever its namespace.
      if( item instanceof Type && java_name.equals( ((Type)item).getJavaName() ) )
        return (Type)item;
    }
    
    return null;
  }
  
  private Type getCachedType( String namespace, String name )
  {
    IQNamed[] items = getItems();
    
    for( int i=0; i<items.length; i++ )
    {
      IQNamed item = items[ i ];
      
      if( item instanceof Type && namespace.equals( item.getNamespace() ) && name.equals( item.getName() ) )
        return (Type)item;
    }
    
    return null;
  }
  
  public static String getPrefix( Element element, String namespace, String defaultPrefix )
  {
    // The empty namespace needs no prefix and is never declared.
    if( namespace.equals( "" ) )
      return "";
    
    String prefix = element.getNamespacePrefix( namespace );
    
    if( prefix != null )
      return prefix;
    
    // if prefix is already taken then create a new one
    if( element.getNamespace( defaultPrefix ) != null )
      defaultPrefix = "ns"+element.getRoot().getAttributeObjects().size();
    
    // Declared on the root rather than on `element`, so the prefix is in scope for the whole
    // document.
    element.getRoot().setNamespace( defaultPrefix, namespace );
    return defaultPrefix;
  }
  
  public static String getPrefix( Element element, String namespace  )
  {
    // With no preferred prefix, the default is again "ns" plus the root attribute count.
    return getPrefix( element, namespace, "ns"+element.getRoot().getAttributeObjects().size() );
  }
  
  public static synchronized void addTypeFactory( String className )
  {
    try
    {
      // Needs a public no-argument constructor; any failure to load, build or cast is printed and
      // the factory is skipped.
      ITypeFactory factory = (ITypeFactory)ClassLoaders.loadClass( className ).newInstance();
      addTypeFactory( factory );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    } 
  }
  
  public static synchronized void addTypeFactory( ITypeFactory factory )
  {
    typeFactories = (ITypeFactory[])ArrayUtil.addElement( typeFactories, factory );
  }
  
  private void initSimpleTypes() throws SchemaException
  {
    Type type = null;
    
    for( int i=0; i<dominantSimpleTypeNames.length; i++ )
    {
      // A name with no mapping for this version, or whose mapping yields null, is skipped.
      Mapping instance = Mappings.getMapping( version, dominantSimpleTypeNames[ i ] );
      
      if( instance != null )
      {
        type = instance.newType( this );
        
        if( type != null ) 
        {
          type.setDominant( true );
          addType( type );
        }
      }
    }
  }

}
