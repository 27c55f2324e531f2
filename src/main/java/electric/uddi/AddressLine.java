package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A single line of an address, with optional keyName and keyValue attributes.
 */
public final class AddressLine implements ISerializable, IUDDIConstants
{
    private String text;
    private String keyName;
    private String keyValue;

    /**
     * Leaves every field null until read fills them in.
     */
    public AddressLine()
    {
    }

    public AddressLine( String text )
    {
	this.text = text;
    }

    public String toString()
    {
	// Unset fields print as "null" through string concatenation.
	return "AddressLine( "+text+", keyName="+keyName+", keyValue="+keyValue+" )";
    }

    /**
     * get the text value for this addresslineelement
     */
    public String getText()
    {
	return text;
    }

    /**
     * set the text value for this addresslineelement
     */
    public void setText( String text )
    {
	this.text = text;
    }

    /**
     * @return the name of the keyName attribute associated with this addressline Element.
     */
    public String getKeyName()
    {
	return keyName;
    }

    /**
     * set the name of the keyName address attribute for this address line element.
     */
    public void setKeyName( String keyName )
    {
	this.keyName = keyName;
    }

    /**
     * @return the value of the keyValue attribute associated with this addressline Element.
     */
    public String getKeyValue()
    {
	return keyValue;
    }

    /**
     * set the keyvalue attribute on this addresLineElement.
     */
    public void setKeyValue( String keyValue )
    {
	this.keyValue = keyValue;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	IWriter addressLineWriter = writer.writeElement( "addressLine" );
	// The text is the element content; keyName and keyValue become attributes only when non-null.
	addressLineWriter.writeString( text );
	if ( keyName != null )
	{
	    addressLineWriter.writeAttribute( "keyName", keyName );
	}
	if ( keyValue != null )
	{
	    addressLineWriter.writeAttribute( "keyValue", keyValue );
	}
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	text = reader.readString();
	keyName = reader.readAttributeValue( "keyName" );
	keyValue= reader.readAttributeValue( "keyValue" );
    }
}
