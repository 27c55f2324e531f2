/*
 * Represents an XML Schema <group> that either defines one child model (sequence, all or choice)
 * or refers to a named group through ref. A referring group resolves lazily: getChildType looks
 * the named group up in the schema's namespaces on first use, then caches its child model, name
 * and occurrence bounds. Schema writing, Java generation, resolution and object reading and
 * writing all delegate to that child model.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Defines a group of schema elements.
 */
public class Group extends SchemaEntry implements IModel{

    /**
     * Set by readSchema from a model child, or filled from the referenced group on the first
     * getChildType call.
     */
    private IModel childType;


    



    public Group( Type parent, Element elementSchema ) throws SchemaException {
        super( parent );
        readSchema( elementSchema );
    }






    public Group( Schema schemaRoot, Element elementSchema ) throws SchemaException{
        super( schemaRoot );
        readSchema( elementSchema );
    }









    public void readSchema( Element schemaElement ) throws SchemaException {
        // The name is read even for a reference, though getChildType later replaces it with the
        // target group's name.
        setName( schemaElement.getAttribute( "name" ) );
        refQName = schemaElement.getAttributeValue( "ref" );
        if ( refQName != null ){
            // The ref text is turned into a qualified name using the element's namespace context,
            // and a referring group reads no children.
            refQName = schemaElement.getQName( refQName );
            return;
        }


        Elements elements = schemaElement.getElements();
        // If several model children appear, each replaces the previous one, so only the last is
        // kept.
        while ( elements.hasMoreElements() ){
            Element element = elements.next();
            if ( parentType != null ){
                if ( element.getName().equals( "sequence" ) ){
                    childType = new Sequence( parentType, element );                    
                }
                else if ( element.getName().equals( "all" ) ){
                    childType = new All( parentType, element );
                }
                else if ( element.getName().equals( "choice" ) ){
                    childType = new Choice( parentType, element );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<group> must currently be followed by <sequence>, <all>, or <annotation>" );
                }
            }
            else{
                if ( element.getName().equals( "sequence" ) ){
                    childType = new Sequence( schema, element );                    
                }
                else if ( element.getName().equals( "all" ) ){
                    childType = new All( schema, element );
                }
                else if ( element.getName().equals( "choice" ) ){
                    childType = new Choice( schema, element );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<group> must currently be followed by <sequence>, <all>, or <annotation>" );
                }
            }
        }
    }






    public void writeSchema( Element parent, boolean attributesOnly ) throws SchemaException{
        // Writes a bare <group> wrapper with the child model inside; neither the name nor the ref
        // is written as an attribute.
        Element group = parent.addElement( Namespaces.getPrefix( parent, SchemaProperties.getDefaultSchema(), "xsd" ), "group" );
        getChildType().writeSchema( group, attributesOnly );
    }




    public String getJavaName() throws SchemaException{
        return parentType.getJavaName();
    }


    public Class getJavaClass() throws SchemaException{
        return parentType.getJavaClass();
    }


    
    public void writeJava( PrintWriter writer ) throws SchemaException{
        getChildType().writeJava( writer );
    }





    public void forceResolution(){
        // Errors from resolving a missing or unknown child model are swallowed here.
        try{ getChildType().forceResolution(); } catch ( SchemaException exception ){}
    }



    public IModel getChildType() throws SchemaException{
        // Once resolved or read, the cached model is returned without another lookup.
        if ( childType != null ){
            return childType;
        }
        else if ( refQName != null ){
            // The namespaces lookup is keyed by the ref name and the Group class, and the cast
            // expects a Group back.
            Group group = (Group)schema.getNamespaces().getItem( refQName, Group.class );
            childType   = group.getChildType();
            name        = group.getName();
            // Bounds are taken from the target only while they are still 1; a ref with maxOccurs 5
            // keeps 5, while one left at 1 takes the target's value.
            if ( minOccurs == 1 ){
                minOccurs = group.minOccurs;
            }
            if ( maxOccurs == 1 ){
                maxOccurs = group.maxOccurs;
            }
            return childType;
        }
        else{
            // A group with neither a child model nor a ref has nothing to delegate to, so every
            // delegating call fails with this exception.
            throw new SchemaException( "group " + schema.getTargetNamespace() + ":" + name + " has no child model group" );
        }
    }



    public void writeObject( IWriter writer, Object object ) throws IOException {
        // Resolves the child model on first use, so a failed ref lookup surfaces here as a
        // SchemaException.
        getChildType().writeObject( writer, object );
    }




    public void readObject( IReader reader, Value object ) throws IOException {
        getChildType().readObject( reader, object );
    }
}
