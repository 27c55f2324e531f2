package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>businessInfos </B> message is a data response for the get_businessList API call.
 * 
 */
public final class BusinessInfos implements ISerializable, IUDDIConstants
{
    public BusinessInfo[] list;
    public boolean truncated;
    
    public BusinessInfos()
    {
        list = new BusinessInfo[ 0 ];
    }

    public BusinessInfos( BusinessInfo[] list, boolean truncated )
    {
        this.list = list;
        this.truncated = truncated;
    }	
	
    public boolean isTruncated()
    {
	return truncated;
    }

    public void addBusiness( BusinessInfo businessInfo )
    {
	// The field is reassigned because ArrayUtil.addElement returns the array holding the new
	// entry.
	list = (BusinessInfo[]) ArrayUtil.addElement( list, businessInfo );
    }
	
    /**
     * write this object to an IWriter object.
     */
    public void write(IWriter writer) throws IOException
    {
	// Entries are nested in a businessInfos wrapper inside businessList; read expects the same
	// wrapper.
	IWriter listWriter = writer.writeElement("businessList");
	if( truncated )
	    listWriter.writeAttribute( "truncated", "true" );
	UDDIUtil.writeList(listWriter, "businessInfos", list);
    }

    /**
     * read this object state from a IReader object.
     */
    public void read(IReader reader) throws IOException
    {
	// parse out the truncated information.
        String truncated_str = reader.readAttributeValue( "truncated" );
	// Only the exact string "true" sets the flag; a missing attribute gives false.
	truncated="true".equals( truncated_str );
	list=(BusinessInfo[]) UDDIUtil.readList( reader.getReader("businessInfos"), BusinessInfo.class );
    }
}
