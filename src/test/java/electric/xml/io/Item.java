package electric.xml.io;

/** A nested bean for the binding tests. */
public class Item {
    public String name;
    /**
     * A long, so values beyond the int range are checked on the wire.
     */
    public long code;
}
