/*
 * Turns an output parameter into one that is also an input, wrapping each value it reads in a
 * holder made by the inherited newHolder.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.reflect.Reflect;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * An input and output parameter; its argument is an in-out holder. requestIndex is its 1-based
 * position among the input parameters.
 */
public class InOut extends Out
{
    public int requestIndex;

    public InOut( SchemaElement element, int requestIndex )
    {
        this( element, requestIndex, false );
    }

    public InOut( SchemaElement element, int requestIndex, boolean bare )
    {
        super( element, bare );
        this.requestIndex = requestIndex;
    }

    public boolean isInput()
    {
        return true;
    }

    /**
     * The Java type is the in-out holder class named for the element's Java type, not the element
     * type itself.
     */
    public String getJavaName() throws SchemaException
    {
        return Holders.getInOutHolderClassName( element.getJavaName() );
    }

    /**
     * Converts the text to the element's Java class before wrapping it, so the holder carries a
     * typed value.
     */
    public Object valueOf( String string ) throws IOException
    {
        return newHolder( Reflect.valueOf( string, element.getJavaClass() ) );
    }

    /**
     * Takes the argument at requestIndex minus one, as In does, then wraps it in a holder.
     */
    public Object valueOf( Object[] callArgs ) throws IOException
    {
        return newHolder( callArgs[ requestIndex - 1 ] );
    }
}
