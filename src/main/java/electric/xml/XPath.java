package electric.xml;

import electric.xml.xpath.TMEXPathFactory;

/**
 * XPath is a facade to create xpath expression objects through the current
 * factory. By default, cached parsed expressions are created; caching can be
 * toggled per instance through the constructor or globally with
 * setCacheByDefault.
 */

public final class XPath implements IXPath {
	/**
	 * Shared by every XPath; replacing it through setFactory affects only expressions built
	 * afterwards.
	 */
	private static IXPathFactory factory = new TMEXPathFactory();
	/**
	 * Read only when a constructor without an explicit cache flag runs; expressions already built
	 * keep the mode they were made with.
	 */
	private static boolean cacheByDefault = true;
	
	private IXPath xpath;
	
	/**
	 * Creates a new XPath using the default caching policy.
	 * 
	 * @param expression   the xpath expression
	 * @exception XPathException   if there are errors in the expression
	 */
	
	public XPath( String expression ) throws XPathException {
		this( expression, null, cacheByDefault );
	}
	
	/**
	 * Creates a new XPath with explicit caching.
	 * 
	 * @param expression   the xpath expression
	 * @param cache        create a cached expression?
	 * @exception XPathException   if there are errors in the expression
	 * @see XPath
	 */
	
	public XPath( String expression, boolean cache ) throws XPathException {
		this( expression, null, cache );
	}

	/**
	 * Creates a new XPath using the default caching policy.
	 * 
	 * @param expression   the xpath expression
	 * @param namespaceContext   the namespace context. may be null
	 * @exception XPathException   if there are errors in the expression
	 */
	
	public XPath( String expression, INamespaceContext namespaceContext ) throws XPathException {
		this( expression, namespaceContext, cacheByDefault );
	}
	
	/**
	 * Creates a new XPath with explicit caching.
	 * 
	 * @param expression   the xpath expression
	 * @param namespaceContext   the namespace context. may be null
	 * @param cache        create a cached expression?
	 * @exception XPathException   if there are errors in the expression
	 * @see XPath
	 */
	
	public XPath( String expression, INamespaceContext namespaceContext, boolean cache ) throws XPathException {
		// The factory decides what caching means; this class only chooses which of its two methods
		// to call.
		if( cache ) {
			// The namespace context may be null and is passed on to the factory as is.
			xpath = factory.newCachedXPath( expression, namespaceContext );
		}
		else {
			xpath = factory.newXPath( expression, namespaceContext );
		}
	}
	
	public String toString() {
		return xpath.toString();
	}
	
	public static IXPathFactory getFactory() {
		return factory;
	}
	
	public static void setFactory( IXPathFactory factory ) {
		XPath.factory = factory;
	}
	
	public static void setCacheByDefault( boolean cache ) {
		XPath.cacheByDefault = cache;
	}
	
	public static boolean getCacheByDefault() {
		return cacheByDefault;
	}
	
	public Attribute getAttribute( Element context ) throws XPathException {
		return xpath.getAttribute( context );
	}

	public Attributes getAttributes( Element context ) throws XPathException {
		return xpath.getAttributes( context );
	}

	public Element getElement( Parent context ) throws XPathException {
		return xpath.getElement( context );
	}

	public Elements getElements( Parent context ) throws XPathException {
		return xpath.getElements( context );
	}

	/**
	 * Forwarded to the expression made by the factory; for a cached expression the effect on other
	 * users of it depends on that factory.
	 */
	public void setNamespace( String prefix, String uri ) throws XPathException {
		xpath.setNamespace( prefix, uri );
	}
}
