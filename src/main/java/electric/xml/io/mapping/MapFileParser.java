package electric.xml.io.mapping;

import electric.util.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Mapping;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

/**
 * Reads a map document into Mappings. The children of the map:mappings root are
 * <pre>
 *   &lt;xsd:schema targetNamespace="..."&gt; ... &lt;/xsd:schema&gt;
 *       types written by java2schema/schema2java; each named type becomes a mapping
 *   &lt;map:types namespace="..."&gt;
 *     &lt;map:type name="int" java="int" class="electric.xml.io.simple.SimpleType" [dominant="false"]/&gt;
 *   &lt;/map:types&gt;
 *       XML names bound to a Java class and the Type class that reads and writes it
 *   &lt;map:package java="com.acme" namespace="urn:acme"/&gt;
 *       a Java package bound to a namespace
 * </pre>
 */
public class MapFileParser
{
    public void parse( Document document ) throws SchemaException
    {
        for( Elements children = document.getRoot().getElements(); children.hasMoreElements(); )
        {
            Element child = children.next();
            // Children with any other name are ignored.
            String kind = child.getName();

            if( kind.equals( "schema" ) )
                parseSchema( child );
            else if( kind.equals( "types" ) )
                parseTypes( child );
            else if( kind.equals( "package" ) )
                Mappings.mapPackage( child.getAttributeValue( "java" ), child.getAttributeValue( "namespace" ) );
        }
    }

    /**
     * Types that already have a mapping are not mapped again.
     */
    private void parseSchema( Element schemaElement ) throws SchemaException
    {
        // The schema is read into the shared mapping namespaces.
        Type[] types = new Schema( Mappings.mappingNamespaces, schemaElement ).getSchemaTypes();

        for( int i = 0; i < types.length; i++ )
        {
            Type type = types[ i ];

            // Unnamed types get no mapping. For a name that is already mapped, the first mapping
            // read wins, so earlier map files take precedence for schema types.
            if( type.getName() != null && Mappings.getMapping( type.getNamespace(), type.getName() ) == null )
                Mappings.addMapping( new Mapping( type ) );
        }
    }

    private void parseTypes( Element typesElement )
    {
        // The namespace applies to every type child of this element.
        String namespace = typesElement.getAttributeValue( "namespace" );

        for( Elements types = typesElement.getElements( "type" ); types.hasMoreElements(); )
        {
            Element type = types.next();
            // The second argument is the default for an absent attribute, so a type is dominant
            // unless it says dominant="false".
            boolean dominant = Strings.getBoolean( type.getAttributeValue( "dominant" ), true );

            Mappings.mapClass( type.getAttributeValue( "java" ), namespace, type.getAttributeValue( "name" ), type.getAttributeValue( "class" ), dominant );
        }
    }
}
