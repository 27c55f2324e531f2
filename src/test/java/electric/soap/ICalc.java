package electric.soap;

import electric.util.holder.intInOut;
import electric.util.holder.java.lang.StringOut;

/** The service interface of the SOAP tests. */
public interface ICalc {
    int add(int a, int b);
    String[] split(String text);
    Spot move(Spot spot, int dx);
    double divide(double a, double b) throws CalcException;
    /**
     * The holder types let swap hand back values through a and c.
     */
    int swap(intInOut a, int b, StringOut c);
}
