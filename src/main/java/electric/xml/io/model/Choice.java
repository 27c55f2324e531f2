/*
 * Models an XML Schema <choice> as two ordered lists: plain schema elements, and nested model
 * groups built from sequence, all, choice and group children. Every operation walks the elements
 * first and then the nested models, visiting each alternative in turn. A parent type, set before
 * readSchema, supplies the schema and the Java class and name. Without a parent, children are
 * built against the schema set directly on this object.
 */
package electric.xml.io.model;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class Choice extends Type implements IModel{

    /**
     * Nested models, kept apart from the elements so that they are always processed after them.
     */
    private IModel[] models = new IModel[ 0 ];
    private SchemaElement[] elements = new SchemaElement[ 0 ];

    /**
     * Null when built from a schema alone; getJavaName and getJavaClass then throw
     * NullPointerException.
     */
    private Type parentType;
    


    /* create from parent type and data */
    public Choice( Type type, Element schemaElement ) throws SchemaException{
        // Must run before readSchema, which picks the child constructors by whether parentType is
        // set.
        setParentType( type );
        readSchema( schemaElement );
    }


    /* create from schema and data */
    public Choice( Schema schema, Element schemaElement ) throws SchemaException{
        setSchema( schema );
        readSchema( schemaElement );
    }
    





    public void readSchema( Element schemaElement ) throws SchemaException{
        Elements elements = schemaElement.getElements();
        // Accepts element, sequence, all, choice and group children, skips annotation, and throws
        // SchemaException on any other tag.
        while ( elements.hasMoreElements() ){
            Element element = elements.next();
            if ( parentType != null ){
                if ( element.getName().equals( "element" ) ){
                    addElement( new SchemaElement( parentType, element ) );
                }
                else if ( element.getName().equals( "sequence" ) ){
                    addModel( new Sequence( parentType, element ) );
                }
                else if ( element.getName().equals( "all" ) ){
                    addModel( new All( parentType, element ) );
                }
                else if ( element.getName().equals( "choice" ) ){
                    // A nested <choice> recurses through this same constructor, so nesting depth
                    // follows the schema.
                    addModel( new Choice( parentType, element ) );
                }
                else if ( element.getName().equals( "group" ) ){
                    addModel( new Group( parentType, element ) );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<choice> must currently be followed by <sequence>, <all>, or <annotation>" );
                }
            }
            else{
                if ( element.getName().equals( "element" ) ){
                    addElement( new SchemaElement( schema, element ) );
                }
                else if ( element.getName().equals( "sequence" ) ){
                    addModel( new Sequence( schema, element ) );
                }
                else if ( element.getName().equals( "all" ) ){
                    addModel( new All( schema, element ) );
                }
                else if ( element.getName().equals( "choice" ) ){
                    addModel( new Choice( schema, element ) );
                }
                else if ( element.getName().equals( "group" ) ){
                    addModel( new Group( schema, element ) );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<choice> must currently be followed by <sequence>, <all>, or <annotation>" );
                }
            }
        }
    }






    public void writeSchema( Element parent, boolean attributesOnly ) throws SchemaException{
        // Always writes a <choice> wrapper, even when both lists are empty.
        Element choice = parent.addElement( Namespaces.getPrefix( parent, SchemaProperties.getDefaultSchema(), "xsd" ), "choice" );
        {
            //
            // write the elements first, then the nested models
            //
            for ( int i=0; i<elements.length; i++ ){
                elements[ i ].writeSchema( choice, attributesOnly );
            }
            for ( int i=0; i<models.length; i++ ){
                models[ i ].writeSchema( choice, attributesOnly );
            }
        }
    }




    public void setParentType( Type parentType ){
        this.parentType = parentType;
        // The parent's schema is copied even when it is null, replacing any schema set earlier.
        setSchema( parentType.getSchema() );
    }


    


    public void addElement( SchemaElement element ){
        elements = (SchemaElement[])ArrayUtil.addElement( elements, element );
    }




    public void addModel( IModel model ){
        // Models keep the order in which they appear in the schema fragment.
        models = (IModel[])ArrayUtil.addElement( models, model );
    }
    




    public String getJavaName() throws SchemaException{
        return parentType.getJavaName();
    }



    public Class getJavaClass() throws SchemaException{
        return parentType.getJavaClass();
    }




    public void writeJava( PrintWriter writer ) throws SchemaException{
        //
        // write the elements first, then the nested models
        //
        for ( int i=0; i<elements.length; i++ ){
            elements[ i ].writeJava( writer );
        }
        for ( int i=0; i<models.length; i++ ){
            models[ i ].writeJava( writer );
        }    }



    
    /**
     * Element type failures are swallowed, and each nested model then resolves its own children.
     */
    public void forceResolution(){
        for ( int i=0; i<elements.length; i++ ){
            try{ elements[ i ].getType(); } catch ( SchemaException exception ){}
        }
        for ( int i=0; i<models.length; i++ ){
            models[ i ].forceResolution();
        }
    }




    /**
     * Only the nested models are asked for dependencies; the direct elements add none here.
     */
    public void addDependencies( Vector list ) throws SchemaException{
        for ( int i=0; i<models.length; i++ ){
            models[ i ].addDependencies( list );
        }
    }

    


    /**
     * Every element and then every model reads into the same Value, so each alternative gets its
     * chance to contribute.
     */
    public void readObject( IReader reader, Value object ) throws IOException {
        for ( int i=0; i<elements.length; i++ ){
            elements[ i ].readObject( reader, object );
        }
        for ( int i=0; i<models.length; i++ ){
            models[ i ].readObject( reader, object );
        }
    }
    


    /**
     * Writes through each element and then each model in turn, mirroring readObject's order.
     */
    public void writeObject( IWriter writer, Object object ) throws IOException {
        for ( int i=0; i<elements.length; i++ ){
            writer.writeObject( elements[ i ], object );
        }
        for ( int i=0; i<models.length; i++ ){
            models[ i ].writeObject( writer, object );
        }
    }
}
