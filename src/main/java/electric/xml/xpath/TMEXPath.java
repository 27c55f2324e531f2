package electric.xml.xpath;

import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.INamespaceContext;
import electric.xml.IXPath;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

/**
 * class used for making repeated evalutions of a xpath expressions.
 *
 */
public class TMEXPath implements IXPath
{
	private String xpath;
	private NodeList nodes;
	private INamespaceContext namespaceContext;

/**
 * creates a new XPath for the given xpath string
 *
 */
public TMEXPath( String xpath )
	throws XPathException
{
	this( xpath, (INamespaceContext) null );
}

/**
 * creates a new XPath for the given xpath string
 *
 */
public TMEXPath( String xpath, INamespaceContext namespaceContext )
	throws XPathException
{
	// Trimmed the same way the factory trims its cache keys, so the stored string matches what was
	// parsed.
	this.xpath = xpath.trim();
	nodes = XPathNodeFactory.newNodes( this.xpath );
	this.namespaceContext = namespaceContext;
}

/**
 * creates a XPath with the given nodes
 *
 */
TMEXPath( String xpath, NodeList nodes, INamespaceContext namespaceContext )
{
	this.xpath = xpath;
	// This list may be shared with other instances through the TMEXPathFactory cache, so
	// evaluation must not change it.
	this.nodes = nodes;
	this.namespaceContext = namespaceContext;
}

/**
 * return this xpath as a string 
 *
 */
public String toString()
{
	return xpath;
}

public INamespaceContext getNamespaceContext()
{
	return namespaceContext;
}

public void setNamespaceContext( INamespaceContext context )
{
	this.namespaceContext = context;
}

//--------------------------------------------------------------------------------
// Implementation
//--------------------------------------------------------------------------------

/**
 * executes a search for an attribute given a context element
 *
 */
public Attribute getAttribute( Element element )
	throws XPathException
{
	return getAttributes(element).first();
}

/**
 * executes a search for attributes given a context element
 *
 */
public Attributes getAttributes( Element element )
	throws XPathException
{
	// Evaluation starts at the first parsed step. The nodes list must be non-empty and must begin
	// with an XPathNode, or the cast fails.
	NodeList list = new NodeList();
	((XPathNode)nodes.first).addNodes( this, element, list );
	return new Attributes(list);
}

/**
 * executes a search for an element given a context parent
 *
 */
public Element getElement( Parent parent )
	throws XPathException
{
	return getElements( parent ).first();
}

/**
 * executes a search for elements given a context parent
 *
 */
public Elements getElements( Parent parent )
	throws XPathException
{
	// Same walk as getAttributes. Only the wrapper around the result differs.
	NodeList list = new NodeList();
	((XPathNode)nodes.first).addNodes( this, parent, list );
	return new Elements(list);
}

public synchronized void setNamespace( String prefix, String namespace )
{
	// A context is created on first use, so prefixes can be bound even when the expression was
	// built without one.
	if ( namespaceContext == null )
	{
		namespaceContext = new HashtableNamespaceContext();
	}
	// A context passed in by the caller is changed in place, so other holders of that object see
	// the new binding too.
	namespaceContext.setNamespace( prefix, namespace );
}

public synchronized String getNamespace( String prefix )
{
	// Without a context, no prefix resolves.
	if ( namespaceContext == null )
	{
		return null;
	}
	return namespaceContext.getNamespace( prefix );
}



}
