package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A class representing an address structure.
 * 
 */
public final class Address implements ISerializable, IUDDIConstants
{
    private AddressLine[] lines;
    private String useType;
    private String sortCode;
    private String tModelKey;
    private String language; 

    // create new address
    public Address()
    {
        // Starts with an empty array so toString, write and addAddressLine can loop over it
        // without a null check; any array passed in later must likewise be non-null.
        lines = new AddressLine[ 0 ];
    }

    public Address( AddressLine[] lines )
    {
	this.lines = lines;
    }

    public String toString()
    {
	StringBuffer buffer = new StringBuffer();

	buffer.append( "Address( " );
	for ( int i=0; i < lines.length; i++ )
	{
	    buffer.append( lines[i]+" " );
	}
	buffer.append( ")" );

	return buffer.toString();
    }

    /**
     * Get the address lines of this address.
     */
    public AddressLine[] getAddressLines()
    {
        // Returns the live array, so changing its elements changes this address.
        return lines;
    }

    /**
     * set an array of address lines
     */
    public void setAddressLines( AddressLine[] lines )
    {
	this.lines = lines;
    }

    /**
     * add an address line entry.
     */
    public void addAddressLine( AddressLine line )
    {
	// The field is reassigned because ArrayUtil.addElement returns the array that holds the new
	// line; an array fetched earlier from getAddressLines will not include it.
	this.lines = (AddressLine[]) ArrayUtil.addElement( lines, line );
    }

    /**
     * set "useType" attribute for address
     */
    public void setUseType( String useType )
    {
	this.useType = useType;
    }

    /**
     * Get "useType" attribute for address
     */
    public String getUseType()
    {
	return useType;
    }

    /**
     * set "sortCode" attribute for address
     */
    public void setSortCode( String sortCode )
    {
	this.sortCode = sortCode;
    }

    /**
     * Get "sortCode" attribute for address
     */
    public String getSortCode()
    {
	return sortCode;
    }

    /**
     * set "tModelKey" attribute for address
     */
    public void setTModelKey( String tModelKey )
    {
	this.tModelKey = tModelKey;
    }

    /**
     * Get "tModelKey" attribute for address
     */
    public String getTModelKey()
    {
	return tModelKey;
    }

    /**
     * set "lang" attribute for address
     */
    public void setLanguage( String language )
    {
	this.language = language;
    }

    /**
     * Get "lang" attribute for address
     */
    public String getLanguage()
    {
	return language;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	// Each attribute is written only when set, so unset fields leave no attribute on the element.
	IWriter addressWriter = writer.writeElement( "address" );

	if ( useType != null )
	{
	    addressWriter.writeAttribute( "useType", useType );
	}
	if ( sortCode != null )
	{
	    addressWriter.writeAttribute( "sortCode", sortCode );
	}
	if ( language != null )
	{
	    // The language goes out under the "xml" prefix, as xml:lang.
	    addressWriter.writeAttribute( "xml", "lang", language );
	}
	if ( tModelKey != null )
	{
	    addressWriter.writeAttribute( "tModelKey", tModelKey );
	}
	for( int i=0; i<lines.length; i++ )
	{
	    lines[i].write( addressWriter );
	}	
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	useType  = reader.readAttributeValue( "useType" );
	sortCode = reader.readAttributeValue( "sortCode" );
	tModelKey = reader.readAttributeValue( "tModelKey" );
	language = reader.readAttributeValue( "lang" );

	// Each addressLine child element becomes one AddressLine, in document order.
	lines = (AddressLine[]) UDDIUtil.readList( reader.getReaders("addressLine"), AddressLine.class ); 
    }
}
