package electric.xml.xpath;

import electric.xml.INamespaceContext;

import java.util.Hashtable;

/**
 * A namespace context kept in a Hashtable of prefix to namespace URI.
 */
public class HashtableNamespaceContext implements INamespaceContext
{
	private final Hashtable namespaces = new Hashtable();

	public String getNamespace( String prefix )
	{
		return (String) namespaces.get( prefix );
	}

	public void setNamespace( String prefix, String namespace )
	{
		// Hashtable rejects null keys and values, so a null prefix or URI throws
		// NullPointerException.
		namespaces.put( prefix, namespace );
	}
}
