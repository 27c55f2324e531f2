package electric.xml;

import electric.util.Lex;

import java.io.IOException;

import org.w3c.dom.ProcessingInstruction;

/**
 * An Instruction represents an XML processing instruction.
 * For example, <? target contents ?>
 */

public class Instruction extends Child implements ProcessingInstruction
{
  static final String START =  "<?";
  static final String STOP  =  "?>";

  protected String target;
  protected String content;

	/**
	 * Constructs an Instruction with the given target and content.
	 * For example, <? target contents ?>
	 *<p>
	 * @param target the target of the instruction.
	 * @param content the contents of the instruction.
	 */

  public Instruction( String target, String content )
  {
    this.target = target;
    this.content = content;
  }

	/**
	 * Copy constructor.
 	 *
 	 * @param instruction the instruction to copy.
	 */

	public Instruction(Instruction instruction) 
	{
		target = instruction.target;
		content = instruction.content;
	}
	
  protected Instruction()
  {
  }

  protected Instruction( Parent parent )
  {
    super( parent );
  }

  Instruction( Lex lex, Parent parent ) throws IOException
  {
    super( parent );

    lex.skip( START.length() );
    // The target is read as a single token straight after "<?", so it is the first word of the
    // instruction.
    target = lex.readToken();
    // Unlike the declarations, the STOP pattern is not cut off the result here. Whatever
    // readToPattern returns is kept as the content as it stands.
    content = lex.readToPattern( STOP, 3 );
  }

	/**
	 * Returns a copy of this Instruction.
	 */

	public Object clone() 
	{
		return new Instruction(this);
	}
	
	/**
	 * Returns the target of this Instruction.
	 *<p>
	 * @return The target of this instruction.
	 */

  public String getTarget()
  {
    return target;
  }

  /**
	 * Sets the target of this Instruction.
	 *<p>
	 * @param target The new target for the instruction.
	 */

  public void setTarget( String target )
  {
    this.target = target;
  }

	/**
	 * Returns the content of the Instruction. For example,
	 * <? target contents ?>
	 *<p>
   * @return The content of this Instruction.
	 */

  public String getContent()
  {
    return content;
  }

	/**
	 * Sets the content of the Instruction. For example,
	 * <? target contents ?>
	 *<p>
   * @param content The new content for this Instruction.
	 */

  public void setContent( String content )
  {
    this.content = content;
  }

  public void write( NodeWriter nodeWriter ) throws IOException
  {
    // The output has the form "<?" + target + " " + content + "?>". A content of null is passed to
    // the writer unchanged.
    nodeWriter.writeIndent();
    nodeWriter.write( START );
    nodeWriter.write( target );
    // A single space always separates target and content, even when the content is empty, so "<?t
    // ?>" is written for an empty content.
    nodeWriter.write( ' ' );
    nodeWriter.write( getContent() );
    nodeWriter.write( STOP );
  }

  // --------------------------------------------------- org.w3c.dom.Node Implementation --------------------------------------------------------

  /*
   * The type of this node. This is a convenience attribute that
   * allows direct access to the child node, rather than using a
   * series of calls to determine what to cast the node to.
   * <br><code>ELEMENT:</code>
   * 	<code>org.w3c.dom.Element</code>
   * <br><code>ATTRIBUTE:</code>
   * 	<code>org.w3c.dom.Attr</code>
   * <br><code>TEXT:</code>
   * 	<code>org.w3c.dom.Text</code>
   * <br><code>CDATA:</code>
   * 	<code>org.w3c.dom.CDATASection</code>
   * <br><code>ENTITY REFERENCE:</code>
   * 	<code>org.w3c.dom.EntityReference</code>
   * <br><code>ENTITY:</code>
   * 	<code>org.w3c.dom.Entity</code>
   * <br><code>PROCESSING INSTRUCTION:</code>
   * 	<code>org.w3c.dom.ProcessingInstruction</code>
   * <br><code>COMMENT:</code>
   * 	<code>org.w3c.dom.Comment</code>
   * <br><code>DOCUMENT:</code>
   * 	<code>org.w3c.dom.Document</code>
   * <br><code>DOCUMENT TYPE:</code>
   * 	<code>org.w3c.dom.DocumentType</code>
   * <br><code>DOCUMENT FRAGMENT:</code>
   * 	<code>org.w3c.dom.DocumentFragment</code>
   * <br><code>NOTATION:</code>
   * 	<code>org.w3c.dom.Notation</code>
   */

  public short getNodeType()
	{
		// The DOM node name is the target and the node value is the content. This matches how the
		// DOM defines processing instruction nodes.
		return org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE;
	}

  /*
   * The name of this node, depending on its type.
   */

  public String getNodeName()
	{
		return getTarget();
	}

  /*
   * The value of this node, depending on its type.
   */

  public String getNodeValue() 
	{
		return getContent();
	}

  /**
   * Setting the DOM node value replaces the content and leaves the target unchanged.
   */
  public void setNodeValue(String value) 
	{
		setContent( value );
	}

  /**
   * The character data of the node that implements this
   * interface.
   * The content of the processing instruction. This is from the first
   * non-white space character after the target to the character
   * immediately preceding the <code>?></code>.
   */

  public String getData()
	{
		return getContent();
	}

  /**
   * The character data of the node that implements this
   * interface.
   */

  public void setData(String data)
	{
		setContent( data );
	}
}
