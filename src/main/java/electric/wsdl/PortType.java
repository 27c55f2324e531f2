package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a wsdl:portType.
 */
public
final class PortType implements IQNamed
{
/**
 * PortType describes its operations only; there are no endpoint details here, and the WSDL
 * reference is kept so that parsed operations can resolve names against the defining document.
 */
private WSDL wsdl;
private String namespace;
private String name;
private Operation operations[] = new Operation[0];

public 
PortType( WSDL wsdl, String namespace, Element portTypeElement )
throws WSDLException, SchemaException
{
    this.wsdl = wsdl;
    this.namespace = namespace;

    name = portTypeElement.getAttributeValue( "name" );
    if ( name == null )
        throw new WSDLException( "<portType> is missing name attribute" );

    // handle operations
    Elements opElements = portTypeElement.getElements( "operation" );
    // Operations are kept in document order, and repeated names are appended rather than merged,
    // so overloaded operations survive parsing.
    while ( opElements.hasMoreElements() )
        addOperation( new Operation( wsdl, opElements.next() ) );    
}

/**
 * This constructor starts with no operations; callers fill them in through addOperation.
 */
public
PortType( WSDL wsdl, String namespace, String name )
{
    this.wsdl = wsdl;
    this.namespace = namespace;
    this.name = name;
}

public String 
toString()
{
    return "PortType( "+namespace+":"+name+" )";
}


/**
 * Returns the WSDL that defines this portType.
 */
public WSDL
getWSDL()
{
    return wsdl;
}

/**
 * Returns the namespace of the qualified name of this portType.
 */
public String 
getNamespace()
{
    return namespace;
}

/**
 * Returns the name of the qualified name of this portType.
 */
public String 
getName()
{
    return name;
}

/**
 * Returns an array of all the operations defined in this portType.
 */
public Operation[] 
getOperations()
{
    // The live array is returned, not a copy, so callers must not write into it.
    return operations;
}
    
/**
 * Adds an operation to the portType.
 */
public void 
addOperation( Operation op )
{
    // Each add builds a new array one element longer, so adding n operations costs O(n^2) copying.
    operations = (Operation[])ArrayUtil.addElement( operations, op );
}

/**
 * Finds all operations in this portType with the given name.  There
 * could be more than one if the same operation has been overloaded.
 */
public Operation[] 
getOperationsWithName( String name )
{
    // This local array shadows the field; the loop reads the field through this.operations. If no
    // operation matches, the result is an empty array, never null.
    Operation operations[] = new Operation[0];
    for ( int i=0; i<this.operations.length; i++ )
        if ( name.equals( this.operations[i].getName() ) )
            operations = (Operation[])ArrayUtil.addElement( operations, this.operations[i] );
    return operations;
}

//===========================================================================
//== Types
//===========================================================================
/**
 * Returns all the types that this portType depends on, for use in
 * building the schema for this portType.
 */
public Enumeration
getTypes()
throws SchemaException
{
    // get the types that each operation depends on
    Vector types = new Vector();
    for ( int i=0; i<operations.length; i++ )
        operations[i].addDependencies( types );

    // for each of these types, add its own dependencies.
    Hashtable depends = new Hashtable();
    // The first pass gathers direct dependencies, which may hold duplicates. The Hashtable in the
    // second pass collapses them and also pulls in transitive types.
    for ( int i=0; i<types.size(); i++ )
        addDependencies( depends, (Type)types.elementAt(i) );

    // The Hashtable gives no ordering, so types come back in no particular order.
    return depends.elements();
}
  
/**
 * Adds the dependencies of the Type to the Hashtable.
 */
private void
addDependencies( Hashtable depends, Type type )
throws SchemaException
{
    // check if already defined, if not define it.
    Object exists = depends.get( type );
    // Returning when a type is already present stops infinite recursion on cyclic or
    // self-referencing types. The type must therefore be put before its children are visited.
    if ( exists!=null )
        return;
    depends.put( type, type );

    // get the types that this one depends on, then add their dependencies as well.
    Vector types = new Vector();
    type.addDependencies( types );
    Enumeration d = types.elements();
    while ( d.hasMoreElements() )
        addDependencies( depends, (Type)d.nextElement() );
}

    
//===========================================================================
//== WSDL
//===========================================================================
/**
 * Writes the WSDL portType to the definitions element.
 */
public void
writeWSDL( Element definitions )
{
    // add portType to definition
    String prefix = definitions.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
    // The element is created under whatever prefix the definitions element already maps to the
    // WSDL namespace.
    Element portType = definitions.addElement( prefix, "portType" );

    // generate the portType name
    portType.setAttribute( "name", name );
    
    // write out operations
    for ( int i=0; i<operations.length; i++ )
        operations[i].writeWSDL( portType );
}

}
