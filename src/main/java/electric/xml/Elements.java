package electric.xml;

/**
 * An enumeration of elements, as returned by getElements() and XPath.
 */
public class Elements extends Nodes
{
	public Elements( NodeList list )
	{
		super( list );
	}

	/**
	 * This cast needs every node in the list to be an Element, or a Selection of one.
	 */
	public Element next()
	{
		return (Element) super.next();
	}

	public Element current()
	{
		return (Element) super.current();
	}

	public Element first()
	{
		return (Element) super.first();
	}
}
