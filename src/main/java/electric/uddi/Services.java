package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>serviceDetail</B> message is a data response for the get_serviceDetail and
 * save_service API calls.
 */
public final class Services implements ISerializable, IUDDIConstants
{
    public Service[] list = new Service[0];
    /**
     * No constructor sets this, so it stays false unless assigned directly or read.
     */
    public boolean truncated;

    public Services()
    {
    }

    public Services( Service[] list )
    {
	this.list = list;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	// The services are written with their full binding templates.
	IWriter detailWriter = writer.writeElement( SERVICE_DETAIL );
	// Written only when true; read treats a missing attribute as false.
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
	// Every child element of the serviceDetail is read as a Service, whatever its name.
	list = (Service[]) UDDIUtil.readList( reader, Service.class );
    }
}
