package electric.xml;

import electric.util.INamed;
import electric.util.IQNamed;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;

/**
 * This class is used to represent ordered lists of Nodes. NodeList implements
 * both the org.w3c.dom.NodeList and org.w3c.dom.NamedNodeMap interfaces.
 * <p>
 * If you call the item() method, it is assumed that you are treating this
 * object like a org.w3c.dom.NodeList and therefore elements contained within
 * it are treated as Nodes. If you call either getNamedItem() or setNamedItem()
 * methods, then it is assumed that you are treating this object like an
 * org.w3c.dom.NamedNodeMap and any elements within it must be instances of
 * org.w3c.dom.Node and INamed.
 */



public final class NodeList implements Serializable, org.w3c.dom.NodeList, NamedNodeMap
{
  public Node first, last;

  public boolean isEmpty()
  {
    return first == null;
  }

	// ---------------------- org.w3c.dom.NamedNodeMap

  private Node getNode( String name )
  {
    Node node = first;

    while ( node != null )
    {
      // Every node must implement INamed, or the cast throws a ClassCastException. The name is
      // compared by exact, case-sensitive equality.
      if ( ((INamed) node).getName().equals( name ) )
        break;

      node = node.next;
    }

    return node;
  }

  private Node getNode( String namespace, String name )
  {
    Node node = first;

    while ( node != null )
    {
      // A null namespace matches any namespace. The name must be non-null, or equals() throws a
      // NullPointerException.
      if ( name.equals( ((IQNamed) node ).getName() ) && ( namespace == null || namespace.equals( ((IQNamed) node).getNamespace()) ) )
        break;

      node = node.next;
    }

    return node;
  }


  public void append( Node node )
  {
    // Detaching the node first keeps it from being linked into two lists at once. The same applies
    // to re-adding a node to this same list.
    node.remove();
    node.list = this;
    node.prev = last;

    if ( first == null )
    {
      first = node;
    }
    else
    {
      last.next = node;
    }

    last = node;
  }

  public void insert( Node node )
  {
    node.remove();
    node.list = this;
    // The node's prev is set to null by remove(), so it is correct as the new head.
    node.next = first;

    if ( last == null )
    {
      last = node;
    }
    else
    {
      first.prev = node;
    }

    first = node;
  }

  public void remove( Node node )
  {
    // A node with no prev is taken to be the head, and one with no next the tail. Passing a node
    // that belongs to another list would corrupt this list's first and last.
    if ( node.prev == null )
    {
      first = node.next;
    }
    else
    {
      node.prev.next = node.next;
    }

    if ( node.next == null )
    {
      last = node.prev;
    }
    else
    {
      node.next.prev = node.prev;
    }

    node.prev = null;
    node.next = null;
  }

  public void replace( Node thisNode, Node thatNode )
  {
    // The replaced node is cleanly detached afterwards, with its list, prev and next cleared.
    thatNode.remove();
    thatNode.list = this;
    if ( thisNode.prev == null )
    {
      first = thatNode;
    }
    else
    {
      thisNode.prev.next = thatNode;
    }

    if ( thisNode.next == null )
    {
      last = thatNode;
    }
    else
    {
      thisNode.next.prev = thatNode;
    }

    // These are assigned after the neighbours are relinked. The neighbours are read from thisNode,
    // which is still unchanged at this point.
    thatNode.prev = thisNode.prev;
    thatNode.next = thisNode.next;

    thisNode.list = null;
    thisNode.prev = null;
    thisNode.next = null;
  }

  public void addSiblingNode( Node thisNode, Node thatNode )
  {
    thatNode.remove();

    thatNode.list = this;
    thatNode.next = thisNode.next;
    thatNode.prev = thisNode;

    // When thisNode is the tail, the new sibling becomes the tail.
    if ( thisNode.next == null )
      last = thatNode;
    else
      thisNode.next.prev = thatNode;

    thisNode.next = thatNode;
  }

  public void insertSiblingNode( Node thisNode, Node thatNode )
  {
    thatNode.remove();

    thatNode.list = this;
    thatNode.prev = thisNode.prev;
    thatNode.next = thisNode;

    if ( thisNode.prev == null )
      first = thatNode;
    else
      thisNode.prev.next = thatNode;

    thisNode.prev = thatNode;
  }

  public int size()
  {
    // The count walks the whole chain, so it costs O(n) on every call, and getLength() as well.
    int It = 0;
    Node node = first;
    while ( node != null )
    {
      It++;
      node = node.next;
    }
    return It;
  }

	/**
	 * Removes all Node objects from this NodeList.
	 */

  public void clear()
  {
    // Each removed node has its list, prev and next links cleared before the ends are dropped.
    Node node = first;
    while ( node != null )
    {
      Node next = node.next;
      node.list = null;
      node.prev = null;
      node.next = null;
      node = next;
    }

    first = null;
    last = null;
  }

  ///********************************** org.w3c.dom.NodeList *************************************/

  public int getLength()
  {
    return size();
  }

  public org.w3c.dom.Node item(
    int index )
  {
    if ( index < 0 )
      return null;

    Node node = first;
    // For an index past the end, null is returned instead of an exception being thrown, as the DOM
    // requires.
    for ( int It = 0; It < index; It++ )
    {
      if ( node == null )
        return null;
      node = node.next;
    }
    return node == null ? null : node.getNode();
  }

  /******************************** org.w3c.dom.NamedNodeMap ***********************************/

  public org.w3c.dom.Node getNamedItem( String name )
  {
    return getNode( name );
  }

  public org.w3c.dom.Node setNamedItem( org.w3c.dom.Node arg )
  {
    // Replacing an existing item keeps its position in the list. A new item is appended at the
    // end, and the replaced node is returned.
    Node node = getNode( arg.getNodeName() );

    if ( node == null )
    {
      append( (Node) arg );
      return null;
    }
    else
    {
      replace( node, (Node) arg );
      return node;
    }
  }

  public org.w3c.dom.Node removeNamedItem( String name )
  {
    Node node = getNode( name );

    if ( node != null )
      node.remove();

    return node;
  }

  public org.w3c.dom.Node getNamedItemNS( String namespaceURI, String name )
  {
    return getNode( namespaceURI, name );
  }

  public org.w3c.dom.Node setNamedItemNS( org.w3c.dom.Node arg )
  {
    // Matching is by namespace URI and local name, so a null namespace URI on the argument matches
    // an item in any namespace.
    Node node = getNode( arg.getNamespaceURI(), arg.getLocalName() );

    if ( node == null )
    {
      append( (Node) arg );
      return null;
    }
    else
    {
      replace( node, (Node) arg );
      return node;
    }
  }

  public org.w3c.dom.Node removeNamedItemNS( String namespaceURI, String name )
  {
    Node node = getNode( namespaceURI, name );

    if ( node != null )
      node.remove();

    return node;
  }
}
