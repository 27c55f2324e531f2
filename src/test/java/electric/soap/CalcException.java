package electric.soap;

/** The checked exception of the SOAP tests' service. */
public class CalcException extends Exception {
    public CalcException() {}
    /**
     * The tests compare this message after the fault reaches the caller.
     */
    public CalcException(String message) { super(message); }
}
