package electric.util.list;

/**
 * A node of a LinkedList; it knows the list it is in, if any.
 */
public class ListNode {
    LinkedList list;
    ListNode prev;
    ListNode next;

    /**
     * Unlinks this node from its list; does nothing if it is in none.
     */
    public void remove() {
        // A node in no list has a null list and is left alone.
        LinkedList owner = list;
        if (owner != null)
            owner.remove(this);
    }
}
