/*
 * Enumerates a LinkedList's nodes from first to last by keeping the node to return next and
 * following its next link; the elements are ListNode objects themselves.
 */
package electric.util.list;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the nodes of a LinkedList from first to last.
 */
public class ListEnumeration implements Enumeration {
    private ListNode next;

    public ListEnumeration(LinkedList list) {
        next = list.getFirst();
    }

    public boolean hasMoreElements() {
        return next != null;
    }

    public Object nextElement() {
        if (next == null)
            throw new NoSuchElementException();

        ListNode node = next;
        next = node.next;
        return node;
    }
}
