package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.io.Streams;
import electric.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
This represents a parsed Multipart/Related MIME message. This class parses the content type and reads in
all the parts.
 */

public class Multipart {

    private static long            ERROR_EVENT = Log.getCode( "ERROR" );

    private MIMEData            startPart;
    private MIMEData            otherParts[];

    /**
    Parses a multipart MIME message.

     @param input the input stream containing the bytes of the MIME message.
     @param contentType the content type of the message. must be a Multipart/Related.
     @param baseContentLocation the base location that all relative URIs are relative to. may be null.
     @param context the Context.
     @exception IOException if there is an I/O error.
    */

    public Multipart(InputStream input, String contentType, String baseContentLocation, Context context) throws IOException {
        otherParts = new MIMEData[0];

        Hashtable parameters = new Hashtable();

        // Parameters are split on ';'. Names are lower-cased and trimmed, values are trimmed, and
        // a later duplicate replaces an earlier one.
        StringTokenizer st = new StringTokenizer( contentType, ";", false );
        while ( st.hasMoreElements() ) {
            String param = (String) st.nextElement();
            int pos;
            if ( (pos = param.indexOf("=")) != -1 )
                parameters.put( param.substring(0,pos).toLowerCase().trim(), param.substring(pos+1).trim() );
        }

        if ( !(parameters.containsKey("boundary")) )
            throw new IOException( "missing boundary definition in Multipart/Related content type" );

        String boundary = (String) parameters.get( "boundary" );
        if ( boundary.startsWith("\"") ) boundary = boundary.substring(1);
        if ( boundary.endsWith("\"") ) boundary = boundary.substring( 0, boundary.length() - 1);

        // For example, boundary=abc gives the part delimiter "--abc" and the closing delimiter
        // "--abc--".
        boundary = (new StringBuffer().append( "--" ).append( boundary )).toString();
        parameters.put( "boundary", boundary );

        // without a start parameter the first part read becomes the start part
        String start = (String) parameters.get( "start" );
        if ( start != null ) {
            if ( start.startsWith("\"") ) start = start.substring(1);
            if ( start.endsWith("\"") ) start = start.substring( 0, start.length() - 1);
            if ( start.startsWith("<") ) start = start.substring(1);
            if ( start.endsWith(">") ) start = start.substring( 0, start.length() - 1);
        }

        // Everything up to the first newline is skipped before looking for a delimiter.
        int c;
        do {
            c = input.read();
            if ( c == '\n' ) {
                String temp = null;

                // Reads as many bytes as the closing delimiter holds, so one read tells the
                // closing delimiter apart from a part delimiter.
                int len = (new StringBuffer().append( boundary ).append( "--" )).toString().length();

                boolean expectBoundary = true;
                parts:
                while ( true ) {
                    if ( expectBoundary ) {
                        temp = new String( Streams.readUpTo(input, len) );

                        if ( temp.length() == 0 )
                            throw new IOException( "input stream broken" );

                        if ( temp.startsWith((new StringBuffer().append( boundary ).append( "--" )).toString()) )
                            return;
                        else if ( !(temp.startsWith(boundary)) )
                            continue;
                    }

                    MIMEData part = new MIMEData( input, baseContentLocation, boundary, context );

                    // a part without a length was read up to the next boundary
                    if ( part.getContentLength() == -1 )
                        expectBoundary = false;

                    if ( start == null ) start = part.getContentLabel();

                    // A later part with the same label replaces an earlier start part.
                    if ( part.getContentLabel().equals(start) )
                        startPart = part;
                    else
                        otherParts = (MIMEData[]) ArrayUtil.addElement( otherParts, part );

                    // After a part read up to its delimiter, the next two bytes decide. "--" ends
                    // the message, and anything else is pushed back by chaining it in front of the
                    // stream.
                    byte next[] = new byte[2];
                    if ( !expectBoundary ) {
                        next[0] = (byte) input.read();
                        next[1] = (byte) input.read();

                        if ( next[0] == '-' && next[1] == '-' )
                            return;
                        else
                            input = new SequenceInputStream( new ByteArrayInputStream(next), input );
                    }

                    // Skips the rest of the current line, then goes back to read the next
                    // delimiter.
                    do {
                        c = input.read();
                        if ( c == '\n' ) {
                            next[0] = (byte) input.read();
                            next[1] = (byte) input.read();

                            if ( next[0] != '\r' && next[1] != '\n' )
                                input = new SequenceInputStream( new ByteArrayInputStream(next), input );

                            continue parts;
                        }
                    } while ( c != -1 );

                    if ( Log.isLogging(ERROR_EVENT) )
                        Log.log( ERROR_EVENT, "unable to read from input stream. client must have closed connection" );

                    throw new IOException( "input stream broken" );
                }
            }
        } while ( c != -1 );

        // Reached only when the stream ends before any newline.
        if ( Log.isLogging(ERROR_EVENT) )
            Log.log( ERROR_EVENT, "unable to read from input stream. client must have closed connection" );

        throw new IOException( "input stream broken" );
    }

    /**
    Return the start part.
    */

    public MIMEData getStartPart() {
        // Null when no part's label matched the start parameter.
        return startPart;
    }

    /**
    Return the other parts.
    */

    public MIMEData[] getOtherParts() {
        return otherParts;
    }

}
