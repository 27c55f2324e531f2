/*
 * Intrusive doubly linked list: each ListNode carries its own prev, next and list fields, and the
 * methods rewire those fields directly. Every insertion method first calls remove() on the
 * incoming node and then points its list at this list. first is null exactly when the list is
 * empty. Mutators and size lock the list; getFirst and getLast do not.
 */
package electric.util.list;

final public class LinkedList {
    ListNode first;
    ListNode last;

    public synchronized boolean isEmpty() {
        return first == null;
    }

    /**
     * Appends at the tail; on an empty list the node becomes both first and last.
     */
    public synchronized void add(ListNode node) {
        node.remove();
        node.list = this;

        node.prev = last;
        if(first == null) {
            first = node;
        } else {
            last.next = node;
        }
        last = node;
    }

    /**
     * Assumes the node is in this list; a node at either end moves first or last, and the node's
     * own prev and next are left unchanged.
     */
    public synchronized void remove(ListNode node) {
        if(node.prev == null) {
            first = node.next;
        } else {
            node.prev.next = node.next;
        }

        if(node.next == null) {
            last = node.prev;
        } else {
            node.next.prev = node.prev;
        }

        node.list = null;
    }

    /**
     * Puts after in before's place, taking over its neighbours; before's own links are not
     * cleared.
     */
    public synchronized void replace(ListNode before, ListNode after) {
        after.remove();
        after.list = this;

        if(before.prev == null) {
            first = after;
        } else {
            before.prev.next = after;
        }

        if(before.next == null) {
            last = after;
        } else {
            before.next.prev = after;
        }

        after.prev = before.prev;
        after.next = before.next;
    }

    /**
     * Links after directly behind before, moving last when before was the tail.
     */
    public synchronized void add(ListNode before, ListNode after) {
        after.remove();
        after.list = this;

        after.next = before.next;
        after.prev = before;

        if(before.next == null) {
            last = after;
        } else {
            before.next.prev = after;
        }

        before.next = after;
    }

    /**
     * Links before directly ahead of after, moving first when after was the head.
     */
    public synchronized void insert(ListNode after, ListNode before) {
        before.remove();
        before.list = this;

        before.prev = after.prev;
        before.next = after;

        if(after.prev == null) {
            first = before;
        } else {
            after.prev.next = before;
        }

        after.prev = before;
    }

    public ListNode getFirst() {
        return first;
    }

    public ListNode getLast() {
        return last;
    }

    /**
     * Counts by walking every node, so the cost grows with the list length.
     */
    public synchronized int size() {
        int size = 0;
        for(ListNode node = first; node != null; node = node.next)
            size++;

        return size;
    }

    /**
     * Drops only the head and tail; the nodes keep their links and list fields.
     */
    public synchronized void clear() {
        first = null;
        last = null;
    }

    public synchronized ListEnumeration elements() {
        return new ListEnumeration(this);
    }
}
