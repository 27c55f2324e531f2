/*
 * Reads and writes one named field of the Java class that the owning IAccessible supplies. The
 * Field is looked up by reflection the first time get or set needs it, and is then cached. The
 * constructor turns the given name into a Java identifier when it is not one already.
 * annotateSchema writes that name as a map:field attribute, and writeJava writes it as a public
 * field declaration.
 */
package electric.xml.io.accessors;

import electric.util.ArrayUtil;
import electric.util.JavaNames;
import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * A FieldAccessor is responsible for getting and setting values in
 * fields in Java objects.
 */

public class FieldAccessor extends Accessor
{
    private String name; // name of the field
    private Field field;

    public FieldAccessor( IAccessible accessible, String name )
    {
        super( accessible );
        // Names that are already valid identifiers are kept; any other name is mapped through
        // JavaNames.getJavaName, and that mapped form is used for lookup, annotation and generated
        // code alike.
        this.name = JavaNames.isJavaIdentifier( name ) ? name : JavaNames.getJavaName( name );
    }

    public String toString()
    {
        return "FieldAccessor( "+name+" )";
    }

    /**
     * @param sourceValue value read from stream
     */
    public void set( Value user, Value sourceValue ) throws Exception
    {
        Object value = sourceValue.getObject();
        // A null read from the stream leaves the field at whatever value it already holds, instead
        // of writing null into it.
        if ( value == null )
        {
            return;
        }

        // Field.set does not convert array types, so an int[] read from XML must become an
        // Integer[] when the field is declared with a non-primitive array type; a field declared
        // int[] takes the value unchanged.
        if ( value.getClass().isArray() &&
             ArrayUtil.isPrimitiveArray( value ) &&
             !ArrayUtil.isPrimitiveArray( getField().getType() ) )
        {
            value = ArrayUtil.convertToWrapperArray( value );
        }

        // set the new field value
        getField().set( user.object, value );
    }

    public Object get( Object javaObject ) throws Exception
    {
        return getField().get( javaObject );
    }

    /**
     * Synchronized so concurrent first calls share one lookup. If the lookup fails, field stays
     * null and the SchemaException is thrown again on the next call, which retries the search.
     */
    private synchronized Field getField() throws NoSuchFieldException, SchemaException
    {
        if ( field != null )
        {
            return field;
        }
        Class javaClass = accessible.getAccessibleJavaClass();
        field = Reflect.getDeclaredField( javaClass, name );
        if ( field == null )
        {
            throw new SchemaException( "could not find field "+name+" in java class "+javaClass.getName() );
        }
        else
        {
            // attempt to set the field accessible
            if ( Accessibility.canSetAccessible() )
            {
                // Lets non-public fields be read and written; when Accessibility reports this
                // cannot be done, only fields that reflection already allows will work.
                Accessibility.setAccessible( new Field[] { field }, true );
            }
        }
        return field;
    }

    public void annotateSchema( Element schemaElement )
    {
        schemaElement.setAttribute( "map:field", name );
    }

    public void writeJava( PrintWriter writer ) throws SchemaException
    {
        writer.println( "  public "+getJavaName()+" "+name+";" );
    }
}
