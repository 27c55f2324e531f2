package electric.util.holder.java.lang;

import electric.util.holder.IOut;

/**
 * Holder for an out parameter of type java.lang.String.
 */
public class StringOut implements IOut {
    /**
     * Holds the out parameter's value; null until something assigns it.
     */
    public String value;
}
