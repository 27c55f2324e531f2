package electric.util.mime;

import electric.util.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stores the content of one MIME part and gives it back as a stream.
 */
public interface IDataHandler {
    /**
     * Reads the content: length bytes, or up to the delimiter when length is -1.
     *
     * @param label the content label of the part
     */
    void readContent(InputStream input, int length, String label, byte[] delimiter, Context context) throws IOException;

    /**
     * Gives back the content stored by readContent as a stream.
     */
    InputStream getInputStream();

    /**
     * Frees what the content used.
     *
     * @return true if everything was freed
     */
    boolean dispose() throws IOException;
}
