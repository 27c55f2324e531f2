package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>assertionStatusReport </B> message is a data response for the
 * get_assertionStatusReport API call.
 * 
 */
public final class AssertionStatusReport implements ISerializable, IUDDIConstants
{
    public AssertionStatus[] list;
    // truncation flag.
    public boolean truncated;
   
    public AssertionStatusReport()
    {
	// Starts empty so write can loop without a null check.
	list = new AssertionStatus[0];
    }

    public AssertionStatusReport( AssertionStatus[] list )
    {
	this.list = list;
    }


    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	IWriter reportWriter = writer.writeElement( "assertionStatusReport" );
        // write out each of the element from the array.
        for( int i=0; i<list.length; i++ )
        {
            list[i].write( reportWriter );
        }
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	// read element data.
	String str = reader.readAttributeValue( "truncated" );
	// Only the exact string "true" sets the flag; any other value or a missing attribute gives
	// false.
	truncated = "true".equals( str );
       // read all the assertions from the reader.
        list = (AssertionStatus[]) UDDIUtil.readList( reader, AssertionStatus.class );
    }
}
