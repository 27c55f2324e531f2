/*
 * Models one MIME part as a header set plus a content stream. Parts built for sending come from a
 * string, bytes, a file, a URL or a stream, and they record Content-Type and Content-Length in the
 * headers. getFormattedInputStream then frames such a part with the boundary delimiter, headers
 * and CRLFs. Parts parsed from a multipart stream read their headers first and derive a content
 * label, then hand the body to an IDataHandler whose stream replaces input. The serialized headers
 * are cached on first use, so the headers should be complete before the formatted stream or length
 * is requested.
 */
package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IIDGenerator;
import electric.util.Strings;
import electric.util.UUID;
import electric.util.XURL;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;

public class MIMEData implements IIDGenerator {

    /**
     * CRLF line terminator used to frame each part when formatting.
     */
    static final byte[] EOL = Strings.getASCII("\r\n");

    public MIMEHeaders headers;
    public InputStream        input;

    private String baseContentLocation;
    private String contentLabel;
    private IDataHandler handler;

    /**
     * Cache of the serialized headers, filled by getHeadersBytes; header changes made after the
     * first fill are not reflected.
     */
    private byte[] headersBytes;

    /**
     * Boundary bytes, needed for formatting and for reading a part whose length is unknown.
     */
    private byte[] delimiter;
    private String contentId;
    
    public MIMEData() {
        headers = new MIMEHeaders();
    }

    public MIMEData(String data)  {
        this( data, "text/plain" );
    }

    public MIMEData(String data, String contentType)  {
        this( data.getBytes(), contentType );
    }

    public MIMEData(byte data[])  {
        this( data, "application/binary" );
    }

    public MIMEData(byte data[], String contentType)  {
        this( new ByteArrayInputStream(data), data.length, contentType );
    }

    public MIMEData(URL url) throws IOException {
        headers = new MIMEHeaders();

        URLConnection connection = url.openConnection();
        connection.connect();

        // Gives the part a Content-Id header, since a freshly built header set has none.
        generateId();

        setContentType( connection.getContentType() );        
        setInputStream( connection.getInputStream() );
        // URLConnection reports -1 when the length is unknown, which matches what getContentLength
        // returns for a missing header.
        setContentLength( connection.getContentLength() );
    }
    
    public MIMEData(InputStream input, int length)  {
        this( input, length, "application/binary" );
    }

    public MIMEData(InputStream input, int length, String contentType)  {
        headers = new MIMEHeaders();

        setInputStream( input );
        setContentLength( length );
        setContentType( contentType );
    }

    public MIMEData(File file) throws FileNotFoundException {
        this( file, "application/binary" );
    }

    public MIMEData(File file, String contentType) throws FileNotFoundException {
        headers = new MIMEHeaders();

        generateId();
        setInputStream( new FileInputStream(file) );
        // The long file length is narrowed to int for the header.
        setContentLength( (int) file.length() );
        setContentType( contentType );
    }
    
    public MIMEData(InputStream stream, String baseContentLocation, Context context)  throws IOException {
        headers = new MIMEHeaders();

        // The base must be set before readHeaders, because the content label is derived from it
        // there.
        setBaseContentLocation( baseContentLocation );
        
        readHeaders( stream );
        readContent( stream, context );
    }

    public MIMEData(InputStream stream, String baseContentLocation, String delimiter, Context context)  throws IOException {
        headers = new MIMEHeaders();

        setBaseContentLocation( baseContentLocation );
        // The delimiter must be set before readContent so that a handler can read a part with no
        // Content-Length up to the boundary.
        setDelimiter( delimiter.getBytes() );

        readHeaders( stream );
        readContent( stream, context );
    }

    public void setInputStream(InputStream input) {
        this.input = input;
    }

    public InputStream getInputStream() {
        return input;
    }

    public void setContentType(String contentType) {
        // Adds another header rather than replacing one; since getContentType returns the first
        // match, the first value set stays in effect.
        headers.addHeader( "Content-Type", contentType );
    }

    public String getContentType() {
        return headers.getHeader( "Content-Type" );
    }

    public int getContentLength() {
        return headers.getIntHeader( "Content-Length" );
    }

    public void setContentLength(int contentLength) {
        // Replaces the first Content-Length header, or adds one if none exists.
        headers.setIntHeader( "Content-Length", contentLength );
    }

    public InputStream getFormattedInputStream() throws IOException {

        // Builds the prefix as CRLF, delimiter, CRLF, then the headers with each line ending in
        // EOL, then CRLF; the content stream follows, then a closing CRLF.
        byte bytes[] = (byte[]) ArrayUtil.addElements( EOL, delimiter );
                        bytes = (byte[]) ArrayUtil.addElements( bytes, EOL );
                        bytes = (byte[]) ArrayUtil.addElements( bytes, getHeadersBytes() );
                        bytes = (byte[]) ArrayUtil.addElements( bytes, EOL );

        InputStream input = new SequenceInputStream( new ByteArrayInputStream(bytes), this.input );
                    input = new SequenceInputStream( input, new ByteArrayInputStream(EOL) );

        return input;
    }

