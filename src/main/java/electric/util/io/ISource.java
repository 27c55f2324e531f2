package electric.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A source of bytes, such as an HTTP body, that writes itself to a stream and may be able to
 * write itself again.
 */
public interface ISource {
    /**
     * Writes the bytes of this source; call it again only when canResend returns true.
     */
    void write(OutputStream out) throws IOException;

    /**
     * Returns true if write may be called again to send the same bytes.
     */
    boolean canResend();

    int getLength();
}
