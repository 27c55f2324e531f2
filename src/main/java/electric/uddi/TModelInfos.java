package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>tModelList</B> message is a data response for the find_tModel API call.
 */
public final class TModelInfos implements ISerializable, IUDDIConstants
{
    public TModelInfo[] list = new TModelInfo[0];
    public boolean truncated;

    public TModelInfos()
    {
    }

    public TModelInfos( TModelInfo[] list, boolean truncated )
    {
	this.list = list;
	this.truncated = truncated;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	IWriter listWriter = writer.writeElement( TMODEL_LIST );

	if( truncated )
	    listWriter.writeAttribute( TRUNCATED, "true" );

	UDDIUtil.writeList( listWriter, TMODEL_INFOS, list );
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	truncated = "true".equals( reader.readAttributeValue( TRUNCATED ) );
	list = (TModelInfo[]) UDDIUtil.readList( reader.getReader( TMODEL_INFOS ), TModelInfo.class );
    }
}
