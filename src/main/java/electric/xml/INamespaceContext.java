package electric.xml;

/**
 * Maps namespace prefixes to namespace URIs for resolving the prefixes used in an XPath.
 */
public interface INamespaceContext
{
	/**
	 * This is used to resolve the prefixes named in an XPath.
	 */
	public String getNamespace( String prefix );

	public void setNamespace( String prefix, String namespace );
}
