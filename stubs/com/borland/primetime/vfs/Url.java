/*
 * Stand-in for the IDE's OpenTools API (file system). Not the real API: wraps a local file, whose
 * path it gives with '/' separators.
 */
package com.borland.primetime.vfs;

import java.io.File;

public class Url {
    private final File file;

    public Url(File file) {
        this.file = file.getAbsoluteFile();
    }

    public String getFile() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    public File getFileObject() {
        return file;
    }

    public boolean equals(Object other) {
        return other instanceof Url && ((Url) other).file.equals(file);
    }

    public int hashCode() {
        return file.hashCode();
    }

    public String toString() {
        return getFile();
    }
}
