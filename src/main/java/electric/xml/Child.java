package electric.xml;

import java.io.IOException;
import java.io.StringWriter;

/**
 * A node that can sit in the child list of a Parent: elements, text, comments, instructions,
 * declarations and documents.
 */
public abstract class Child extends Node
{
	protected Parent parent;

	protected Child()
	{
	}

	/**
	 * Used by the parser: the new node becomes the last child of parent.
	 */
	protected Child( Parent parent )
	{
		// With a null parent the node stays detached.
		if( parent != null )
			parent.addChild( this );
	}

	public abstract Object clone();

	public org.w3c.dom.Node getParentNode()
	{
		return parent;
	}

	/**
	 * Detaches this node from its parent; it can then be added elsewhere.
	 */
	public boolean remove()
	{
		if( !super.remove() )
			return false;

		// Cleared only when the base removal succeeded, so getParentNode returns null after a
		// detach.
		list = null;
		parent = null;
		return true;
	}

	/**
	 * Inserts child straight after this node, in the same parent.
	 */
	public void setNextSiblingChild( Child child )
	{
		setNextSiblingNode( child );
		// The parent must be set here as well, or the inserted child would still report its old
		// parent.
		child.parent = parent;
	}

	/**
	 * Inserts child straight before this node, in the same parent.
	 */
	public void setPreviousSiblingChild( Child child )
	{
		setPreviousSiblingNode( child );
		child.parent = parent;
	}

	public String toString()
	{
		return toString( 0 );
	}

	/**
	 * Returns the XML of this node. An indent of 0 or more lays out elements that hold no text
	 * one per line; a negative indent writes the nodes exactly as they are.
	 */
	public String toString( int indent )
	{
		StringWriter writer = new StringWriter();

		try
		{
			write( new NodeWriter( writer, indent, false ) );
		}
		catch( IOException exception )
		{
			// a StringWriter does not fail
		}

		return writer.toString();
	}
}
