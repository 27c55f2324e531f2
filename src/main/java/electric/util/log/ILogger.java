package electric.util.log;

import java.util.Date;

/**
 * Receives the events that Log sends out.
 */
public interface ILogger {
    /**
     * Returns the categories (Log codes) this logger takes; 0 means every category.
     */
    long getOutputLevel();

    /**
     * Records one event.
     *
     * @param eventLevel the name of the event's category, e.g. "ERROR"
     * @param event the event, usually a message
     * @param date when the event happened
     */
    void event(String eventLevel, Object event, Date date);
}
