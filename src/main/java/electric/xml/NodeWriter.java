package electric.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * This class is responsible for controlling how an xml document is serialized. 
 * It is passed down the node hierarchy and each node is responsible for
 * writing itself with the help of methods in this class. Subclasses can
 * overide some of the methods to provide customized output.
 */

public class NodeWriter
{
	/**
	 * Used by the short constructors only; changing it affects writers created afterwards, not
	 * existing ones, and is shared across all threads.
	 */
	protected static int defaultStep = 2;
	/**
	 * Carriage return plus line feed unless replaced through setDefaultEOL; existing writers keep
	 * the eol they were built with.
	 */
	protected static String defaultEOL = "\r\n";
	
	protected Writer writer;
	protected int indent;
	protected int step;
	protected boolean expandEmptyElements;
	protected String eol;
	
	/**
	 * Creates a new NodeWriter. Shorthand for <code>NodeWriter(writer,0,false)</code>
	 */
	
	public NodeWriter( Writer writer )
	{
		this( writer, 0, false, defaultStep, defaultEOL );
	}
	
	/**
	 * Creates a new NodeWriter.
	 * @param writer   the target writer
	 * @param indent   current indent
	 * @param expandEmptyElements   if true, empty elements are in the form <element></element>
	 *                              if false, they are in the form <element/>
	 */
	
	public NodeWriter( Writer writer, int indent, boolean expandEmptyElements )
	{
		this( writer, indent, expandEmptyElements, defaultStep, defaultEOL );
	}

	/**
	 * Creates a new NodeWriter.
	 * @param writer   the target writer
	 * @param indent   current indent
	 * @param expandEmptyElements   if true, empty elements are in the form <element></element>
	 *                              if false, they are in the form <element/>
	 * @param step     how much to increase or decrease indent by when writing a nested document
	 * @param eol      end of line string to use
	 */
	
	public NodeWriter( Writer writer, int indent, boolean expandEmptyElements, int step, String eol )
	{
		this.writer = writer;
		this.indent = indent;
		this.expandEmptyElements = expandEmptyElements;
		this.step = step;
		this.eol = eol;
	}
	
	public int getIndent()
	{
		return indent;
	}
	
	public void setIndent( int indent )
	{
		this.indent = indent;
	}
	
	public void increaseIndent()
	{
		// Indent moves by step, so with the default step of 2, three nested increases give an
		// indent of 6.
		indent = indent + step;
	}
	
	public void decreaseIndent()
	{
		// No lower bound is kept here; decreases must pair with earlier increases, or the indent
		// goes negative and writeIndent writes nothing.
		indent = indent - step;
	}
	
	public static void setDefaultStep( int step )
	{
		defaultStep = step;
	}
	
	public static int getDefaultStep()
	{
		return defaultStep;
	}
	
	public String getEOL()
	{
		return eol;
	}
	
	public void setEOL( String eol )
	{
		this.eol = eol;
	}
	
	public static void setDefaultEOL( String eol )
	{
		defaultEOL = eol;
	}
	
	public static String getDefaultEOL()
	{
		return defaultEOL;
	}
	
	/**
	 * Returns if empty elements are serialized in the form <element></element>
	 */
	
	public boolean getExpandEmptyElements()
	{
		return expandEmptyElements;
	}
	
	/**
	 * Sets if empty elements are serialized in the form <element></element>
	 * If false, the form <element/> is used.
	 */
	
	public void setExpandEmptyElements( boolean expandEmptyElements )
	{
		this.expandEmptyElements = expandEmptyElements;
	}
	
	public void write( Node node ) throws IOException
	{
		node.write( this );
	}
	
	public void write( String string ) throws IOException
	{
		writer.write( string );
	}

	public void write( char value ) throws IOException
	{
		writer.write( value );
	}

	/**
	 * The third argument is passed to Writer.write as a length, not an end index, despite its
	 * name.
	 */
	public void write( char[] chars, int lower, int upper ) throws IOException
	{
		writer.write( chars, lower, upper );
	}	

	public void writeIndent() throws IOException
	{
		// Writes one space per unit of indent, so an indent of 4 gives four spaces; a zero or
		// negative indent writes nothing.
		for ( int i=0; i<indent; i++ )
			writer.write( ' ' );
	}
	
	public void writeEOL() throws IOException
	{
		writer.write( eol );
	}
}
