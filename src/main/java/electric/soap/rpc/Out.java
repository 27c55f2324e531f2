/*
 * Treats an output parameter's call argument as a holder object. The holder's class is named from
 * the element's Java type, and a fresh holder stands in for the argument. Values move in and out
 * through the holder field that Holders.getField locates. Reflection failures surface as
 * IOException, or as WrappedException in getRawObject.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.WrappedException;
import electric.util.classloader.ClassLoaders;
import electric.xml.io.IReader;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * An output parameter. Its argument is an out holder whose value field receives the result.
 */
public class Out extends Parameter
{
    public Out( SchemaElement element )
    {
        this( element, false );
    }

    public Out( SchemaElement element, boolean bare )
    {
        super( element, bare );
    }

    public boolean isInput()
    {
        return false;
    }

    public boolean isOutput()
    {
        return true;
    }

    /**
     * The name of the holder class.
     */
    public String getJavaName() throws SchemaException
    {
        return Holders.getOutHolderClassName( element.getJavaName() );
    }

    /**
     * The holder class.
     */
    public Class getJavaClass() throws ClassNotFoundException
    {
        try
        {
            // The holder class name comes from getJavaName, so a schema failure there is rethrown
            // as ClassNotFoundException with the same message.
            return ClassLoaders.loadClass( getJavaName() );
        }
        catch ( SchemaException e )
        {
            throw new ClassNotFoundException( e.getMessage() );
        }
    }

    public Object valueOf( String string ) throws IOException
    {
        // Ignores the string: an output parameter has nothing to convert, so the caller always
        // gets an empty holder.
        return newHolder( null );
    }

    public Object valueOf( Object[] callArgs ) throws IOException
    {
        // The call arguments are ignored as well; the new holder's field keeps its default until
        // the response fills it.
        return newHolder( null );
    }

    public Object getRawObject( Object holder )
    {
        try
        {
            // Unwraps the holder by reading its field; a null holder gives null, and any
            // reflection error is rethrown unchecked.
            return holder == null ? null : Holders.getField( holder.getClass() ).get( holder );
        }
        catch ( Exception e )
        {
            throw new WrappedException( e );
        }
    }

    /**
     * Reads the value into the holder and returns it.
     */
    public Value readResponse( IReader reader, Object holder ) throws IOException
    {
        Value value = readValue( reader );

        if ( holder != null )
            setValue( holder, value.getObject() );

        return value;
    }

    /**
     * Makes the holder to pass to the method, holding the argument read for an in-out parameter.
     */
    public Object readRequest( IReader reader ) throws IOException
    {
        // isInput is false here, so the holder starts empty and nothing is read; a subclass
        // answering true fills it from the request.
        return newHolder( isInput() ? readValue( reader ).getObject() : null );
    }

    protected Object newHolder( Object value ) throws IOException
    {
        Object holder;

        try
        {
            holder = getJavaClass().newInstance();
        }
        catch ( Exception e )
        {
            throw new IOException( "cannot make holder for " + getName() + ": " + e );
        }

        if ( value != null )
            setValue( holder, value );

        return holder;
    }

    private static void setValue( Object holder, Object value ) throws IOException
    {
        try
        {
            Holders.getField( holder.getClass() ).set( holder, value );
        }
        catch ( Exception e )
        {
            throw new IOException( e.toString() );
        }
    }
}
