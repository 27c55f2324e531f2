/*
 * Builds XPath objects, either parsing the expression on every call or reusing a step list that is
 * parsed once per trimmed expression and kept in a static table. Cached results share that list,
 * but each one gets its own namespace context.
 */
package electric.xml.xpath;

import electric.xml.INamespaceContext;
import electric.xml.IXPath;
import electric.xml.IXPathFactory;
import electric.xml.NodeList;
import electric.xml.XPathException;

import java.util.Hashtable;

public class TMEXPathFactory implements IXPathFactory
{
	private static final Hashtable xpathToNodeList = new Hashtable();


public IXPath newXPath( String xpath , INamespaceContext context )
	throws XPathException
{
	return new TMEXPath( xpath, context );
}

public IXPath newCachedXPath( String xpath, INamespaceContext context )
	throws XPathException
{
	xpath = xpath.trim();
	NodeList nodes = (NodeList) xpathToNodeList.get( xpath );
	if ( nodes == null )
	{
		xpathToNodeList.put( xpath, nodes = XPathNodeFactory.newNodes( xpath ) );
	}
	return new TMEXPath( xpath, nodes, context );
}



}
