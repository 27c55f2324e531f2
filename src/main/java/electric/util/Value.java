package electric.util;

/**
 * A box for a value together with its declared type, used for invocation results and for values
 * read from XML.
 */
public class Value {
    /** A Value holding null, for operations without a result. */
    public static final Value NULL = new Value(null);

    /**
     * Set apart from type: setObject leaves type as it is.
     */
    public Object object;
    /**
     * null when not given; toString then leaves it out.
     */
    private Class type;

    public Value(Object object) {
        this(object, null);
    }

    /**
     * @param type the declared type, which also describes a null or primitive value
     */
    public Value(Object object, Class type) {
        this.object = object;
        this.type = type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String toString() {
        return "Value( " + object + (type == null ? "" : ", " + type.getName()) + " )";
    }
}
