/*
 * Exposes a directory tree stored on disk, where each folder is a TransactionalDictionary of
 * entries and each subfolder is a nested PersistentDirectory. Construction mirrors the existing
 * folder tree recursively. newSubdirectory creates a new folder and passes down the encoding and
 * sync flags. Deleting a directory clears its stored contents first and then detaches it from its
 * parent. The IEntry callbacks let the dictionary layer trigger that deletion.
 */
package electric.directory.persistent;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.util.Strings;
import electric.util.dictionary.persistent.IEntry;
import electric.util.dictionary.transactional.TransactionalDictionary;
import electric.util.io.FileUtil;

import java.io.File;
import java.util.Enumeration;

public class PersistentDirectory extends Directory implements IEntry
{
    public PersistentDirectory( String fileName ) throws DirectoryException
    {
        // Uses false for createNonExistingDirectories, which is also what newSubdirectory relies
        // on.
        this( fileName, false );
    }

    public PersistentDirectory( String fileName, boolean createNonExistingDirectories ) throws DirectoryException
    {
        super( new TransactionalDictionary(fileName, createNonExistingDirectories) );

        // register each subdirectory on disk as a nested persistent directory.
        File directory = new File( fileName );
        // Only entries that are folders become nested directories; plain files are left to the
        // TransactionalDictionary.
        File[] subFiles = FileUtil.listFiles( directory );

        for(int i = 0; i < subFiles.length; i++)
            if(subFiles[i].isDirectory())
            {
                // Converts the folder name back to a key with Strings.fromFilename, the
                // counterpart of the toFilename call in newSubdirectory.
                String dir = Strings.fromFilename(subFiles[i].getName());
                PersistentDirectory directoryEntry = new PersistentDirectory( subFiles[i].getPath(), createNonExistingDirectories );
                // The inherited put sets this directory as the nested one's parent, so getRoot,
                // "..", and delete work for loaded folders too.
                put( dir, directoryEntry );
            }
    }

    // interface IDirectory implementation

    public Object peek( String path ) throws DirectoryException
    {
        // Reads through the transactional peek instead of the inherited getPrimitive, so getPath
        // and removeObject inspect entries through it.
        return getTransactionalDictionary().peek( path );
    }

    /** create a new subdirectory at the given name */
    public IDirectory newSubdirectory( String name ) throws DirectoryException
    {
        String dir = Strings.toFilename(name);
        // The new folder sits directly under this dictionary's root, named by the encoded form of
        // the key.
        String filename =  getTransactionalDictionary().getRoot() + File.separator + dir;

        PersistentDirectory d = new PersistentDirectory( filename);
        // Copies the encoding flag so the child stores entries the same way as this directory.
        d.setEncoded( getTransactionalDictionary().getEncoded() );
        d.setParent( this );

        put( name, d );

        // setSync also walks any PersistentDirectory entries already inside the new directory.
        d.setSync( getTransactionalDictionary().getSync() );

        return d;
    }

    /**
     * delete the persistent contents, then remove this directory from its parent.
     */
    public void delete() throws DirectoryException
    {
        try
        {
            // Clears the stored contents before the parent link is dropped; any failure here stops
            // super.delete from running.
            getTransactionalDictionary().delete();

            super.delete();
        }
        catch ( Throwable th )
        {
            // Every throwable, including a DirectoryException from super.delete, is rewrapped
            // here, and only its text is kept.
            throw new DirectoryException( th.toString() );
        }
    }

    // interface IEntry implementation

    /**
     * No reason to save yourself into your cache.
     */
    public void saveEntry() {
    }

    /**
     * During delete, remove the entry from the directory above [remove self from parent].
     */
    public void deleteEntry()
    {
        try
        {
            // Errors are swallowed because this callback cannot throw, so a failed delete leaves
            // the entry in place without notice.
            delete();
        }
        catch ( Exception e )
        {
            // ignored
        }
    }

    //
    // internal
    //

    protected TransactionalDictionary getTransactionalDictionary()
    {
        // Both constructors install a TransactionalDictionary, so this cast succeeds unless a
        // subclass replaces the protected field.
        return (TransactionalDictionary)dictionary;
    }

    /**
      * return encoding flag
      */
     public boolean getEncoded()
     {
        return getTransactionalDictionary().getEncoded();
     }

    /**
      * set encoding flag
      */
     public void setEncoded( boolean encoded )
     {
        getTransactionalDictionary().setEncoded( encoded );
     }

    /**
      * set the syncronization flag
      */
    public void setSync( boolean sync )
    {
        TransactionalDictionary dictionary = getTransactionalDictionary();
        dictionary.setSync( sync );
        Enumeration keys = dictionary.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            // Uses peek, as the rest of this class does, to find nested persistent directories and
            // push the flag down the whole subtree.
            Object object = dictionary.peek(key);
            if(object instanceof PersistentDirectory)
                ((PersistentDirectory)object).setSync(sync);
        }
    }

    /**
      * return syncronization flag
      */
    public boolean getSync()
    {
        return getTransactionalDictionary().getSync();
    }

}
