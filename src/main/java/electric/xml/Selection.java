package electric.xml;

/**
 * Stands for a node in a result list, so that the node itself can stay in its tree (a node can
 * be in only one NodeList at a time).
 */
public class Selection extends Node
{
	private final Node node;

	public Selection( Node node )
	{
		// Only this wrapper goes into a result list. The wrapped node stays in its tree.
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}
}
