/*
 * Node is the base of every node in this XML model and also implements the DOM Node interface.
 * Each node can sit in one NodeList, which keeps a doubly linked chain through the list, prev and
 * next fields. The sibling setters and remove hand the work to that owning list. Most DOM
 * accessors return null, false or empty defaults, and the child mutators throw, so subclasses such
 * as Instruction override what they need.
 */
package electric.xml;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;

/**
 * Node is the root class of all XML nodes. This implements the DOM Level 2 
 * Node interface.
 */

public class Node implements Serializable, org.w3c.dom.Node
{
  /**
   * One empty list is shared by every childless node, so getChildNodes hands all callers the same
   * instance.
   */
  private static final NodeList EMPTY_NODE_LIST = new NodeList();
 
  // --------------------- NodeList implementation

  public NodeList list;
  /**
   * These links are kept by NodeList. Each is null at an end of the chain and both are cleared
   * when the node is detached.
   */
  public Node prev, next;

  /**
   * The sibling getters and NodeList.item call this instead of using the link itself, so an
   * override changes the node they report.
   */
  public Node getNode()
  {
    return this;
  }


  // --------------------- package methods

  public Node getPreviousSiblingNode()
  {
    return prev == null? prev : prev.getNode();
  }

  public Node getNextSiblingNode()
  {
    return next == null? null : next.getNode();
  }

  /**
   * This node must already be in a list, or list is null and the call throws NullPointerException.
   * The given node is first detached from wherever it was, then linked right after this one.
   */
  public void setNextSiblingNode( Node node )
  {
    list.addSiblingNode( this, node );
  }

  public void setPreviousSiblingNode( Node node )
  {
    list.insertSiblingNode( this, node );
  }

  /**
   * Returns false when the node is in no list. The list field is cleared after removal, so it no
   * longer refers to the old owner.
   */
  public boolean remove()
  {
    if ( list != null )
    {
      list.remove( this );
      // NodeList.remove clears only prev and next, so the back reference is dropped here.
      list = null;
      return true;
    }

    return false;
  }

  public void write(NodeWriter writer) throws IOException
  {}

  // --------------------- Element methods

	/**
	 * Returns whether this node has attributes. A plain Node has none.
	 *<p>
	 * @return Always false for a plain Node.
	 */

  public boolean hasAttributes()
  {
    return false;
  }

  public String getLocalName()
  {
    return null;
  }
  
  // --------------------- Node methods

  public boolean hasChildNodes()
  {
    return false;
  }

  public org.w3c.dom.NodeList getChildNodes()
  {
    return EMPTY_NODE_LIST;
  }

  public org.w3c.dom.Node getFirstChild()
  {
    return null;
  }

  public org.w3c.dom.Node getLastChild()
  {
    return null;
  }

  public org.w3c.dom.Node getParentNode()
  {
    return null;
  }

  /**
   * Zero matches no DOM node type constant. Subclasses return their own; Instruction returns
   * PROCESSING_INSTRUCTION_NODE.
   */
  public short getNodeType()
  {
    return 0;
  }

  public String getNodeName()
  {
    return null;
  }

  public String getNodeValue()
  {
    return null;
  }

  public void setNodeValue( String value )
  {}

  public String getNamespaceURI()
  {
    return null;
  }

  public String getPrefix()
  {
    return null;
  }

  public void setPrefix( String prefix )
  {}


  public org.w3c.dom.Node getNextSibling()
  {
    return getNextSiblingNode();
  }

  public org.w3c.dom.Node getPreviousSibling()
  {
    return getPreviousSiblingNode();
  }

  public org.w3c.dom.Document getOwnerDocument()
  {
    return null;
  }

  /**
   * A plain Node cannot hold children, so all four child mutators reject the call.
   */
  public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
  {
    throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
  }

  public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild)
  {
    throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
  }

  public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild)
  {
    throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
  }

  public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
  {
    throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "HIERARCHY_REQUEST_ERR" );
  }

  public org.w3c.dom.Node cloneNode( boolean deep )
  {
    return null;
  }

  public void normalize()
  {}

  public NamedNodeMap getAttributes()
  {
    return null;
  }

  /**
   * Only "core" matches, in any case, and the version is ignored. A null feature throws
   * NullPointerException.
   */
  public boolean isSupported( String feature, String version )
  {
    if ( feature.equalsIgnoreCase( "core" ) )
      return true;
    else
      return false;
  }

  // --------------------- DOM level 3 methods: the least that behaves sensibly

  public String getBaseURI()
  {
    return null;
  }

  public short compareDocumentPosition( org.w3c.dom.Node other )
  {
    throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "NOT_SUPPORTED_ERR" );
  }

  /**
   * Text content goes through the node value. A subclass that overrides getNodeValue, as
   * Instruction does with its content, therefore gets text content too.
   */
  public String getTextContent()
  {
    return getNodeValue();
  }

  public void setTextContent( String text )
  {
    setNodeValue( text );
  }

  public boolean isSameNode( org.w3c.dom.Node other )
  {
    return this == other;
  }

  /**
   * Equality is identity here, so two separate nodes with the same content compare unequal.
   */
  public boolean isEqualNode( org.w3c.dom.Node other )
  {
    return this == other;
  }

  public String lookupPrefix( String namespaceURI )
  {
    return null;
  }

  public boolean isDefaultNamespace( String namespaceURI )
  {
    return false;
  }

  public String lookupNamespaceURI( String prefix )
  {
    return null;
  }

  public Object getFeature( String feature, String version )
  {
    return null;
  }

  public Object setUserData( String key, Object data, org.w3c.dom.UserDataHandler handler )
  {
    return null;
  }

  public Object getUserData( String key )
  {
    return null;
  }
}
