package electric.xml.io.accessors;

import electric.util.JavaNames;
import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.util.reflect.BeanField;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.BooleanType;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * A PropertyAccessor is responsible for getting and setting values in Java beans.
 */

public class PropertyAccessor extends Accessor
{
    private String name; // name of the java bean property
    private BeanField field;

    public PropertyAccessor( IAccessible user, String name )
    {
        super( user );
        this.name = name;
    }

    public PropertyAccessor( IAccessible user, String name, BeanField field )
    {
        super( user );
        this.name = name;
        this.field = field;
    }

    public String toString()
    {
        return "PropertyAccessor( "+name+" )";
    }

    /**
     * @param user java object onto which we will set the property
     * @param value value read from stream
     */
    public void set( Value user, Value value ) throws Exception
    {
        getField().set( user.object, value.object );
    }

    public Object get( Object javaObject ) throws Exception
    {
        return getField().get( javaObject );
    }

    /**
     * Resolves the bean property lazily and caches it. The constructor that takes a BeanField
     * skips the lookup.
     */
    private synchronized BeanField getField() throws SchemaException
    {
        if ( field != null )
        {
            return field;
        }
        Class javaClass = accessible.getAccessibleJavaClass();
        field = BeanField.getBeanField( javaClass, name );
        if ( field == null )
        {
            throw new SchemaException( "could not find property "+name+" in java class "+javaClass.getName() );
        }
        else
        {
            // attempt to set the field accessible
            if ( Accessibility.canSetAccessible() )
            {
                // Both the getter and the setter of the bean property are made accessible
                // together.
                Accessibility.setAccessible( new Method[] { field.get, field.set }, true );
            }
        }
        return field;
    }

    public void annotateSchema( Element schemaElement )
    {
        schemaElement.setAttribute( "map:property", name );
    }

    public void writeJava( PrintWriter writer ) throws SchemaException
    {
        // Boolean-typed properties get an "is" getter; all other types use "get".
        String getPrefix = accessible.getAccessibleType() instanceof BooleanType ? "is" : "get";
        String javaName = getJavaName();
        // The backing field is named with the mapped Java identifier, and the accessor method
        // names come from the capitalized name, mapped to a Java identifier.
        String field = JavaNames.isJavaIdentifier( name ) ? name : JavaNames.getJavaName( name );
        String property = JavaNames.getJavaName( Strings.getCapitalized( name ) );

        writer.println();
        writer.println( "  "+javaName+" "+field+";" );
        writer.println();
        writer.println( "  public "+javaName+" "+getPrefix+property+"()" );
        writer.println( "    {" );
        writer.println( "    return "+field+";" );
        writer.println( "    }" );
        writer.println();
        writer.println( "  public void set"+property+"( "+javaName+" value )" );
        writer.println( "    {" );
        writer.println( "    "+field+" = value;" );
        writer.println( "    }" );
    }
}
