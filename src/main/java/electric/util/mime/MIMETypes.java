package electric.util.mime;

import java.util.Hashtable;

/**
 * Provides a means of mapping an extension to a MIME type. MIME type is in the form general-type/specific-type.
 */

public final class MIMETypes {

    private static final String DEFAULT_MIME_TYPE = "text/plain";
    private static final String TEXT_XML = "text/xml";
    /**
     * One table shared by the whole process. Hashtable synchronizes each call and rejects null
     * keys and values.
     */
    private static Hashtable mimeTypes = new Hashtable();

    /** Add mime type */

    public static void addMimeType( String extension, String mimeType ) {
        mimeTypes.put( extension, mimeType );
    }

    /** Removes the specified mime type */

    public static void removeMimeType( String extension ) {
        mimeTypes.remove( extension );
    }

    /** Returns the mime type for the extension */

    public static String getMimeType( String extension ) {
        // Returns null for unknown extensions. The default type is not applied here.
        if ( extension == null )
            return null;
        else
            return (String) mimeTypes.get( extension );
    }

    /** Return the default mime type (text/plain) */

    public static String getDefaultMimeType() {
        return DEFAULT_MIME_TYPE;
    }

    /** Return the mime types */

    public static Hashtable getMimeTypes() {
        return mimeTypes;
    }

}
