package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The <B>bindingDetail </B> message is a data response for the getBindingDetail API call.
 * 
 */
public final class Bindings implements ISerializable, IUDDIConstants
{
    public Binding[] list;
    // flag indicates if any information was truncated.
    public boolean truncated;
	
    public Bindings()
    {
	list = new Binding[0];
    }

    public Bindings( Binding[] list )
    {
	this.list = list;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	// Bindings go directly inside bindingDetail with no wrapper, matching read, which reads them
	// from the element itself.
	IWriter listWriter = writer.writeElement("bindingDetail");
	if( truncated )
	    listWriter.writeAttribute( "truncated", "true" );
	UDDIUtil.writeList( listWriter, list );
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	// read truncation attribute.
	String str = reader.readAttributeValue( "truncated" );
	// Only the exact string "true" sets the flag; a missing attribute gives false.
	truncated = "true".equals( str );

	// read all the bindings from the reader.
        IReader list_reader = reader;

	list=(Binding[]) UDDIUtil.readList( list_reader, Binding.class );
    }
}
