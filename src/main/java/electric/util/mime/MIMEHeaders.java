package electric.util.mime;

import electric.util.Strings;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** a set of headers */

final
public class MIMEHeaders implements IHTTPConstants {

    private static final byte        SEPARATOR[] = Strings.getASCII( ": " );
    private static final String        NO_HEADERS[][] = new String[0][0];
    private static TimeZone            gmt = TimeZone.getTimeZone("GMT");
    /**
     * SimpleDateFormat is not thread-safe, so each shared formatter is used only inside a block
     * synchronized on that formatter.
     */
    private static SimpleDateFormat dateFormatter1;
    private static SimpleDateFormat dateFormatter2;
    private static SimpleDateFormat dateFormatter3;

    static {
        initDateFormatters();
    }


    /**
    * list of headers. each entry is an array of length 2, where the
    * first element of the array is the header name and the second
    * element is the value
    */

    public String headers[][] = NO_HEADERS;

    public MIMEHeaders() {
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for ( int i=0; i < headers.length; i++ )
            buf.append( headers[i][0] ).append( ": " ).append( headers[i][1] ).append( "\n" );

        return buf.toString();
    }

    /** read in the headers from a stream */

    public void readHeaders(InputStream stream) throws IOException {
        // Stops at end of stream or at any line of two characters or fewer, which covers the blank
        // line that ends the header block. A repeated name is appended rather than replaced.
        while ( true ) {
            String line = Streams.readLine( stream );

            if ( line == null || line.length() <= 2 )
                break;

            int pos = line.indexOf( ':' );
            if ( pos == -1 )
                throw new IOException( (new StringBuffer().append( "illegal HTTP header: " ).append( line )).toString() );

            // Splits at the first colon only, so "Host: a:80" gives the name Host and the value
            // "a:80".
            addHeader( line.substring(0,pos).trim(), line.substring(pos+1,line.length()).trim() );
        }
    }

    /** write out the headers to a stream */

    public void writeHeaders(OutputStream stream) throws IOException {
        for ( int i=0; i < headers.length; i++ ) {
            // Names and values are encoded with the platform default charset.
            stream.write( headers[i][0].getBytes() );
            stream.write( SEPARATOR );
            stream.write( headers[i][1].getBytes() );
            stream.write( EOL );
        }
    }

    /** removes all headers */

    public void clearHeaders() {
        headers = NO_HEADERS;
    }

    /** get the value of the first header with the specified name */

    public String getHeader(String name) {
        for ( int i=0; i < headers.length; i++ ) {
            if ( name.equalsIgnoreCase(headers[i][0]) )
                return headers[i][1];
        }

        return null;
    }

    /** return a collection of the specified headers */

    public Enumeration getHeaders(String name) {
        Vector list = new Vector();
        for ( int i=0; i < headers.length; i++ ) {
            if ( name.equalsIgnoreCase(headers[i][0]) )
                list.addElement( headers[i][1] );
        }

        return list.elements();
    }

    /** returns true if headers contains the specified header name */

    public boolean containsHeader(String name) {
        return getHeader( name ) != null;
    }

    /** returns an enumeration of the headers names */

    public Enumeration getHeaderNames() {
        Vector list = new Vector();
        for ( int i=0; i < headers.length; i++ ) {
            // Duplicates are dropped by case-sensitive comparison, so "Content-Type" and
            // "content-type" are both listed.
            if ( !(list.contains(headers[i][0])) )
                list.addElement( headers[i][0] );
        }

        return list.elements();
    }

    /** set the value of the header with specified name. if more than one header
        with the same name, then the first header found is used. if header not found
        then it is added */

    public void setHeader(String name, String value) {
        for ( int i=0; i < headers.length; i++ ) {
            if ( name.equalsIgnoreCase(headers[i][0]) ) {
                // The match ignores case, but the stored name takes the caller's spelling.
                headers[i][0] = name;
                headers[i][1] = value;

                return;
            }
        }

        addHeader( name, value );
    }

    /** add the header */

    public void addHeader(String name, String value) {
        // Always appends, even when the name already exists. Use setHeader to replace a value.
        String temp[][] = new String[headers.length + 1][];

        System.arraycopy( headers, 0, temp, 0, headers.length );
        temp[headers.length] = new String[] { name, value };

        headers = temp;
    }

    /** add headers */

    public void addHeaders(MIMEHeaders headers) {
        // The rows are shared with the source object rather than copied, so setHeader on either
        // object changes both.
        String temp[][] = new String[this.headers.length + headers.headers.length][];

        System.arraycopy( this.headers, 0, temp, 0, this.headers.length );
        for ( int i=0; i < headers.headers.length; i++ )
            temp[this.headers.length + i] = headers.headers[i];

        this.headers = temp;
    }

    /** remove the first header with exactly the specified name and return its value */

