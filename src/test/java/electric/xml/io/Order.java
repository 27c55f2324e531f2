package electric.xml.io;

import java.util.ArrayList;

/** A bean for the binding tests: primitives, a String, arrays, nested beans and a collection. */
public class Order {
    public String id;
    public int quantity;
    public boolean paid;
    public double[] prices;
    public Item item;
    public Item[] items;
    public ArrayList notes;
    /**
     * Typed Object, so its value's runtime type must be written.
     */
    public Object extra;
}
