package electric.util.directory;

import java.io.File;

/**
 * The files added, modified and removed in a directory since it was last checked.
 */
public class FileEvent {
    /**
     * Empty arrays, not null, so a field that is never set can still be looped over.
     */
    public File[] addedFiles = new File[0];
    public File[] modifiedFiles = new File[0];
    public File[] removedFiles = new File[0];
}
