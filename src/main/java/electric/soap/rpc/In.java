/*
 * Marks a parameter as input only and takes its value from the call arguments by position.
 */
package electric.soap.rpc;

import electric.xml.io.schema.SchemaElement;

/**
 * An input parameter. requestIndex is its 1-based position among the input parameters.
 */
public class In extends Parameter
{
    public int requestIndex;

    public In( SchemaElement element, int requestIndex )
    {
        this( element, requestIndex, false );
    }

    public In( SchemaElement element, int requestIndex, boolean bare )
    {
        super( element, bare );
        this.requestIndex = requestIndex;
    }

    public boolean isInput()
    {
        return true;
    }

    public boolean isOutput()
    {
        return false;
    }

    /**
     * requestIndex is 1-based, so index 1 reads callArgs[0]; an index of 0, or one past the array
     * length, throws ArrayIndexOutOfBoundsException.
     */
    public Object valueOf( Object[] callArgs )
    {
        return callArgs[ requestIndex - 1 ];
    }
}
