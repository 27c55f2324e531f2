package electric.soap.rpc;

import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * One parameter or the return value of a SOAP operation: a schema element and a bare flag. The
 * value is written as a child element named after the parameter (qualified for literal content
 * when bare or when its schema qualifies elements), and read back from the child of that name; a
 * bare parameter may also be the element the reader stands on. MIME data goes as an attachment
 * that the element refers to with href="cid:...".
 */
public abstract class Parameter
{
    /**
     * Supplies the name, namespace, schema type and Java class of the parameter.
     */
    protected SchemaElement element;
    /**
     * When set, literal output is always namespace-qualified, and reading may take the reader's
     * own element.
     */
    protected boolean bare;

    protected Parameter( SchemaElement element, boolean bare )
    {
        this.element = element;
        this.bare = bare;
    }

    public String getName()
    {
        return element.getName();
    }

    public String getNamespace()
    {
        return element.getNamespace();
    }

    public Type getType() throws SchemaException
    {
        return element.getType();
    }

    public String getJavaName() throws SchemaException
    {
        return element.getJavaName();
    }

    /**
     * The Java class of the argument.
     */
    public Class getJavaClass() throws ClassNotFoundException
    {
        try
        {
            return element.getJavaClass();
        }
        catch ( SchemaException e )
        {
            // Schema failures are reported as ClassNotFoundException, the one checked type this
            // method declares.
            throw new ClassNotFoundException( e.getMessage() );
        }
    }

    public abstract boolean isInput();

    public abstract boolean isOutput();

    public void setBare( boolean bare )
    {
        this.bare = bare;
    }

    /**
     * Converts a string to an argument for this parameter.
     */
    public Object valueOf( String string ) throws IOException
    {
        // Converts to the element's Java class, not to whatever getJavaClass returns in a
        // subclass.
        return Reflect.valueOf( string, element.getJavaClass() );
    }

    /**
     * Picks or makes the argument for this parameter from the values of the input parameters
     * (in request order); null for parameters that take no call argument.
     */
    public Object valueOf( Object[] callArgs ) throws IOException
    {
        // By default no parameter takes a call argument.
        return null;
    }

    /**
     * The value carried by the argument (the argument itself unless it is a holder).
     */
    public Object getRawObject( Object arg )
    {
        return arg;
    }

    /**
     * Client side: writes the argument of an input parameter.
     */
    public void writeRequest( IWriter writer, Object arg ) throws IOException
    {
        // Output-only parameters put nothing in the request.
        if ( isInput() )
            writeValue( writer, getRawObject( arg ) );
    }

    /**
     * Client side: reads the value of an output parameter (null for input only ones).
     */
    public Value readResponse( IReader reader, Object arg ) throws IOException
    {
        return isOutput() ? readValue( reader ) : null;
    }

    /**
     * Server side: reads the argument to pass to the method.
     */
    public Object readRequest( IReader reader ) throws IOException
    {
        return readValue( reader ).getObject();
    }

    /**
     * Server side: writes the value of an output parameter after the call; for the return value
     * the argument is the result.
     */
    public void writeResponse( IWriter writer, Object arg ) throws IOException
    {
        if ( isOutput() )
            writeValue( writer, getRawObject( arg ) );
    }

    protected void writeValue( IWriter writer, Object value ) throws IOException
    {
        String namespace = getNamespace();
        // Encoded output is never qualified, and neither is a parameter whose namespace is null or
        // empty. Otherwise it is qualified if bare or if the schema qualifies elements.
        boolean qualified = !(writer instanceof EncodedWriter) && namespace != null && namespace.length() > 0
            && (bare || element.getSchema() != null && element.getSchema().getQualifyElements());
        IWriter child = qualified ? writer.writeElement( getName(), namespace ) : writer.writeElement( getName() );

        // MIME data is written only as an href reference. The attachment content travels
        // separately.
        if ( value instanceof MIMEData )
            child.writeAttribute( "href", ((MIMEData)value).generateId() );
        else
            child.writeObject( value, getType() );
    }

    protected Value readValue( IReader reader ) throws IOException
    {
        // Bare and the reader already stands on an element of this name: read it directly.
        // Otherwise look for a child of that name.
        IReader child = bare && getName().equals( reader.readName() ) ? reader : reader.getReader( getName() );

        // A missing element reads as Value.NULL rather than failing.
        if ( child == null )
            return Value.NULL;

        String href = child.readAttributeValue( "href" );

        // Only cid: references are resolved, through the reader property keyed by the whole href.
        // Any other href is left to readValue.
        if ( href != null && href.startsWith( "cid:" ) )
            return new Value( reader.getProperty( href ) );

        return child.readValue( getType() );
    }
}
