package electric.util.async;

import java.io.Serializable;

/**
 * Receives the result of an asynchronous call.
 */
public interface IAsyncCallback extends Serializable {
    void receivedResponse(Object response, Async async);

    /**
     * Gets the failure of the call, where receivedResponse gets its result.
     */
    void receivedException(Exception exception, Async async);
}
