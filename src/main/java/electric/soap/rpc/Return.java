/*
 * Marks an operation's return value as an output-only Parameter, so it is written in responses and
 * read back from them but never sent in requests.
 */
package electric.soap.rpc;

import electric.xml.io.schema.SchemaElement;

/**
 * The return value of an operation.
 */
public class Return extends Parameter
{
    public Return( SchemaElement element )
    {
        this( element, false );
    }

    public Return( SchemaElement element, boolean bare )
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
}
