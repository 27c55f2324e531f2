package electric.xml.io.accessors;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.io.PrintWriter;

/**
 * An Accessor is responsible for finding Java members which correspond to
 * WSDL elements or schema particles.
 */

public abstract class Accessor
{
    // The IAccessible that 'owns' this accessor.  We sometimes need to callback
    // on the IAccessible to lookup types or figure out what Java class we are
    // binding to.
    protected IAccessible accessible;

    public Accessor( IAccessible accessible )
    {
        this.accessible = accessible;
    }

    /**
     * Set a Java value from the given XML value.
     */
    public abstract void set( Value javaObject, Value xmlObject ) throws Exception;

    /**
     * Get the value from the given Java object.
     */
    public abstract Object get( Object javaObject ) throws Exception;

    /**
     * Strips a leading "java.lang." so generated source can use simple names; "java.lang.String"
     * becomes "String". The prefix is 10 characters long, which is why substring( 10 ) is used.
     */
    public String getJavaName() throws SchemaException
    {
        String configurationJavaName = accessible.getAccessibleJavaName(); // Java name as specified in configuration

        // strip off a leading 'java.lang.'
        if ( configurationJavaName.startsWith( "java.lang." ) )
        {
            // Only the exact prefix is removed, so a subpackage keeps its tail:
            // "java.lang.reflect.Field" becomes "reflect.Field".
            return configurationJavaName.substring( 10 );
        }
        return configurationJavaName;
    }

    public abstract void writeJava( PrintWriter writer ) throws SchemaException;

    /**
     * Adds the mapping information of this Accessor to the schema
     * (map:field, map:get/set, etc).
     */
    public abstract void annotateSchema( Element schemaElement ) throws SchemaException;
}
