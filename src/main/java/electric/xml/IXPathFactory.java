package electric.xml;

/**
 * IXPathFactory is an interface into a pluggable XPath parser.
 */

public interface IXPathFactory
{
  /**
	 * Takes an XPath expression and a namespace context and returns an IXPath instance that
   * can be used for evaluation.
	 *
	 */

	public IXPath newXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException;

	/**
   * Returns a cached IXPath that is used to match against attributes or elements. A
   * namespace context is also provided to resolve QNames.
	 *
	 */

	public IXPath newCachedXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException;

}
