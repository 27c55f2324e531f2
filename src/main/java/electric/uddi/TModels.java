package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * This class corresponds to the UDDI tModelDetail structure.
 * 
 */
public final class TModels implements ISerializable, IUDDIConstants
{
	/**
	 * Starts empty rather than null so an unread TModels still writes an empty tModelDetail.
	 */
	public TModel[] list = new TModel[0];
	public boolean truncated;

	// ------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------

	/**
	 * Constructs an empty TModels.
	 */
	public TModels()
	{
	}

	/**
	 * Constructs a TModels with the given list.
	 */
	public TModels( TModel[] list )
	{
		this.list = list;
	}

	// ------------------------------------------------------------------
	// ISerializable methods
	// ------------------------------------------------------------------

	/**
	 * Writes this TModels as a tModelDetail XML element to the given IWriter.
	 */
	public void write( IWriter writer ) throws IOException
	{
		IWriter listWriter = writer.writeElement( "tModelDetail" );
		if( truncated )
			listWriter.writeAttribute( "truncated", "true" );
		UDDIUtil.writeList( listWriter, list );
	}

	/**
	 * Reads this TModels from XML in the given IReader.
	 */
	public void read( IReader reader ) throws IOException
	{
		// Only the exact string "true" sets truncated; a missing or differently written attribute
		// leaves it false.
		truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
		list = (TModel[])UDDIUtil.readList( reader, TModel.class );
	}
}
