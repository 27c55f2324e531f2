/*
 * Loads files from the local file system through java.io.File. load returns null for a missing
 * path instead of throwing. Entries are built with only the file name, not the full path, and each
 * one holds a newly opened FileInputStream that the caller is left to close.
 */
package electric.util.loader;

import electric.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileLoader implements IFileLoader {
    public FileEntry load(String path) throws IOException {
        File file = new File(path);
        if(file.exists()) {
            return new FileEntry(file.getName(),
                                 new FileInputStream(file),
                                 file.isDirectory());
        } else {
            return null;
        }
    }

    public FileEntry[] listEntries(String directory) throws IOException {
        File[] files = FileUtil.listFiles(new File(directory));

        FileEntry[] entries = new FileEntry[files.length];
        for(int i = 0; i < entries.length; i++) {
            entries[i] = new FileEntry(files[i].getName(), new FileInputStream(files[i]),
                                       files[i].isDirectory());
        }

        return entries;
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Always reports true.
     */
    public boolean isFileSourceHotDeployable() {
        return true;
    }
}
