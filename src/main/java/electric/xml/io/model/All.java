/*
 * Builds and applies an unordered group of child schema elements for a complex type. The elements
 * come either from an <all> schema fragment or, by reflection, from a Java class's fields and bean
 * properties. They collect in one array that writeSchema, writeJava, addDependencies,
 * forceResolution, writeObject and readObject each walk in order, delegating to each
 * SchemaElement. A parent type, when set, supplies the schema and the Java class and name; without
 * one, children are built against the schema set on this object. Two static switches, shared by
 * all instances, choose how reflection maps a class.
 */
package electric.xml.io.model;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.util.reflect.Accessibility;
import electric.util.reflect.BeanField;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.PropertyAccessor;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class All extends Type implements IModel{   
    /**
     * Process-wide: when true, and the platform allows setAccessible, setElements maps every
     * declared field, private ones included.
     */
    private static boolean directFieldAccess = true;
    /**
     * When true, bean properties are used only if the class declares no public field; when false
     * they are added alongside the public fields.
     */
    private static boolean propertySuppression = true;

    //
    // ivars
    //
    protected Type parentType;
    /**
     * Grows by one per addElement, so the order of addition is the order used for reading, writing
     * and schema output.
     */
    protected SchemaElement[] elements = new SchemaElement[ 0 ];


    





    public All(){
    }




    /* for sub types */
    public All( Type parent ){
        // setParentType also takes over the parent's schema when it has one.
        setParentType( parent );
    }



    
    public All( Type parent, Element schemaElement ) throws SchemaException{
        // The parent must be set before readSchema, which chooses the parent-based SchemaElement
        // constructor only when parentType is non-null.
        setParentType( parent );
        readSchema( schemaElement );
    }



    public All( Schema schema, Element schemaElement ) throws SchemaException{
        // No parent here, so readSchema builds each element against this schema instead.
        setSchema( schema );
        readSchema( schemaElement );
    }






    public void addElement( SchemaElement element ){
        // No duplicate check is made, so an element added twice is read and written twice.
        elements = (SchemaElement[])ArrayUtil.addElement( elements, element );
    }








    public void setElements( Class javaClass ) throws SchemaException{        
        // Private-field reflection needs both the platform permission and the static switch; if
        // either is missing, public fields and bean properties are used instead.
        if ( Accessibility.canSetAccessible() && getDirectFieldAccess() ){
            setChildTypePrivate( javaClass );
        } 
        else{
            setChildTypePublic( javaClass );
        }
    }












    public SchemaElement[] getElements(){
        return elements;
    }






    /* 
       Initialize the complex type with the details obtained from a Java object
       using reflection, including non-public fields.
    */

    private void setChildTypePrivate( Class javaClass ) throws SchemaException {
	// getDeclaredFields covers only this class, so fields inherited from superclasses are not
	// mapped here.
	Field[] fields = javaClass.getDeclaredFields();

        // Makes every field reachable, private ones included, for the FieldAccessors that
        // addFieldAccessor creates.
        AccessibleObject.setAccessible( fields, true );

        for ( int i=0; i<fields.length; i++ ){
            // addFieldAccessor itself drops static, transient and final fields.
            addFieldAccessor( fields[ i ] );
        }
    }








    private void setChildTypePublic( Class javaClass ) throws SchemaException {
        Field[] fields = javaClass.getDeclaredFields();
        Vector properties = new Vector();


        /* check whether the class declares any public field */
        boolean noPublicFields = true;
        // Stops at the first public field, since one is enough to decide whether bean properties
        // are suppressed.
        for ( int i=0; i<fields.length; i++ ){
            if ( Modifier.isPublic( fields[ i ].getModifiers() ) ){
                noPublicFields = false;
                break;
            }
        }


        // Example: a class with only private fields and getter/setter pairs maps to its
        // properties; a class with any public field maps only its public fields unless suppression
        // is switched off.
        if ( noPublicFields || getPropertySuppression() == false ){
            BeanField[] beans = BeanField.getBeanFields( javaClass );
            for ( int i=0; i<beans.length; i++ ){
                BeanField beanField = beans[ i ];
            
                /* keep these property names so matching fields are not added twice */
                properties.addElement( beanField.name );
            
                // Property names are collected above so the field loop below can skip same-named
                // public fields; each property's Java type is then mapped to a schema Type through
                // the namespaces.
                Type beanType = getNamespaces().getTypeForJavaClass( beanField.type );
                SchemaElement element = new SchemaElement( parentType, beanField.name, beanType );
                // A PropertyAccessor binds the element to the bean property, and the element is
                // nillable whenever the property type's own schema element is.
                element.setAccessor( new PropertyAccessor( element, element.getName(), beanField ) );
                if ( beanType.useSchemaElement() ){
                    element.setNillable( beanType.getSchemaElement().getNillable() );
                }
                addElement( element );
            }
        }
        
        
        /* add the remaining public fields */
	for ( int i=0; i<fields.length; i++ ){
	    // A public field whose name matches a property is skipped, so a field x that also has a
	    // property x yields one element, not two.
	    Field field = fields[ i ];
	    int modifiers = field.getModifiers();
            
            /* skip properties and non public fields */
            if ( properties.contains( field.getName() ) || !Modifier.isPublic( modifiers ) ){
                continue;
            }
            
            addFieldAccessor( field );
	}       
    }





    
    /**
     * Dependencies come only from the elements; each adds what it needs to the shared list.
     */
    public void addDependencies( Vector list ) throws SchemaException{
        for ( int i=0; i<elements.length; i++ ){
            elements[ i ].addDependencies( list );
        }
    }




    
    protected void setParentType( Type parentType ){
        this.parentType = parentType;
        // The schema is copied only when the parent has one, so a parent without a schema leaves
        // this object's schema unchanged.
        if ( parentType.getSchema() != null ){
            setSchema( parentType.getSchema() );
        }
    }





    public void writeJava( PrintWriter writer ) throws SchemaException{
        for ( int i=0; i<elements.length; i++ ){
            elements[ i ].writeJava( writer );
        }
    }


    

    /* part of parent type */
    public Class getJavaClass() throws SchemaException{
        // Has no class of its own and reports the parent's; without a parent this dereferences
        // null and throws NullPointerException.
        return parentType.getJavaClass();
    }




    public String getJavaName() throws SchemaException{
        return parentType.getJavaName();
    }




    public void readSchema( Element schemaElement ) throws SchemaException{
        //
        // create sub elements
        //
        Elements elements = schemaElement.getElements();
        // Both branches differ only in the SchemaElement constructor: <element> becomes an
        // element, <annotation> is ignored, and any other tag, such as <sequence>, throws
        // SchemaException.
        while ( elements.hasMoreElements() ){
            Element element = elements.next();
            if ( parentType != null ){
                if ( element.getName().equals( "element" ) ){
                    addElement( new SchemaElement( parentType, element ) );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<all> currently only supports <element> children" );
                }
            }
            else{
                // read a complex type from a schema
                if ( element.getName().equals( "element" ) ){
                    addElement( new SchemaElement( schema, element ) );
                }
                else if ( element.getName().equals( "annotation" ) ){
                    // skip
                }
                else{
                    throw new SchemaException( "<all> currently only supports <element> children" );
                }
            }
        }
    }




    public void writeSchema( Element parent, boolean attributesOnly ) throws SchemaException{
        // An empty All writes nothing, not even an empty <all> wrapper.
        if ( elements.length > 0 ){
            // The <all> wrapper takes whatever prefix the parent already binds to the default
            // schema namespace.
            Element all = parent.addElement( Namespaces.getPrefix( parent, SchemaProperties.getDefaultSchema(), "xsd" ), "all" );
            for ( int i=0; i<elements.length; i++ ){
                elements[ i ].writeSchema( all, attributesOnly );
            }
        }
    }




    /* overriden to set child types */
    public void setSchema( Schema schema ){
        // Pushes the new schema to every element already added, so elements built earlier follow
        // the change.
        super.setSchema( schema );

        for ( int i=0; i<elements.length; i++ ){
            elements[ i ].setSchema( schema );
        }
    }




    private void addFieldAccessor( Field field ) throws SchemaException {
        // Example: a static final constant or a transient cache field never becomes an element.
        int modifiers = field.getModifiers();   

        /* skip static, transient and final fields */
        if ( Modifier.isStatic( modifiers ) || 
             Modifier.isTransient( modifiers ) ||
             Modifier.isFinal( modifiers ) ){ 
            return;
        }

        /* create schema element wrapper to the field */
        Type type = getNamespaces().getTypeForJavaClass( field.getType() );
        // The element is owned by this All, and its FieldAccessor reads and writes the field by
        // name.
        SchemaElement element = new SchemaElement( this, field.getName(), type );
        element.setAccessor( new FieldAccessor( element, field.getName() ) );
        // Nillability follows the field type's own schema element when that type has one.
        if ( type.useSchemaElement() ){
            element.setNillable( type.getSchemaElement().getNillable() );
        }
        addElement( element );
    }

    

    public static void setDirectFieldAccess( boolean directFieldAccess ){
        All.directFieldAccess = directFieldAccess;
    }


    public static boolean getDirectFieldAccess(){
        return directFieldAccess;
    }


    public static void setPropertySuppression( boolean propertySuppression ){
        All.propertySuppression = propertySuppression;
    }


    public static boolean getPropertySuppression(){
        return propertySuppression;
    }




    /**
     * Resolves each element's type eagerly; a failure is swallowed so that one unresolvable
     * element does not stop the rest.
     */
    public void forceResolution(){
        for ( int i=0; i<elements.length; i++ ){
            try{ elements[ i ].getType(); } catch ( SchemaException exception ){}
        }
    }




    public void writeObject( IWriter writer, Object object ) throws IOException {
        for ( int i=0; i<elements.length; i++ ){
            // Elements are handed to the writer one by one in array order; the writer decides how
            // each is written from the object.
            writer.writeObject( elements[ i ], object );
        }
    }
    





    public void readObject( IReader reader, Value object ) throws IOException {
        for ( int i=0; i<elements.length; i++ ){
            // Each element reads its part into the shared Value, in the same order writeObject
            // uses.
            elements[ i ].readObject( reader, object );
        }
    }
}
