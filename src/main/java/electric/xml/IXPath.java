package electric.xml;

/**
 * An IXPath is the result of parsing an XPath. You can use the getAttributes()
 * and getElements() methods to evaluate the XPath.
 */

public interface IXPath
{
	 /**
    * The XPath will be evaluated against the given element and matching
		* Attributes will be returned.
	 	*/

	public Attributes getAttributes( Element element ) throws XPathException;

	 /**
    * The XPath will be evaluated against the given element and the first
		* matching Attribute will be returned, or null if no Attribute matches.
	 	*/

	public Attribute getAttribute( Element element ) throws XPathException;

	 /**
    * This method will evaluate the XPath against the given parent and return
		* any matching Elements.
	 	*/

	public Elements getElements( Parent parent ) throws XPathException;

	 /**
    * This method will evaluate the XPath against the given parent and return
		* the matching Element, or null if no match.
	 	*/

	public Element getElement( Parent parent ) throws XPathException;

  /**
   * Associates a namespace prefix with a namespace. This namespace prefix is then used to resolve QNames
   * in XPath.
   *
   * @param prefix is the prefix string
   * @param namespaceURI identifes the namespace
   */

  public void setNamespace( String prefix, String namespaceURI ) throws XPathException;
}
