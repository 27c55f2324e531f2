/*
 * The SOAP tests' service: plain arithmetic, an array, a bean, a checked exception and in/out and
 * out holders.
 */
package electric.soap;

import electric.util.holder.intInOut;
import electric.util.holder.java.lang.StringOut;

/** The service of the SOAP tests. */
public class Calc implements ICalc {
    public int add(int a, int b) { return a + b; }
    /**
     * Splits on each single space, so two spaces in a row give an empty string.
     */
    public String[] split(String text) { return text.split(" "); }
    /**
     * Changes and returns the same Spot it was given.
     */
    public Spot move(Spot spot, int dx) { spot.x += dx; return spot; }
    public double divide(double a, double b) throws CalcException {
        // Double division by zero would give infinity or NaN rather than throw, so the zero
        // divisor is turned into CalcException; -0.0 also matches.
        if (b == 0)
            throw new CalcException("divide by zero");
        return a / b;
    }
    /**
     * Example: a.value 2 and b 5 make a.value 5 and c.value "was 2", and return 7.
     */
    public int swap(intInOut a, int b, StringOut c) {
        int old = a.value;
        a.value = b;
        c.value = "was " + old;
        return old + b;
    }
}
