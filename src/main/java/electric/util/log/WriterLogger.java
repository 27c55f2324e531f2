package electric.util.log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Logger that sends the output to a Writer
 */
public class WriterLogger extends Logger {
    /**
     * Uses hh, the 12-hour clock, with no AM/PM marker.
     */
    private static final String DEFAULT_FORMAT = "MMM:dd:yyyy hh:mm:ss";
    public static final String EOL = System.getProperty("line.separator");
    private Writer writer;
    private SimpleDateFormat dateFormatter;
    private boolean logThreadName = false;

    public WriterLogger(Writer writer) {
        // Level 0 is passed to the Logger constructor.
        this(writer, 0L);
    }

    public WriterLogger(long outputLevel) {
        // Uses the platform default encoding on standard output.
        this(new OutputStreamWriter(System.out), outputLevel);
    }

    public WriterLogger(Writer writer, long outputLevel) {
        super(outputLevel);
        this.writer = writer;
    }

    /**
     * Set the format for logging the date and time. If null is used, the default format of
     * "MMM:dd:yyyy hh:mm:ss" is used
     */
    public void logDateTime(String format) {
        // A null format selects DEFAULT_FORMAT; dates are logged only after this has been called.
        if( format == null) {
            format = DEFAULT_FORMAT;
        }

        dateFormatter = new SimpleDateFormat(format);
    }

    /**
     * Indicate if the name of the thread should be logged along with the log message.
     * By default, this is turned off.
     */
    public void logThreadName(boolean logThreadName) {
        this.logThreadName = logThreadName;
    }

    /**
     * Set the Writer to which log events will be sent to
     */
    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Get the Writer to which log events will be sent to
     */
    public Writer getWriter() {
        return writer;
    }

    /**
     * Writes lines such as "[level, thread, date] event". The thread and date appear only when
     * enabled, and a null event throws NullPointerException.
     */
    public void event(String eventLevel, Object event, Date date) {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append('[').append(eventLevel);

            if(logThreadName) {
                buffer.append(", ").append(Thread.currentThread().getName());
            }

            if(dateFormatter != null) {
                // SimpleDateFormat is not thread-safe, and this method is not synchronized.
                buffer.append(", ").append(dateFormatter.format(date));
            }
            buffer.append("] ");

            buffer.append(event.toString()).append(EOL);

            writer.write(buffer.toString());
            // Flushing after every event keeps log output from sitting in the writer's buffer.
            writer.flush();
        } catch (IOException e) {
            // Write errors are only printed and are never passed to the caller.
            System.out.println("WriterLogger error: "+e);
        }
    }
}
