/*
 * Keeps a node's text in one string field that both the DOM value and data accessors use, and
 * edits it by substring arithmetic, with insertData and deleteData both going through replaceData.
 */
package electric.xml;

/**
 * The base of the nodes that hold a string: Text and Comment.
 */
public abstract class CharacterData extends Child implements org.w3c.dom.CharacterData
{
	protected String string;

	public CharacterData( String string )
	{
		this.string = string;
	}

	protected CharacterData( Parent parent )
	{
		super( parent );
	}

	public String getNodeValue()
	{
		return string;
	}

	public void setNodeValue( String value )
	{
		string = value;
	}

	// --------------------- org.w3c.dom.CharacterData

	public String getData()
	{
		return string;
	}

	public void setData( String data )
	{
		string = data;
	}

	public int getLength()
	{
		return string.length();
	}

	public String substringData( int offset, int count )
	{
		// A count past the end is clipped: substringData(3, 10) on "hello" gives "lo".
		return string.substring( offset, Math.min( string.length(), offset + count ) );
	}

	public void appendData( String data )
	{
		string += data;
	}

	public void insertData( int offset, String data )
	{
		replaceData( offset, 0, data );
	}

	public void deleteData( int offset, int count )
	{
		replaceData( offset, count, "" );
	}

	public void replaceData( int offset, int count, String data )
	{
		// Keeps the text before offset, then data, then the text after offset+count, clipped to
		// the end: replaceData(1, 2, "X") on "abcd" gives "a"+"X"+"d" = "aXd".
		string = string.substring( 0, offset ) + data + string.substring( Math.min( string.length(), offset + count ) );
	}
}
