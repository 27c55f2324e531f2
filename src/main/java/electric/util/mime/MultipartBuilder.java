package electric.util.mime;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.http.IHTTPConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

/**
 * Utility class for creating a MIME multipart InputStream
 */
public final class MultipartBuilder implements IHTTPConstants
{
	private static final String DEFAULT_START_MIME_PART = "http://www.vendor.example/rootpart.xml";
	/**
	 * The separator is fixed once per class load, so every builder in this JVM shares one
	 * boundary; the leading "--" is stripped when it is written into the boundary= parameter.
	 */
	private static final byte[] MIME_PART_SEPARATOR = Strings.getASCII("--MIME_boundary"+System.currentTimeMillis());
	private static String startMimePart;
	private static String contentType;

	static
	{
		// Runs before any builder exists, so getContentType and getRootContentId never return null
		// unless null is passed in later.
		setRootContentId(DEFAULT_START_MIME_PART);
	}

	SequenceInputStream sequenceStream;
	int contentLength;

	/**
	 * Builds the multipart 
	 * @param multiParts the additional MIME parts
	 * @param body the main body content
	 * @param headers the MIMEHeader instance for the main part.
	 * @throws IOException if an I/O error occurs
	 */
	public MultipartBuilder( MIMEData [] multiParts, byte [] body, MIMEHeaders headers )
		throws IOException
	{
		contentLength = body.length;

		//set delimiter and total the content-length
		for( int i=0; i < multiParts.length; i++ )
		{
			MIMEData mimeData = multiParts[i];
			// The delimiter must be set before the length is read, because the formatted length
			// depends on it.
			mimeData.setDelimiter( MIME_PART_SEPARATOR );
			contentLength += mimeData.getFormattedContentLength();
		}

		//set the Content-Length header so the receiver knows how long the body (root part) is
		headers.addHeader( "Content-Location", startMimePart );
		// Content-Length is the root body alone, while contentLength covers the whole multipart
		// stream.
		headers.setIntHeader( "Content-Length", body.length );

		//write the headers to bytes to find the header length
		ByteArrayOutputStream outb = new ByteArrayOutputStream();
		headers.writeHeaders( outb );
		byte [] headerBytes = outb.toByteArray();
		contentLength += headerBytes.length;

		// Each separator is counted once here, for the opening boundary and for the closing one;
		// per-part boundaries are assumed to be inside getFormattedContentLength.
		contentLength += MIME_PART_SEPARATOR.length*2;	//opening and closing boundaries
		contentLength += 2;								//"--" after the closing boundary
		// Four EOLs: one before the opening boundary, one after it, one after the headers and one
		// after the body, matching getSequenceInputStream.
		contentLength += EOL.length*4;					//4 \r\n's around the root part

		//create the concatenated input streams
		sequenceStream = getSequenceInputStream( headerBytes, body, multiParts );	
	}

	/**
	 * Stream order must match the byte count in the constructor, or getContentLength will disagree
	 * with the bytes actually read.
	 */
	private SequenceInputStream getSequenceInputStream( byte [] headers, byte [] body, MIMEData [] multiParts )
		throws IOException
	{
		Vector list = new Vector();

		//opening boundary followed by the root part headers
		byte [] headerBytes = EOL;
		headerBytes = (byte[]) ArrayUtil.addElements( headerBytes, MIME_PART_SEPARATOR );
		headerBytes = (byte[]) ArrayUtil.addElements( headerBytes, EOL );
		headerBytes = (byte[]) ArrayUtil.addElements( headerBytes, headers );
		headerBytes = (byte[]) ArrayUtil.addElements( headerBytes, EOL );
		
		list.addElement( new ByteArrayInputStream(headerBytes) );
		
		//main body content
		list.addElement( new ByteArrayInputStream(body) );
		list.addElement( new ByteArrayInputStream(EOL) );

		//add each mime part
		for( int i=0; i < multiParts.length; i++ )
		{
			MIMEData mimeData = multiParts[i];
			list.addElement( mimeData.getFormattedInputStream() );
		}

		//add closing --boundary with termination string --
		byte [] terminator = "--".getBytes();
		// The closing boundary gets no trailing EOL, which is why only 2 extra bytes are counted
		// for "--".
		byte [] closing = (byte[]) ArrayUtil.addElements( MIME_PART_SEPARATOR, terminator );
		list.addElement( new ByteArrayInputStream(closing) );

		return new SequenceInputStream( list.elements() );
	}

	public InputStream getInputStream()
	{
		return sequenceStream;
	}

	/**
	 * The total length of the MIME multipart resource
	 * @return the total length of the MIME multipart resource
	 */	
	public int getContentLength()
	{
		return contentLength;
	}
	
	/**
	 * Set the Root Content ID resource and reconstruct the Multipart/Related HTTP content type.
	 * @param start The string representing the Root Content ID resource
	 */
	public static void setRootContentId( String start )
	{
		startMimePart = start;
		// The content type embeds the start value, so it is rebuilt on every change; builders read
		// it through getContentType at call time.
		setMultipartContentType( start );
	}

	/**
	 * Get the Root Content ID resource or null if one had not been set via setRootContentId().
	 * This is the value of the HTTP start parameter within the Multipart/Realted HTTP content-type
	 * @return the Root Content ID resource or null if one had not been set
	 */	
	public static String getRootContentId()
	{
		return startMimePart;
	}	

	private static void setMultipartContentType( String start )
	{
		StringBuffer type = new StringBuffer();
		type.append( "Multipart/Related" ).append( "; " );
		// Offset 2 drops the leading "--", so the parameter holds the bare boundary, e.g.
		// "MIME_boundary123" for separator "--MIME_boundary123".
		type.append( "boundary=" ).append( new String(MIME_PART_SEPARATOR, 2, MIME_PART_SEPARATOR.length-2) ).append( "; " );
		type.append( "type=" ).append( "text/xml" ).append( "; " );
		type.append( "start=\"<" ).append( start ).append( ">\"" );
		contentType = type.toString();
	}

	/**
	 * Gets the the Multipart HTTP content type
	 * @return  the Multipart HTTP content type
	 */
	public String getContentType()
	{
		return contentType;
	}
}
