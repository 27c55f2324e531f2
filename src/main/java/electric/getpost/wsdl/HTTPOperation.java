/*
 * Links one port type operation to the URL location it is served at, and writes the matching WSDL
 * operation element. When parsed from XML it reads the name and location, and takes the first port
 * type operation with that name that the binding has not yet given to another HTTPOperation. When
 * built from a Java method it creates the Operation itself, with a location of "/" plus the
 * operation name. writeWSDL picks the input encoding from the binding's verb.
 */
package electric.getpost.wsdl;

import electric.wsdl.Operation;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public final class HTTPOperation
{
    private HTTPBinding binding;
    private String name;
    private Operation operation;
    private String location;

// constructor

    public HTTPOperation( HTTPBinding binding, Element xml )
        throws WSDLException
    {
        this.binding = binding;

        name = xml.getAttributeValue("name");
        if ( name == null )
            throw new WSDLException("HTTP <operation> is missing name attribute");
        // Can be null when the port type has no unclaimed operation of this name.
        operation = getOperation( name );

        // parse location
        Element element = xml.getElement("operation");
        location = element.getAttributeValue("location");

        // ignore input/output elements
        element = xml.getElement("input");
        element = xml.getElement("output"); 
    }

    public HTTPOperation( HTTPBinding binding, Method method, int index, String suffix )
        throws WSDLException, SchemaException
    {
        this.binding = binding;
        // "Body" is the part name that writeWSDL later references in mime:mimeXml, so the output
        // part and its binding agree.
        operation = new Operation( binding.getWSDL(), binding.getNamespace(), method, index, suffix, "Body", true );
        name = operation.getName();
        // For example, an operation named "getQuote" gets the location "/getQuote".
        location = "/"+operation.getName();
    }

// HTTPOperation methods 

    public Operation getOperation()
    {
        return operation;
    }

    private Operation getOperation( String name )
    {
        Operation operations[] = binding.getPortType().getOperations();
        for( int i=0; i<operations.length; i++ )
            if ( operations[i].getName().equals( name ) && binding.getHTTPOperation( operations[i] ) ==null )
                return operations[i];
        return null;
    }

// generate WSDL

    public void writeWSDL( Element parent )
    {
        // Reuses whatever prefix the parent already uses for the WSDL namespace, so the operation,
        // input and output elements match the surrounding document.
        String prefix = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
        Element element = parent.addElement( prefix, "operation" );
        element.setAttribute( "name", name );
        element.addElement( "http", "operation" ).setAttribute( "location", location );

        // input
        Element input = element.addElement( prefix, "input" );
        input.setAttribute( "name", operation.getInput().getName() );
        // With GET, parameters are URL-encoded in the request. With POST, they are sent as a
        // form-encoded body described by mime:content.
        if ( binding.isGet() )
            input.addElement( "http", "urlEncoded" );
        else
            input.addElement( "mime", "content" ).setAttribute( "type", "application/x-www-form-urlencoded" );

        // output 
        Element output = element.addElement( prefix, "output" );
        output.setAttribute( "name", operation.getOutput().getName() );
        output.addElement( "mime", "mimeXml" ).setAttribute( "part", "Body" );
    }
}
