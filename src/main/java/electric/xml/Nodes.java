package electric.xml;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration over the nodes of a NodeList; selections are returned as the nodes they stand
 * for.
 */
public class Nodes implements Enumeration
{
	protected final NodeList list;
	private Node next;
	private Node current;

	public Nodes( NodeList list )
	{
		this.list = list;
		next = list.first;
	}

	public boolean hasMoreElements()
	{
		return next != null;
	}

	public Object nextElement()
	{
		// The Enumeration contract needs an exception here, while next() returns null instead.
		if( next == null )
			throw new NoSuchElementException();

		return next();
	}

	/**
	 * Returns the next node, or null after the last one.
	 */
	public Node next()
	{
		if( next == null )
			return null;

		// getNode unwraps a Selection into the node it stands for.
		current = next.getNode();
		// The walk follows the result list, not the tree, so removing the returned node from its
		// tree does not end the enumeration.
		next = next.next;
		return current;
	}

	/**
	 * Returns the node last returned by next().
	 */
	public Node current()
	{
		return current;
	}

	public Node first()
	{
		return list.first == null ? null : list.first.getNode();
	}

	public int size()
	{
		return list.size();
	}
}
