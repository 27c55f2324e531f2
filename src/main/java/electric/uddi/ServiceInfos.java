package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>serviceList</B> message is a data response for the find_service API call.
 */
public final class ServiceInfos implements ISerializable, IUDDIConstants
{
    /**
     * Starts empty, so an object built with no arguments writes an empty list instead of failing.
     */
    public ServiceInfo[] list = new ServiceInfo[0];
    public boolean truncated;

    public ServiceInfos()
    {
    }

    public ServiceInfos( ServiceInfo[] list, boolean truncated )
    {
	this.list = list;
	this.truncated = truncated;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	IWriter listWriter = writer.writeElement( SERVICE_LIST );

	// The attribute is written only when true; read treats a missing attribute as false.
	if( truncated )
	    listWriter.writeAttribute( TRUNCATED, "true" );

	// The serviceInfos wrapper is written even when the list is empty.
	UDDIUtil.writeList( listWriter, SERVICE_INFOS, list );
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	truncated = "true".equals( reader.readAttributeValue( TRUNCATED ) );
	// A missing serviceInfos element gives an empty list.
	list = (ServiceInfo[]) UDDIUtil.readList( reader.getReader( SERVICE_INFOS ), ServiceInfo.class );
    }
}
