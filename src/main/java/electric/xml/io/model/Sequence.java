/*
 * Extends All's element handling with an ordered list of nested models, so a <sequence> can hold
 * element, sequence, all, choice and group children. Each operation first runs the inherited pass
 * over the direct elements, then visits the nested models in order. A schema with models placed
 * between elements is therefore written back with all elements ahead of all models. Constructors
 * set the parent or schema before readSchema, which chooses child constructors by whether a parent
 * is set.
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

public class Sequence extends All{
   
    /**
     * Kept separate from the inherited elements array and filled only through addModel.
     */
    private IModel[] models = new IModel[ 0 ];
    

    






    public Sequence( Type parentType ){
        // Reads no schema, so the sequence starts with no elements and no models.
        setParentType( parentType );
    }







    public Sequence( Type parentType, Element elementSchema ) throws SchemaException{
        setParentType( parentType );
        readSchema( elementSchema );
    }







    public Sequence( Schema schema, Element elementSchema ) throws SchemaException{
        setSchema( schema );
        readSchema( elementSchema );
    }




    public void addDependencies( Vector list ) throws SchemaException{
        // Element dependencies are added before those of the nested models.
        super.addDependencies( list );

        for ( int i=0; i<models.length; i++ ){
            models[ i ].addDependencies( list );
        }
    }





    /**
     * Java for the direct elements is written before any nested model's output.
     */
    public void writeJava( PrintWriter writer ) throws SchemaException{
        super.writeJava( writer );

        for ( int i=0; i<models.length; i++ ){
            models[ i ].writeJava( writer );
        }
    }




    public void readSchema( Element schemaElement ) throws SchemaException{
        Elements elements = schemaElement.getElements();
        // Element children go to the inherited array, the model tags become nested models,
        // annotation is skipped, and any other tag throws SchemaException.
        while ( elements.hasMoreElements() ){
            Element element = elements.next();
            if ( parentType != null ){
                if ( element.getName().equals( "element" ) ){
                    addElement( new SchemaElement( parentType, element ) );
                }
                else if ( element.getName().equals( "sequence" ) ){
                    // Each nested model gets the same parent, so all of them map into one Java
                    // class.
                    addModel( new Sequence( parentType, element ) );
                }
                else if ( element.getName().equals( "all" ) ){
                    addModel( new All( parentType, element ) );
                }
                else if ( element.getName().equals( "choice" ) ){
                    addModel( new Choice( parentType, element ) );
                }
                else if ( element.getName().equals( "group" ) ){
                    addModel( new Group( parentType, element ) );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<sequence> must currently be followed by <element>, <all>, <choice>, <group>, <sequence>,  or <annotation>" );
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
                    throw new SchemaException( "<sequence> must currently be followed by <element>, <all>, <choice>, <group>, <sequence>,  or <annotation>" );
                }
            }
        }
    }






    public void writeSchema( Element parent, boolean attributesOnly ) throws SchemaException{
        // Unlike All, this writes the <sequence> wrapper even when it has no elements and no
        // models.
        Element schemaElement = parent.addElement( Namespaces.getPrefix( parent, SchemaProperties.getDefaultSchema(), "xsd" ), "sequence" );

        if ( elements.length > 0 ){
            for ( int i=0; i<elements.length; i++ ){
                elements[ i ].writeSchema( schemaElement, attributesOnly );
            }
        }

        for ( int i=0; i<models.length; i++ ){
            models[ i ].writeSchema( schemaElement, attributesOnly );
        }
    }





    /* overriden to set child types */
    public void setSchema( Schema schema ){
        // super.setSchema updates the elements, and this loop then updates the nested models.
        super.setSchema( schema );

        for ( int i=0; i<models.length; i++ ){
            models[ i ].setSchema( schema );
        }            
    }


    
    public void addModel( IModel model ){
        models = (IModel[])ArrayUtil.addElement( models, model );
    }




    public void forceResolution(){
        // Element types resolve before the nested models resolve their own children.
        super.forceResolution();

        for ( int i=0; i<models.length; i++ ){
            models[ i ].forceResolution();
        }
    }






    public void writeObject( IWriter writer, Object object ) throws IOException {
        // The inherited pass writes the elements first, then each model writes into the same
        // writer.
        super.writeObject( writer, object );

        for ( int i=0; i<models.length; i++ ){
            models[ i ].writeObject( writer, object );
        }
    }
    





    public void readObject( IReader reader, Value object ) throws IOException {
        // Reads in the same order writeObject writes: elements first, then models, all into one
        // Value.
        super.readObject( reader, object );

        for ( int i=0; i<models.length; i++ ){
            models[ i ].readObject( reader, object );
        }
    }
}