    public String removeHeader(String name) {
        for ( int i=0; i < headers.length; i++ ) {
            // Unlike getHeader, this match is case-sensitive.
            if ( headers[i][0].equals(name) ) {
                String value = headers[i][1];

                int len = headers.length;
                String temp[][] = new String[len-1][];

                System.arraycopy( headers, 0, temp, 0, i );
                System.arraycopy( headers, i+1, temp, i, len-i-1 );

                headers = temp;

                return value;
            }
        }

        return null;
    }

    /** remove headers with specified name */

    public void removeHeaders(String name) {
        while ( removeHeader(name) != null ) {}
    }

    /** return the value of the first header with the specified name as an integer value. 
     returns -1 if header not set */

    public int getIntHeader(String name) {
        String value = getHeader( name );

        // A value that is not an integer throws NumberFormatException.
        return value == null ? -1 : Integer.parseInt( value );
    }

    /** set the value of the header with specified name. if more than one header
        with the same name, then the first header found is used. if header not found
        then it is added */

    public void setIntHeader(String name, int value) {
        setHeader( name, String.valueOf(value) );
    }

    /** add the header */

    public void addIntHeader(String name, int value) {
        addHeader( name, String.valueOf(value) );
    }

    /** return the value of the Content-Length header. returns -1 if header not set */

    public int getContentLength() {
        return getIntHeader( "Content-Length" );
    }

    /** set the Content-Length header */

    public void setContentLength(int len) {
        setIntHeader( "Content-Length", len );
    }

    /** get Content-Type header. returns null if not set */

    public String getContentType() {
        return getHeader( "Content-Type" );
    }

    /** set Content-Type header */

    public void setContentType(String type) {
        setHeader( "Content-Type", type );
    }

    /** sets the character encoding of the content body. this calls setContentType */

    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        // A null encoding leaves the type untouched. "text/xml" becomes "text/xml; charset=utf-8".
        // "text/xml; charset=ascii; x=1" also becomes "text/xml; charset=utf-8", so parameters
        // after the old charset are dropped.
        if ( encoding == null )
            return;

        String type = getContentType();

        if ( type == null )
            throw new IllegalStateException( "cannot set character encoding when content type is not set" );

        if ( getCharacterEncoding() == null )
            setContentType( (new StringBuffer().append( type ).append( "; " ).append( "charset=" ).append( encoding )).toString() );
        else {
            String temp = type.substring( 0, type.indexOf("charset=") );
            setContentType( (new StringBuffer().append( temp ).append( "charset=" ).append( encoding )).toString() );
        }
    }

    /** gets the character encoding of the content body */

    public String getCharacterEncoding() {
        String type = getContentType();

        if ( type == null )
            return null;
        else {
            // The value runs to the next ';' or to the end, keeping any spaces. A leading quote
            // removes the first and last characters, so "\"utf-8\"" gives utf-8.
            int pos = type.indexOf( "charset=" );
            if ( pos == -1 )
                return null;
            else {
                pos += "charset=".length();

                StringBuffer buf = new StringBuffer();
                while ( pos < type.length() ) {
                    if ( type.charAt(pos) == ';' )
                        break;
                    else
                        buf.append( type.charAt(pos++) );
                }

                String charset = buf.toString();
                if ( charset.startsWith("\"") )
                    return charset.substring( 1, charset.length()-1 );
                else
                    return charset;
            }
        }
    }

    /** return the value of a date header as the date in milliseconds. returns -1 if header not set */

    public long getDateHeader(String name) {
        // Tries the RFC 1123, RFC 850 and asctime forms in turn. A failed parse returns null, and
        // the exception from calling getTime on it moves on to the next form.
        String value = getHeader( name );
        if ( value == null )
            return -1;

        try {
            synchronized ( dateFormatter1 ) {
                return dateFormatter1.parse( value, new ParsePosition(0) ).getTime();
            }
        }
        catch ( Exception e ) {
            try {
                synchronized ( dateFormatter2 ) {
                    return dateFormatter2.parse( value, new ParsePosition(0) ).getTime();
                }
            }
            catch ( Exception e2 ) {
                synchronized ( dateFormatter3 ) {
                    return dateFormatter3.parse( value, new ParsePosition(0) ).getTime();
                }
            }
        }
    }

    /** set a date header to the specified value in milliseconds */

    public void setDateHeader(String name, long milliseconds) {
        // Always writes the RFC 1123 form in GMT.
        synchronized ( dateFormatter1 ) {
            setHeader( name, dateFormatter1.format(new Date(milliseconds)) );
        }
    }

    /** add a date header with the specified value in milliseconds */

    public void addDateHeader(String name, long milliseconds) {
        synchronized ( dateFormatter1 ) {
            addHeader( name, dateFormatter1.format(new Date(milliseconds)) );
        }
    }

    /**
     * Fixed to the US locale and GMT, so day and month names and times do not depend on host
     * settings.
     */
    private static void initDateFormatters() {
        dateFormatter1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormatter1.setTimeZone(gmt);
        dateFormatter2 = new SimpleDateFormat("EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US);
        dateFormatter2.setTimeZone(gmt);
        dateFormatter3 = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        dateFormatter3.setTimeZone(gmt);
    }
}
