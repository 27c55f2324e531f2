/*
 * Value holder for one loaded file: the path it was created with, an open input stream and whether
 * it is a directory; getName derives its result from that path through Strings.getURN.
 */
package electric.util.loader;

import electric.util.Strings;

import java.io.InputStream;

public class FileEntry {
    String absolutePath;
    InputStream input;
    boolean isDirectory;

    public FileEntry(String absolutePath, InputStream input, boolean isDirectory) {
        this.absolutePath = absolutePath;
        this.input = input;
        this.isDirectory = isDirectory;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public InputStream getStream() {
        return input;
    }

    public String getName() {
        return Strings.getURN(absolutePath);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
