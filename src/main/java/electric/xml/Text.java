package electric.xml;

import electric.util.Lex;

import java.io.IOException;

public class Text extends CharacterData implements org.w3c.dom.Text
{
	//- Class Attributes ---------------------------------------------------------
	
	private final static char[] specials =
		{ '&'     , '<'    , '>'    , '\''    , '"' };
	
	private final static String[] substitutes =
		{ "&amp;", "&lt;", "&gt;", "&apos;", "&quot;" };
	
	//- Attributes ----------------------------------------------------------------
	
	protected boolean raw;
	
	//----------------------------------------------------------------------------
	
	public Text( String string )
	{
		super( string );
	}
	
	//----------------------------------------------------------------------------
	
	public Text( Text text )
	{
		super( text.string );
		raw = text.raw;
	}
	
	//----------------------------------------------------------------------------
	
	Text( Lex lex, StringBuffer extra, Element parent ) throws IOException
	{
		super( parent );
	
		String content = lex.readToPattern( "<", 72 );

		// Text read ahead by the caller is kept in front of the new content; extra is appended to,
		// so its buffer changes too.
		string = (extra==null)? content : extra.append( content ).toString();
	}
	
	//----------------------------------------------------------------------------
	
	Text( Parent parent )
	{
		super( parent );
	}
	
	//----------------------------------------------------------------------------
	
	public Object clone()
	{
		return new Text( this );
	}
	
	//----------------------------------------------------------------------------
	
	public String getString()
	{
		return string;
	}
	
	//----------------------------------------------------------------------------
	
	public void setString( String string )
	{
		this.string = string;
	}
	
	//----------------------------------------------------------------------------
	
	public void setRaw( boolean raw )
	{
		this.raw = raw;
	}
	
	//----------------------------------------------------------------------------
	
	public boolean getRaw()
	{
		return raw;
	}

	//----------------------------------------------------------------------------
		
	public void write( NodeWriter writer ) throws IOException
	{
		// The indent goes before the text itself, so an indented writer adds spaces to the text
		// content.
		writer.writeIndent();
		
		// Raw text goes out unescaped; the caller must make sure it is already well formed markup.
		if ( raw )
			writer.write( string );
		else
			writeWithSubstitution( writer, string );
	}
	
	//----------------------------------------------------------------------------
	
	private static int getSpecialIndex( char character )
	{
		for ( int i=0; i<specials.length; i++ )
			if ( specials[ i ] == character )
				return i;
		return -1;
	}
	
	//----------------------------------------------------------------------------
	
	static void writeWithSubstitution( NodeWriter writer, String text ) throws IOException
	{
		// Plain runs between special characters are written in one call instead of one character
		// at a time.
		char[] chars = text.toCharArray();
		int start = 0;
		
		for ( int i=0; i<chars.length; i++ )
		{
			// Each character is checked against five specials; index matches the position in
			// substitutes, so the two arrays must stay in step.
			int index = getSpecialIndex( chars[ i ] );
			
			if ( index >= 0 )
			{
				// Flushes the plain run before the entity; the check skips empty runs, as with two
				// specials side by side.
				if ( start < i )
					writer.write( chars, start, i-start );
				
				writer.write( substitutes[ index ] );
				
				// For "a<b", the run "a" is written, then "&lt;", and start moves to 2 so "b" is
				// left for the final flush.
				start = i + 1;
			}
		}

		// Writes the trailing run after the last special, or the whole text when it holds no
		// special.
		if ( start < chars.length )
			writer.write( chars, start, chars.length-start );
  }

	//----------------------------------------------------------------------------
	//- org.w3c.dom.Node Interface Methods ---------------------------------------
	//----------------------------------------------------------------------------
	
	/**
	 * Returns the node type constant for a text node
	 *
	 * @return the node type, a value of Node.TEXT_NODE
	 */
	
	public short getNodeType()
	{
		return org.w3c.dom.Node.TEXT_NODE;
	}
	
	//----------------------------------------------------------------------------
	/**
	 * Returns "#text" for a text node
	 *
	 * @return the node name, "#text" for a text node
	 */
	
	public String getNodeName()
	{
		return "#text";
	}
	
	//----------------------------------------------------------------------------
	//- org.w3c.dom.Text Interface Methods ----------------------------------------
	//----------------------------------------------------------------------------
	/**
	 * Splits this node into two adjacent text nodes
	 *
	 * @param offset the offset at which to split
	 * @return the text node created by splitting
	 */
	
	public org.w3c.dom.Text splitText( int offset )
	{
		// offset must lie between 0 and the length, or substring throws before anything changes;
		// the head stays in this node and the tail moves to the new one.
		String start = string.substring( offset );
		string = string.substring( 0, offset );

		Text text = new Text( start );
		// The new node is linked right after this one so document order is kept.
		setNextSiblingChild( text );
		
		return text;
	}

	//- org.w3c.dom.Text level 3 -------------------------------------------------

	public boolean isElementContentWhitespace()
	{
		return false;
	}

	public String getWholeText()
	{
		return string;
	}

	public org.w3c.dom.Text replaceWholeText( String content )
	{
		string = content;
		return this;
	}
}
