package electric.xml;

/**
 * An enumeration of attributes, as returned by getAttributeObjects() and XPath.
 */
public class Attributes extends Nodes
{
	public Attributes( NodeList list )
	{
		super( list );
	}

	public Attribute next()
	{
		// Only casts, so the list must hold Attribute nodes or a ClassCastException follows.
		return (Attribute) super.next();
	}

	public Attribute first()
	{
		return (Attribute) super.first();
	}
}
