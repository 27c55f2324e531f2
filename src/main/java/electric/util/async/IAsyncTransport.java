package electric.util.async;

import java.io.IOException;
import java.io.Serializable;

/**
 * Carries the response of an asynchronous call to the Async that waits for it. A response that
 * is an Exception stands for a failed call.
 */
public interface IAsyncTransport extends Serializable {
    /**
     * Registers the Async whose receivedResponse/receivedException get the response.
     */
    void setCallback(Async async) throws IOException;

    /**
     * Waits for the response.
     */
    Object getResponse() throws Exception;

    /**
     * Waits for the response up to the given number of milliseconds.
     */
    Object getResponse(long millis) throws Exception;

    /**
     * Returns the response if it has arrived, without waiting.
     */
    Object getResponseNoWait() throws Exception;

    /**
     * Delivers the response to the waiting Async; writing an Exception reports a failed call.
     */
    void writeResponse(Object response) throws IOException;
}
