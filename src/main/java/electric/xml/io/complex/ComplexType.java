/*
 * Maps an XML complex type to and from Java objects. readSchema fills a content model, an
 * attribute list and an optional base QName from a complexType declaration; writeSchema,
 * writeJava, writeObject and readObject then walk those same parts. In each walk the base, when
 * present, is handled before this type's own attributes and model (writeJava puts it in the
 * extends clause), so inherited content comes first. A base named in a schema is kept as a QName
 * until getBase resolves it through the Namespaces, so code calls getBase() before touching the
 * base field.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.All;
import electric.xml.io.model.Choice;
import electric.xml.io.model.Group;
import electric.xml.io.model.IModel;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * A bean or record type: attributes plus a content model, optionally extending a base complex
 * type whose content comes first.
 */
public class ComplexType extends Type
{
  private IModel model;
  /**
   * Starts empty rather than null so the loops need no null check; readSchema grows it one
   * attribute at a time.
   */
  private SchemaAttribute[] attributes = new SchemaAttribute[ 0 ];
  private Type base;
  /**
   * The base in resolved "namespace:local" form from Element.getQName, or null when the
   * declaration has no extension.
   */
  private String baseQName;

  public ComplexType()
  {
  }

  public ComplexType( Schema schema )
  {
    super( schema, null, null );
  }

  public IModel getModel()
  {
    return model;
  }

  public void setModel( IModel model )
  {
    this.model = model;
  }

  public void setBase( Type base )
  {
    this.base = base;
  }

  /**
   * A base named in a schema is resolved on first use.
   */
  public synchronized Type getBase() throws SchemaException
  {
    // Once the lookup succeeds the field is set and later calls skip it; synchronized so
    // concurrent callers do not both resolve it.
    if( base == null && baseQName != null )
      base = getNamespaces().getTypeWithQName( baseQName );

    return base;
  }

  /**
   * Moves the model and attributes along, so they share this type's schema settings.
   */
  public void setSchema( Schema schema )
  {
    super.setSchema( schema );

    if( model != null )
      model.setSchema( schema );

    for( int i = 0; i < attributes.length; i++ )
      attributes[ i ].setSchema( schema );
  }

  public synchronized String getJavaName() throws SchemaException
  {
    // Computed from the namespace and local name on first call and cached in the inherited field.
    if( javaName == null )
      javaName = Mappings.getJavaName( getNamespace(), name );

    return javaName;
  }

  /**
   * An instance of a subclass is written with the subclass's own type.
   */
  public Type getRuntimeType( Object object, Namespaces namespaces ) throws SchemaException
  {
    // For example, a type built for class A that is given an instance of subclass B returns B's
    // type, so B's extra members get written. A type with no Java class always returns itself.
    if( javaClass != null && object.getClass() != javaClass )
      return namespaces.getTypeForJavaClass( object.getClass() );

    return this;
  }

  public void addDependencies( Vector vector ) throws SchemaException
  {
    // getBase() is called rather than reading the field so that a pending baseQName is resolved
    // first.
    if( getBase() != null )
      vector.addElement( base );

    if( model != null )
      model.addDependencies( vector );

    for( int i = 0; i < attributes.length; i++ )
      attributes[ i ].addDependencies( vector );
  }

  public void readSchema( Element element ) throws SchemaException
  {
    for( Elements children = element.getElements(); children.hasMoreElements(); )
    {
      Element child = children.next();
      String kind = child.getName();

      // The extension or restriction element is read by recursion, so the particle and attributes
      // inside it become this type's own. Only an extension records a base. Of the particle kinds,
      // a later one replaces an earlier model, while attributes accumulate.
      if( kind.equals( "complexContent" ) )
      {
        Element derivation = child.getElement( "extension" );

        if( derivation != null )
          baseQName = derivation.getQName( derivation.getAttributeValue( "base" ) );
        else
          derivation = child.getElement( "restriction" );

        if( derivation != null )
          readSchema( derivation );
      }
      else if( kind.equals( "sequence" ) )
        model = new Sequence( this, child );
      else if( kind.equals( "all" ) )
        model = new All( this, child );
      else if( kind.equals( "choice" ) )
        model = new Choice( this, child );
      else if( kind.equals( "group" ) )
        model = new Group( this, child );
      else if( kind.equals( "attribute" ) )
        attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, new SchemaAttribute( this, child ) );
    }
  }

  /**
   * Writes complexType, named unless anonymous, with an extension of the base if there is one.
   */
  public void writeSchema( Element schema, boolean all ) throws SchemaException
  {
    String xsd = Namespaces.getPrefix( schema, SchemaProperties.getDefaultSchema(), "xsd" );
    Element content = schema.addElement( xsd, "complexType" );

    if( !anonymous )
      content.setAttribute( "name", name );

    if( getBase() != null )
    {
      // A base from another namespace needs an import in this schema.
      if( !base.getNamespace().equals( getNamespace() ) )
        appendImport( schema, base.getNamespace() );

      // content now points at the extension element, so the model and attributes below are written
      // inside it.
      content = content.addElement( xsd, "complexContent" ).addElement( xsd, "extension" );
      content.setAttribute( "base", base.getName( content ) );
    }

    if( model != null )
      model.writeSchema( content, all );

    for( int i = 0; i < attributes.length; i++ )
      attributes[ i ].writeSchema( content, all );
  }

  public void writeJava( PrintWriter writer ) throws SchemaException
  {
    String javaName = getJavaName();
    String javaPackage = Strings.getJavaPackage( javaName );

    if( javaPackage != null )
    {
      writer.println( "package " + javaPackage + ";" );
      writer.println();
    }

    writer.println( "public class " + Strings.getLocalJavaName( javaName ) + (getBase() == null ? "" : " extends " + base.getJavaName()) );
    writer.println( "  {" );

    for( int i = 0; i < attributes.length; i++ )
      attributes[ i ].writeJava( writer );

    if( model != null )
      model.writeJava( writer );

    writer.println( "  }" );
  }

  public void writeObject( IWriter writer, Object object ) throws IOException
  {
    // Writes to the same writer and object first, matching the order that readObject reads in.
    if( getBase() != null )
      base.writeObject( writer, object );

    for( int i = 0; i < attributes.length; i++ )
      writer.writeObject( attributes[ i ], object );

    if( model != null )
      model.writeObject( writer, object );
  }

  /**
   * The instance is put into the value before its members are read, so references back to it
   * resolve; a value that already holds an object (from a subclass) is filled in place.
   */
  public void readObject( IReader reader, Value value ) throws IOException
  {
    if( value.getObject() == null )
    {
      try
      {
        // setAccessible lets a private no-argument constructor be used too.
        Constructor constructor = getJavaClassWithCheck().getDeclaredConstructor( new Class[ 0 ] );
        constructor.setAccessible( true );
        value.setObject( constructor.newInstance( new Object[ 0 ] ) );
      }
      catch( SchemaException e )
      {
        // Rethrown unchanged so the generic catch below does not wrap it.
        throw e;
      }
      catch( Exception e )
      {
        // Any reflection failure, such as a missing constructor, an abstract class or a throwing
        // constructor, ends up here.
        throw new IOException( "could not create an instance of " + getJavaName() + ": " + e );
      }
    }

    // The value already holds the instance, so the base fills its inherited members in place
    // rather than creating a second object.
    if( getBase() != null )
      base.readObject( reader, value );

    for( int i = 0; i < attributes.length; i++ )
      attributes[ i ].readObject( reader, value );

    if( model != null )
      model.readObject( reader, value );
  }
}
