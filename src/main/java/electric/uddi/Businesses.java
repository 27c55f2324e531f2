package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>businessDetail</B> message is a data response for the get_businessDetail and
 * save_business API calls.
 */
public final class Businesses implements ISerializable, IUDDIConstants
{
    /**
     * The list is public and starts empty. truncated stays false unless it is set or read.
     */
    public Business[] list = new Business[0];
    public boolean truncated;

    public Businesses()
    {
    }

    public Businesses( Business[] list )
    {
	this.list = list;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	// The businesses are written with their full services, directly inside businessDetail.
	IWriter detailWriter = writer.writeElement( BUSINESS_DETAIL );
	// The attribute is written only when it is true. read treats anything other than "true",
	// including its absence, as false.
	if( truncated )
	    detailWriter.writeAttribute( TRUNCATED, "true" );
	for( int i=0; i<list.length; i++ )
	{
	    list[i].write( detailWriter, true );
	}
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	truncated = "true".equals( reader.readAttributeValue( TRUNCATED ) );

	// a businessDetailExt reply wraps each businessEntity in a businessEntityExt.
	IReader[] extReaders = reader.getReaders( "businessEntityExt" );
	// With no ext wrappers, this is a plain businessDetail, and its businessEntity children are
	// read directly.
	if ( extReaders.length == 0 )
	{
	    list = (Business[]) UDDIUtil.readList( reader, Business.class );
	    return;
	}

	// Each wrapper is unwrapped to its businessEntity child, so list holds plain Business objects
	// in both cases.
	IReader[] readers = new IReader[ extReaders.length ];
	for( int i=0; i<readers.length; i++ )
	{
	    readers[i] = extReaders[i].getReader( BUSINESS_ENTITY );
	}
	list = (Business[]) UDDIUtil.readList( readers, Business.class );
    }
}
