/*
 * Spools one MIME part's content from a stream into a uniquely named file, then serves it back
 * through a stream over that file. readContent must run first: it picks the file via
 * setOutputFile, copies the content, and opens the stream that getInputStream returns. dispose
 * then closes that stream and deletes the file, and these calls share the file and stream fields.
 */
package electric.util.mime;

import electric.util.Context;
import electric.util.UUID;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDataHandler implements IDataHandler, IMIMEConstants {

    /**
     * Copy buffer size in bytes for the known-length path; subclasses can change it by overriding
     * getCopyBufferSize.
     */
    public static final int BUFFER_SIZE = 16384;

    private File file;
    private FileInputStream fileInputStream;

    public void readContent(InputStream input, int length, String label, byte[] delimiter, Context context) throws IOException {
        setOutputFile(context);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        boolean copied = false;

        try {
            // A length of -1 means the size is unknown, so the copy runs until the delimiter bytes
            // instead of for a fixed count.
            if ( length != -1 )
                Streams.copy( input, fileOutputStream, length, getCopyBufferSize(), -1L);
            else
                Streams.copy( input, fileOutputStream, delimiter, Log.getCode("HTTP"));
            copied = true;
        } finally {
            fileOutputStream.close();
            // A partial file is removed when the copy throws, and the exception still propagates
            // out of the try.
            if ( !copied )
                file.delete();
        }

        fileInputStream = new FileInputStream(file);
    }

    public InputStream getInputStream() {
        return fileInputStream;
    }

    public boolean dispose() throws IOException {
        fileInputStream.close();

        return file.delete();
    }

    protected void setOutputFile(Context context) {
        // Without a dataDirectory property in the context, files go under ./mimedata relative to
        // the working directory; mkdirs creates the directory when it is absent.
        String dataDir = context.getStringProperty( "dataDirectory" );

        if ( dataDir == null )
            dataDir = "./mimedata";

        File dir = new File(dataDir);
        dir.mkdirs();

        // A fresh UUID key names each file as <key>.mime, so each part gets its own file name.
        String prefix = (new UUID()).getKey();
    
        String name = new StringBuffer().append(prefix).append(".mime").toString();
        file = new File(dir,name);
    }

    protected int getCopyBufferSize() {
        return BUFFER_SIZE;
    }

    public File getFile() {
        return file;
    }
}
