package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * An UnboundAccessor is responsible for finding Java members which correspond to
 * WSDL elements or schema particles.  In most cases, the accessor is not bound
 * at schema load time, e.g. we don't know which field we correspond to before we
 * see the XML.  When an UnboundAccessor is first used, it looks up a matching
 * member in the Java class.  Once an appropriate member is found, all
 * interactions are delegated to that member.
 */

public class UnboundAccessor extends Accessor
{

    private boolean bound; // true if this Accessor is bound to a particular field/method
    private Accessor accessor; // delegated accessor if we're bound
    private String name;
    private String field;
    private String property;
    private String get;
    private String set;

    /**
     * Reads map:field, map:property, then map:get/map:set from the schema element. The first one
     * present wins, and the later attributes are not read.
     */
    public UnboundAccessor( IAccessible accessible, String name, electric.xml.Element schemaElement ) throws SchemaException
    {
        super( accessible );
        this.name = name;

        // see if anything has been specified in the schema
        String ns = SchemaProperties.getTmeMap();

        field = schemaElement.getAttributeValue( ns, "field" );
        if ( field != null )
        {
            return; // use the field specified in the schema
        }

        property = schemaElement.getAttributeValue( ns, "property" );
        if ( property != null )
        {
            // use the property specified in the schema
            return;
        }

        get = schemaElement.getAttributeValue( ns, "get" );
        set = schemaElement.getAttributeValue( ns, "set" );

        // A setter needs a getter, so map:set without map:get is rejected when the schema is
        // loaded.
        if ( get == null && set != null )
        {
            throw new SchemaException( "cannot have a map:set without a map:get" );
        }
    }

    /**
     * @param user java object onto which we will set the value
     * @param value value read from stream
     */
    public void set( Value user, Value value ) throws Exception
    {
        // A null accessor means no matching member was found, and the value is silently dropped.
        Accessor a = getAccessor( false );
        if ( a != null )
        {
            a.set( user, value );
        }
    }

    public synchronized Object get( Object javaObject ) throws Exception
    {
        Accessor a = getAccessor( false );
        return a == null ? null : a.get( javaObject );
    }

    public synchronized void writeJava( PrintWriter writer ) throws SchemaException
    {
        // forWrite forces a binding that is never null, so generated source always has a member to
        // declare.
        getAccessor( true ).writeJava( writer );
    }

    public synchronized void annotateSchema( Element schemaElement ) throws SchemaException
    {
        Accessor a = getAccessor( false );
        if ( a != null )
        {
            a.annotateSchema( schemaElement );
        }
    }

    /**
     * Binding happens once. bound is set before resolving, so a null result (no member found) is
     * also cached, and later calls return null without searching again unless forWrite is set.
     */
    private synchronized Accessor getAccessor( boolean forWrite ) throws SchemaException
    {
        if ( bound && ( accessor != null || !forWrite ) )
        {
            // we already analyzed ourselves - return the cached accessor
            return accessor;
        }

        // The accessor kinds are tried in a fixed order: explicit field, then property, then
        // get/set, then a plain field when writing. Otherwise the Java class is searched by the
        // element name.
        bound = true;
        if ( field != null )
        {
            accessor = new FieldAccessor( accessible, field );
        }
        else if ( property != null )
        {
            accessor = new PropertyAccessor( accessible, property );
        }
        else if ( get != null )
        {
            accessor = new MethodAccessor( accessible, get, set );
        }
        else if ( forWrite )
        {
            // when writing, we can't be too lenient - just use the field
            accessor = new FieldAccessor( accessible, name );
        }
        else
        {
            // see if we can find reasonable member in the correct Java object type

            boolean isField = true;
            Class javaClass = accessible.getAccessibleJavaClass();
            if ( javaClass == null )
            {
                // With no Java class to inspect, the accessor falls back to a field named after
                // the element.
                isField = true;
            }
            else
            {
                try
                {
                    Field field = Reflect.getDeclaredField( javaClass, name );
                    // A declared field is used only if it can be reached, either because it is
                    // public or because accessibility can be forced. Otherwise the bean property
                    // of the same name is used.
                    isField = Accessibility.canSetAccessible() || Modifier.isPublic( field.getModifiers() );
                }
                catch ( NoSuchFieldException e )
                {
                    isField = false;
                    // When no field exists, a bean property must exist; otherwise no accessor is
                    // bound.
                    BeanField property = BeanField.getBeanField( javaClass, name );
                    if ( property == null )
                    {
                        // no matching bean property found
                        return null;
                    }
                }
            }

            if ( isField )
            {
                accessor = new FieldAccessor( accessible, name );
            }
            else
            {
                accessor = new PropertyAccessor( accessible, name );
            }
        }

        return accessor;
    }
}