    public int getFormattedContentLength() throws IOException {
        if ( delimiter == null )
            throw new IllegalStateException( "cannot call getFormattedContentLength until mime boundary is set" );
            
        // Counts the four CRLFs written by getFormattedInputStream: content 10, headers 30 and
        // delimiter "--abc" (5) give 10 + 30 + 5 + 4*2 = 53.
        return getContentLength() + getHeadersBytes().length + delimiter.length + (4*EOL.length);
    }

    byte[] getHeadersBytes() throws IOException {
        if ( headersBytes == null ) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            headers.writeHeaders( stream );

            headersBytes = stream.toByteArray();
        }

        return headersBytes;
    }

    public void setBaseContentLocation(String baseContentLocation) {
        this.baseContentLocation = baseContentLocation;
    }

    public String getContentId() {
        // Angle brackets are stripped, so "<part1@host>" becomes "part1@host"; each bracket is
        // removed on its own, so an unbalanced one is also dropped.
        String cid = headers.getHeader( "Content-ID" );
        
        if ( cid == null )
            return null;
        
        if ( cid.startsWith("<") )
            cid = cid.substring(1);            

        if ( cid.endsWith(">") )
            cid = cid.substring(0,cid.length()-1);            

        return cid;
    }

    public String getContentLabel() {
        return contentLabel;
    }

    public void setHandler(IDataHandler handler) {
        this.handler = handler;
    }

    public IDataHandler getHandler() {
        return handler;
    }

    public byte[] getBytes() throws IOException {
        // Reads Content-Length bytes from the current stream, which after parsing is the handler's
        // stream.
        return Streams.readFully( input, getContentLength() );
    }

    public boolean dispose() throws IOException {
        // Without a handler there is nothing to release, so disposal reports success.
        if ( handler != null )
            return handler.dispose();
        else
            return true;
    }
    
    public void readHeaders(InputStream input) throws IOException {
        headers.readHeaders( input );

        // The label identifies the part, and Multipart matches it against its start parameter;
        // without Content-Location it falls back to "cid:" plus the content id, giving "cid:null"
        // when Content-ID is also absent.
        String location = headers.getHeader( "Content-Location" );

        if ( location != null ) {
            // An absolute location is used as the label unchanged.
            if ( XURL.hasProtocol( location ) )
                contentLabel = location;
            else {
                StringBuffer buffer = new StringBuffer();

                if ( baseContentLocation != null ) {
                    // A relative location is resolved against the base; if the base is itself
                    // relative, the result is rooted at thismessage:/.
                    if ( !(XURL.hasProtocol( baseContentLocation )) )
                        buffer.append( "thismessage:/" );

                    buffer.append(Strings.splice(baseContentLocation, location));
                }
                else {
                    // With no base, location "img.gif" gives "thismessage:/img.gif".
                    buffer.append( "thismessage:/" );
                    buffer.append( location );
                }

                contentLabel = buffer.toString();
            }
        }
        else
            contentLabel = (new StringBuffer().append( "cid:" ).append( getContentId() )).toString();
    }

    public void readContent(InputStream input, Context context) throws IOException {
        String transferEncoding = headers.getHeader( "Transfer-Encoding" );
        if ( transferEncoding != null ) {
            // A chunked body is decoded by wrapping the stream, unless it is already a
            // ChunkedInputStream.
            if ( transferEncoding.toLowerCase().startsWith("chunked") ) {
                if ( !(input instanceof ChunkedInputStream) )
                    input = new ChunkedInputStream(input);
            }
        }

        if ( handler == null ) {
            String type = getContentType();
            handler = (IDataHandler) context.getProperty( (new StringBuffer().append(type).append(" dataHandler").toString()) );
        }

        if ( handler == null )
            handler = (IDataHandler) context.getProperty( "*/* dataHandler" );

        if ( handler == null )
            handler = new FileDataHandler();

        // The handler consumes the body from the stream; FileDataHandler, for instance, bounds it
        // by Content-Length or, when that is -1, by the delimiter.
        handler.readContent( input, getContentLength(), getContentLabel(), delimiter, context );

        this.input = handler.getInputStream();

        if ( this.input == null )
            throw new IOException( "mime data handler produced invalid input stream for the mime content" );

        // The handler must supply a fresh stream; the comparison is against the stream as possibly
        // wrapped for chunking.
        if ( this.input.equals(input) )
            throw new IOException( "mime data handler must create a new input stream, original input stream cannot be reused" );
    }

    public String generateId() {
        contentId = getContentId();

        if ( contentId == null ) {
            contentId = (new StringBuffer().append( "http://").append((new UUID()).getKey())).toString();
            // Written as Content-Id, but header lookups ignore case, so getContentId finds it as
            // Content-ID.
            headers.addHeader( "Content-Id", new StringBuffer().append("<").append(contentId).append(">").toString() );
        }
        else if ( !(XURL.hasProtocol(contentId) ) )
            contentId = (new StringBuffer().append( "thismessage:/" ).append( contentId )).toString();

        // With header "<part1>", if XURL.hasProtocol is false for "part1", contentId becomes
        // "thismessage:/part1" and this returns "cid:thismessage:/part1".
        return (new StringBuffer().append( "cid:" ).append( contentId )).toString();
    }

    public void setDelimiter(byte[] delimiter) {
        this.delimiter = delimiter;
    }

    public byte[] getDelimiter() {
        return delimiter;
    }
}
