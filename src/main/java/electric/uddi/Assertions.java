package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>publisherAssertions</B> message is a data response for the get_publisherAssertions and
 * set_publisherAssertions API calls.
 */
public final class Assertions implements ISerializable, IUDDIConstants
{
    /**
     * Starts empty so write works before read.
     */
    public Assertion[] list = new Assertion[0];

    public Assertions()
    {
    }

    public Assertions( Assertion[] list )
    {
	// Keeps the caller's array itself.
	this.list = list;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	// The user names are internal to the registry and left out.
	IWriter assertionsWriter = writer.writeElement( PUBLISHER_ASSERTIONS );
	for( int i=0; i<list.length; i++ )
	{
	    // false leaves out the user names.
	    list[i].write( assertionsWriter, false );
	}
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	// Replaces the whole list with the publisherAssertion children.
	list = (Assertion[]) UDDIUtil.readList( reader.getReaders( PUBLISHER_ASSERTION ), Assertion.class );
    }
}
