package electric.util.sample;

/**
 * The interface of the sample service.
 */
public interface ISample {
    /**
     * No checked exceptions are declared, so implementations can fail only with unchecked ones.
     */
    String echoMessage(String message);
}
