package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A tModelInstance structure represents an entry within a tModelInstanceInfos
 * structure. It contains detailed information about a particular tModel.
 * 
 */
public final class TModelInstance implements ISerializable, IUDDIConstants
{
	private String tModelKey;
	/**
	 * Both description arrays start empty rather than null so write() can test length and add
	 * methods can append without a null check.
	 */
	private Description[] descriptions = new Description[0];
	private Description[] instanceDescriptions = new Description[0];
	private Overview instanceOverview;
	private String instanceParms;

	// ------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------

	/**
	 * Constructs a TModelInstance.
	 */
	public TModelInstance()
	{
	}

	/**
	 * Constructs a TModelInstance with the given tModelKey.
	 */
	public TModelInstance( String tModelKey )
	{
		this.tModelKey = tModelKey;
	}

	// ------------------------------------------------------------------
	// Object methods
	// ------------------------------------------------------------------

	/**
	 * Returns a debug-String representation of the object.
	 * 
	 * @return a debug representation of the object.
	 */
	public String toString()
	{
		return new StringBuffer( "TModelInstance( tModelKey: " )
				.append( tModelKey ).append( " )" ).toString();
	}

	// ------------------------------------------------------------------
	// Property methods
	// ------------------------------------------------------------------

	/**
	 * Sets the tModelKey of the tModel represented by this TModelInstance
	 */
	public void setTModelKey( String tModelKey )
	{
		this.tModelKey = tModelKey;
	}

	/**
	 * Returns the tModelKey of the tModel represented by this TModelInstance
	 */
	public String getTModelKey()
	{
		return tModelKey;
	}

	/**
	 * Returns a Description array of text descriptions for this TModelInstance.
	 */
	public Description[] getDescriptions()
	{
		return descriptions;
	}

	/**
	 * Sets the Description instances to an array of text descriptions describing
	 * this TModelInstance.
	 */
	public void setDescriptions( Description[] descriptions )
	{
		// The given array is stored as is; passing null here makes write() and the add and remove
		// methods depend on how null is handled downstream.
		this.descriptions = descriptions;
	}

	/**
	 * Adds a Description to this TModelInstance.
	 */
	public void addDescription( Description description )
	{
		descriptions = (Description[])ArrayUtil.addElement( descriptions,
				description );
	}

	/**
	 * Removes a Description from this TModelInstance.
	 */
	public void removeDescription( Description description )
	{
		descriptions = (Description[])ArrayUtil.removeElement( descriptions,
				description );
	}

	/**
	 * Adds an instance Description to this TModelInstance.
	 */
	public void addInstanceDescription( Description description )
	{
		instanceDescriptions = (Description[])ArrayUtil.addElement(
				instanceDescriptions, description );
	}

	/**
	 * Returns an array of instance Descriptions for this TModelInstance.
	 */
	public Description[] getInstanceDescriptions()
	{
		return instanceDescriptions;
	}

	/**
	 * Sets the instance Overview of this TModelInstance.
	 */
	public void setInstanceOverview( Overview instanceOverview )
	{
		this.instanceOverview = instanceOverview;
	}

	/**
	 * Returns the  instance Overview of this TModelInstance.
	 */
	public Overview getInstanceOverview()
	{
		return instanceOverview;
	}

	/**
	 * Sets the instance parms of this TModelInstance.
	 */
	public void setInstanceParms( String instanceParms )
	{
		this.instanceParms = instanceParms;
	}

	/**
	 * Returns the instance parms of this TModelInstance.
	 */
	public String getInstanceParms()
	{
		return instanceParms;
	}

	// ------------------------------------------------------------------
	// ISerializable methods
	// ------------------------------------------------------------------

	/**
	 * Writes this TModelInstance as XML to the given IWriter.
	 */
	public void write( IWriter writer ) throws IOException
	{
		// The element is named tModelInstanceInfo, not tModelInstance; read() is handed a reader
		// already positioned on that element.
		IWriter elementWriter = writer.writeElement( "tModelInstanceInfo" );
		// The key travels as an attribute, matching readAttributeValue in read().
		elementWriter.writeAttribute( "tModelKey", tModelKey );
		Description.writeList( elementWriter, descriptions );
		// The instanceDetails element is written only when it would hold something; with no
		// instance descriptions, no overview and no parms it is left out entirely, and read() then
		// keeps the defaults.
		if ( instanceDescriptions.length > 0 || instanceOverview != null
				|| instanceParms != null )
		{
			IWriter detailsWriter = elementWriter
					.writeElement( "instanceDetails" );
			Description.writeList( detailsWriter, instanceDescriptions );
			if ( instanceOverview != null )
			{
				instanceOverview.write( detailsWriter );
			}
			if ( instanceParms != null )
			{
				detailsWriter.writeString( "instanceParms", instanceParms );
			}
		}
	}

	/**
	 * Reads this TModelInstance from XML in the given IReader.
	 */
	public void read( IReader reader ) throws IOException
	{
		tModelKey = reader.readAttributeValue( "tModelKey" );
		descriptions = Description.readList( reader );
		// A missing instanceDetails element leaves instanceDescriptions, instanceOverview and
		// instanceParms untouched, so a reused object keeps values from before this read.
		IReader detailsReader = reader.getReader( "instanceDetails" );
		if ( detailsReader != null )
		{
			instanceDescriptions = Description.readList( detailsReader );
			// The overview is created only when an overviewDoc element is present, so
			// instanceOverview stays null otherwise and write() skips it.
			IReader overviewReader = detailsReader.getReader( "overviewDoc" );
			if ( overviewReader != null )
			{
				instanceOverview = new Overview();
				instanceOverview.read( overviewReader );
			}
			instanceParms = detailsReader.readString( "instanceParms" );
		}
	}
}
