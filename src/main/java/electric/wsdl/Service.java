package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.IQNamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.util.Hashtable;

/**
 * Represents the WSDL <service> of a service at a particular endpoint.
 */
public final class Service implements IQNamed
{
private WSDL wsdl;
private String namespace;
private String name;
private String documentation;
private Port ports[] = new Port[0];

/**
 * This cache never expires. Ports added after the first getOperations call for a class are not
 * reflected in later results for that class.
 */
private Hashtable portClassToOperations = new Hashtable();
/**
 * nameToOperations is never assigned in this class.
 */
private Hashtable nameToOperations = null;
private Hashtable methodToOperation = new Hashtable();

public
Service( WSDL wsdl, String namespace, Element serviceElement )
throws WSDLException, SchemaException
{
    this.wsdl = wsdl;
    this.namespace = namespace;
    
    // name
    this.name = serviceElement.getAttributeValue( "name" );
    if ( name == null )
        throw new WSDLException( "<service> is missing name attribute" );

    // documentation
    documentation = serviceElement.getTextString( "documentation" );
    
    // ports
    Elements serviceElements = serviceElement.getElements( "port" );
    while ( serviceElements.hasMoreElements() )
    {
        // The port is built through wsdl.newPort, so the WSDL decides which Port subclass to
        // create. getBindings later filters ports by that runtime class.
        addPort( wsdl.newPort( this, serviceElements.next() ) );
    }
}

public
Service( WSDL wsdl, String namespace, String documentation )
{
    this.wsdl = wsdl;
    this.namespace = namespace;
    // A service built in code takes its name from the owning WSDL.
    this.name = wsdl.getName();
    this.documentation = documentation;
}

/**
 * Returns a readable form of the Service.
 */
public String 
toString()
{
    return "Service( "+namespace+":"+name+" )";
}

/**
 * Returns the WSDL that defines this service.
 */
public WSDL
getWSDL()
{
    return wsdl;
}

public String 
getNamespace()
{
    return namespace;
}

public String
getName()
{
    return name;
}

public String
getDocumentation()
{
    return documentation;
}

/**
 * Adds a Port to this service.
 */
public void
addPort( Port port )
{
    ports = (Port[])ArrayUtil.addElement( ports, port );
}

/**
 * Returns all the ports defined in this service.
 */
public Port[]
getPorts()
{
    return ports;
}

/**
 * Returns all the operations defined in this service for the given
 * endpoint.
 */
public synchronized Operations getOperations( Class portClass )
{
    // check if already defined
    Operations operations = (Operations)portClassToOperations.get( portClass );
    // Results are computed once per port class under the object lock, and the same Operations
    // instance is returned on later calls.
    if ( operations!=null )
        return operations;

    // get operations for this service and endpoint
    operations = new Operations( wsdl );
    Binding bindings[] = getBindings( portClass );
    for ( int i=0; i<bindings.length; i++ )
        operations.addOperations( bindings[i].getOperations() );
    portClassToOperations.put( portClass, operations );
    return operations;
}

/**
 * Returns all the bindings defined in this service for the given
 * endpoint.
 */
public Binding[]
getBindings( Class portClass )
{
    Binding bindings[] = new Binding[0];

    for ( int i=0; i<ports.length; i++ )
    {
        Port port = ports[i];
        // The match covers the class itself and its subclasses. Binding identity, not equality,
        // prevents the same binding from being added twice when several ports share it.
        if ( portClass.isAssignableFrom( port.getClass() ) )
            if ( ArrayUtil.indexOfIdentity( port.getBinding(), bindings )==-1 )
                bindings = (Binding[])ArrayUtil.addElement( bindings, port.getBinding() );
    }

    // If no port matches, an empty array is returned, never null.
    return bindings;
}

    
/**
 * Writes the WSDL service to the definitions element.
 */
public void 
writeWSDL( Element definitions )
{   
    String prefix = definitions.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
        
    // write out service name
    Element service = definitions.addElement( prefix, "service" );
    service.setAttribute( "name", name );

    // write out documentation
    if ( documentation!=null )
        service.addElement( prefix, "documentation" ).setText( documentation );
    
    // write out ports    
    for ( int i=0; i<ports.length; i++ )
        ports[i].writeWSDL( service );
}

}
