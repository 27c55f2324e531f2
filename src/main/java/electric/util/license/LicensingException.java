package electric.util.license;

/**
 * Thrown when licence data is missing, invalid or expired. The exception code tells which
 * (see Codec.INVALIDCODE and Codec.EXPIRED); it is -1 for an exception made from a message.
 */
public class LicensingException extends Exception {
    private final int exceptionCode;

    public LicensingException(int exceptionCode) {
        super("licensing exception, code " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public LicensingException(String message) {
        super(message);
        // -1 marks an exception made from a message; coded ones carry a Codec code.
        this.exceptionCode = -1;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
