package electric.util.directory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A directory (or a single file) whose files are compared with the state seen at the last update.
 * The first update reports every file present as added. Files are those the filter accepts (all
 * when it is null); subdirectories are searched when recursive, except the ones removed with
 * removeSubDirectory.
 */
public class MonitoredDirectory {
    private final File root;
    private final boolean recursive;
    private final FilenameFilter filter;
    private final Vector excluded = new Vector(); // names of subdirectories of root not searched
    /**
     * Replaced whole at each update.
     */
    private Hashtable snapshot = new Hashtable(); // File -> Long last modified

    public MonitoredDirectory(File root, boolean recursive, FilenameFilter filter) {
        this.root = root;
        this.recursive = recursive;
        this.filter = filter;
    }

    public File getRoot() {
        return root;
    }

    /**
     * Stops searching the subdirectory of the root with the given name.
     */
    public synchronized void removeSubDirectory(String name) {
        excluded.addElement(name);
        File directory = new File(root, name);
        for (Enumeration files = snapshot.keys(); files.hasMoreElements(); ) {
            File file = (File) files.nextElement();
            // The separator is added so that a subdirectory "lib" does not match files under
            // "library". Forgotten files are not reported as removed later.
            if (file.getPath().startsWith(directory.getPath() + File.separator))
                snapshot.remove(file);
        }
    }

    /**
     * Compares the files now present with those of the last update and puts the differences in
     * the event.
     */
    public synchronized void update(FileEvent event) {
        Hashtable current = new Hashtable();
        // A root that is a plain file is watched alone. If the root does not exist, every file
        // seen before is reported as removed.
        if (root.isDirectory())
            scan(root, current);
        else if (root.isFile())
            current.put(root, Long.valueOf(root.lastModified()));

        Vector added = new Vector();
        Vector modified = new Vector();
        for (Enumeration files = current.keys(); files.hasMoreElements(); ) {
            File file = (File) files.nextElement();
            // Matched files are taken out of the snapshot, so only the vanished files remain in it
            // for removedFiles.
            Object before = snapshot.remove(file);
            if (before == null)
                added.addElement(file);
            else if (!before.equals(current.get(file)))
                modified.addElement(file);
        }

        event.addedFiles = toArray(added);
        event.modifiedFiles = toArray(modified);
        event.removedFiles = toArray(new Vector(snapshot.keySet()));
        snapshot = current;
    }

    private void scan(File directory, Hashtable files) {
        // list gives null for an unreadable directory, and that directory is then skipped.
        String[] names = directory.list();
        if (names == null)
            return;

        for (int i = 0; i < names.length; i++) {
            File file = new File(directory, names[i]);
            if (file.isDirectory()) {
                // Exclusion applies only to direct children of the root; deeper directories with
                // the same name are still searched.
                if (recursive && !(directory.equals(root) && excluded.contains(names[i])))
                    scan(file, files);
            } else if (filter == null || filter.accept(directory, names[i])) {
                files.put(file, Long.valueOf(file.lastModified()));
            }
        }
    }

    private static File[] toArray(Vector files) {
        File[] array = new File[files.size()];
        files.copyInto(array);
        return array;
    }
}
