/*
 * Describes one HTTP GET or POST binding in a WSDL document. It is built either by parsing a
 * binding element, taking the verb from its http:binding child and creating an HTTPOperation per
 * operation child, or from Java methods, in which case it creates its own port type and one
 * operation per method. The HTTPOperations are kept in an array that grows by one per add. Each
 * parsed HTTPOperation checks that array through getHTTPOperation so it does not claim an already
 * matched operation. writeWSDL emits the base binding, then the verb and each operation in
 * insertion order.
 */
package electric.getpost.wsdl;

import electric.util.ArrayUtil;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public final class HTTPBinding extends Binding
{
    /**
     * Starts empty rather than null, so the loops below and getHTTPOperation work before any
     * operation is added.
     */
    private HTTPOperation[] httpOperations = new HTTPOperation[0];
    private boolean  get;

// constructor 
    
    public HTTPBinding( WSDL wsdl, String namespace, Element xml )
        throws WSDLException, SchemaException
    {
        super( wsdl, namespace, xml );

        Element element = xml.getElement("http://schemas.xmlsoap.org/wsdl/http/", "binding");
        String verb = element.getAttributeValue("verb");
        if ( verb  == null )
            throw new WSDLException("HTTP <binding> is missing verb attribute");
        // The match is exact and case-sensitive: "GET" gives GET, while "get", "POST" or "PUT" all
        // give POST.
        get = "GET".equals( verb );

        // Operations are added in document order. Each new HTTPOperation consults the ones already
        // added, so the order decides which same-named port type operation each one claims.
        Elements elements = xml.getElements("operation");
        while ( elements.hasMoreElements() )
            addHTTPOperation( new HTTPOperation( this, elements.next() ) ); 
    }

    /**
    * generate binding from java interface
    */
    public HTTPBinding( WSDL wsdl, String namespace, String name, Method[] methods, boolean isGet, String suffix )
        throws WSDLException, SchemaException
    {
        // The binding and its port type share one name, for example "Quote" with suffix "-HttpGet"
        // gives "Quote-HttpGet", so the GET and POST variants of one interface do not collide.
        super( wsdl, namespace, name+suffix );
        portType = new PortType( wsdl, namespace, name+suffix );
        get = isGet;

        for( int i=0; i<methods.length; i++ )
        {
            // The index i is the method's position in the array.
            HTTPOperation httpOperation = new HTTPOperation( this, methods[i], i, suffix );
            portType.addOperation( httpOperation.getOperation() );   
            addHTTPOperation( httpOperation );
        }
    }

    public String toString()
    {
        return "HTTPBinding( "+namespace+":"+name+" )";
    }

// HTTPBinding methods 

    public boolean isGet()
    {
        return get;
    }

    public String getVerb()
    {
        return get ? "GET" : "POST";
    }

    private void addHTTPOperation( HTTPOperation httpOperation )
    {
        // The array returned by ArrayUtil.addElement replaces the field.
        httpOperations = (HTTPOperation[]) ArrayUtil.addElement( httpOperations, httpOperation );
    }

    /**
     * Matches by object identity, not by name, and returns null when no HTTPOperation wraps the
     * given operation.
     */
    HTTPOperation getHTTPOperation( Operation operation )
    {
        for( int i=0; i<httpOperations.length; i++ )
            if ( httpOperations[i].getOperation() == operation )
                return httpOperations[i];
        return null;
    }

// Binding methods

    public Element writeWSDL( Element parent )
    {
        Element element = super.writeWSDL( parent );

        // The verb attribute is derived from the get flag, so a parsed "get" verb is written back
        // as "POST".
        element.addElement( "http", "binding" ).setAttribute( "verb", getVerb() );
        for( int i=0; i<httpOperations.length; i++ )
            httpOperations[i].writeWSDL( element );
        return element;
    }
}
