/*
 * Binds an element to a getter and an optional setter on the Java class that the IAccessible
 * supplies. Each Method is resolved by name on first use and then cached, and is made accessible
 * where that is allowed. set and get call the cached methods by reflection. annotateSchema records
 * both names as map:get and map:set. writeJava generates a backing field, a getter, and a setter
 * only when a set name exists.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.util.reflect.MethodLookup;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * A MethodAccessor binds XML elements to Java get/set methods.
 */

public class MethodAccessor extends Accessor
{
    private String getName; // name of the get method
    /**
     * When null, the binding is read-only: get works, but every set call throws
     * NoSuchMethodException.
     */
    private String setName; // name of the set method - may be null
    private Method getMethod;
    private Method setMethod;

    public MethodAccessor( IAccessible accessible, String getName, String setName )
    {
        super( accessible );
        this.getName = getName;
        this.setName = setName;
    }

    public String toString()
    {
        return "MethodAccessor( "+getName+", "+setName+" )";
    }

    public void set( Value user, Value xml ) throws Exception
    {
        // The XML value is passed unchanged as the single argument, so its runtime type must
        // already fit the setter's parameter type.
        getSetMethod().invoke( user.object, xml.object );
    }

    private synchronized Method getSetMethod() throws SchemaException, NoSuchMethodException
    {
        if ( setMethod != null )
        {
            return setMethod;
        }
        // Checked before any lookup. setMethod stays null in this case, so each later call fails
        // the same way.
        if ( setName == null )
        {
            throw new NoSuchMethodException( "No set method for element with get method"+getName );
        }
        // The 1 here and the 0 in getGetMethod match the argument counts used when set and get
        // invoke the methods.
        setMethod = MethodLookup.getMethod( accessible.getAccessibleJavaClass(), setName, 1 );

        // attempt to set the method accessible
        if ( Accessibility.canSetAccessible() )
        {
            Accessibility.setAccessible( new Method[] { setMethod }, true );
        }
        return setMethod;
    }

    public Object get( Object javaObject ) throws Exception
    {
        // A null argument array is accepted by Method.invoke as no arguments for a zero-parameter
        // getter.
        return getGetMethod().invoke( javaObject, null );
    }

    private synchronized Method getGetMethod() throws SchemaException, NoSuchMethodException
    {
        if ( getMethod != null )
        {
            return getMethod;
        }
        getMethod = MethodLookup.getMethod( accessible.getAccessibleJavaClass(), getName, 0 );

        // attempt to set the method accessible
        if ( Accessibility.canSetAccessible() )
        {
            Accessibility.setAccessible( new Method[] { getMethod }, true );
        }
        return getMethod;
    }

    public void annotateSchema( Element schemaElement )
    {
        schemaElement.setAttribute( "map:get", getName );
        schemaElement.setAttribute( "map:set", setName );
    }

    public void writeJava( PrintWriter writer ) throws SchemaException
    {
        String javaName = getJavaName();
        writer.println();
        // The generated backing field reuses the getter name as its identifier. For example,
        // getName "getCount" with Java name int gives a field "int getCount;", a method "public
        // int getCount()" returning it, and a setter that assigns "getCount = value".
        writer.println( "  "+javaName+" "+getName+";" );
        writer.println();
        writer.println( "  public "+javaName+" "+getName+"()" );
        writer.println( "    {" );
        writer.println( "    return "+getName+";" );
        writer.println( "    }" );
        writer.println();
        if ( setName != null )
        {
            writer.println( "  public void "+setName+"( "+javaName+" value )" );
            writer.println( "    {" );
            writer.println( "    "+getName+" = value;" );
            writer.println( "    }" );
        }
    }
}
