package electric.util.log;

import java.util.Date;

/**
 * Base class of loggers: keeps the output level, the mask of categories the logger takes
 * (0 for all of them).
 */
public abstract class Logger implements ILogger {
    private final long outputLevel;

    /**
     * outputLevel is a mask of Log codes; 0 makes the logger take every category.
     */
    public Logger(long outputLevel) {
        this.outputLevel = outputLevel;
    }

    public long getOutputLevel() {
        return outputLevel;
    }

    public abstract void event(String eventLevel, Object event, Date date);
}
