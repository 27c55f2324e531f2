/*
 * Sends a SOAP message to an endpoint as an HTTP POST and parses the reply into a new SOAPMessage.
 * The two-argument invoke builds the request from the caller's MIME headers, an Optimized header
 * for optimized messages, and a body that is multipart when the message has attachments and the
 * plain XML bytes otherwise. The operation-level invoke wraps it so that transport failures reach
 * callers as RemoteException. The static retry count is shared by every reference and handed to
 * each HTTPMessage.
 */
package electric.soap.http;

import electric.http.HTTPMessage;
import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.SOAPMessage;
import electric.soap.SOAPReference;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ArraySource;
import electric.util.io.StreamSource;
import electric.util.io.Streams;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.Multipart;
import electric.util.mime.MultipartBuilder;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

/**
 * A reference to a SOAP endpoint reached by HTTP POST through HTTPMessage, which brings
 * keep-alive, retries, proxies, cookies and authentication.
 */
public final class SOAPHTTPReference extends SOAPReference implements IHTTPConstants
{
    /**
     * tries per call on fresh connections (config soapInvokeMaxRetry)
     */
    private static int maxRetries = 2;

    public SOAPHTTPReference( XURL endpoint )
    {
        super( endpoint );
    }

    public SOAPHTTPReference( WSDL wsdl, XURL endpoint )
    {
        super( wsdl, endpoint );
    }

    public static void setMaxRetries( int maxRetries )
    {
        SOAPHTTPReference.maxRetries = maxRetries;
    }

    /**
     * The operation and args are not used here. A RemoteException passes through unchanged, other
     * I/O failures are wrapped in RemoteException, and a reply that fails to parse becomes an
     * UnmarshalException.
     */
    public SOAPMessage invoke( SOAPMessage request, SOAPOperation operation, Object[] args, Context context ) throws RemoteException, SecurityException
    {
        try
        {
            return invoke( request, context );
        }
        catch( RemoteException e )
        {
            throw e;
        }
        catch( IOException e )
        {
            throw new RemoteException( e.toString(), e );
        }
        catch( ParseException e )
        {
            throw new UnmarshalException( e.toString() );
        }
    }

    /**
     * POSTs the request to the endpoint and returns the reply, or null when the reply has no body.
     * A status other than 2xx, or 500 with a fault, is an IOException.
     */
    public SOAPMessage invoke( SOAPMessage request, Context context ) throws IOException, ParseException
    {
        OutboundHTTPRequest http = new OutboundHTTPRequest();
        http.setTarget( endpoint, context );

        if( request.getMIMEHeaders() != null )
            http.addHeaders( request.getMIMEHeaders() );

        if( request.isOptimized() )
            http.setHeader( "Optimized", "true" );

        // With attachments, the XML becomes the root part of a multipart body typed text/xml in
        // UTF-8. The request Content-Type is then replaced by the builder's multipart type.
        if( request.hasAttachments() )
        {
            MIMEHeaders root = new MIMEHeaders();
            root.setHeader( CONTENT_TYPE, TEXT_XML_UTF_8 );
            MultipartBuilder builder = new MultipartBuilder( request.getAttachments(), request.getBytes(), root );
            http.setHeader( CONTENT_TYPE, builder.getContentType() );
            http.setSource( new StreamSource( builder.getInputStream(), builder.getContentLength(), HTTP_EVENT ) );
        }
        else
        {
            // A Content-Type that came from the caller's MIME headers is kept; text/xml in UTF-8
            // is only the default.
            if( http.getHeader( CONTENT_TYPE ) == null )
                http.setHeader( CONTENT_TYPE, TEXT_XML_UTF_8 );

            http.setSource( new ArraySource( request.getBytes(), HTTP_EVENT ) );
        }

        InboundHTTPResponse response = new HTTPMessage( http, endpoint, maxRetries, context ).send();
        byte[] body = response.getBody();
        int status = response.getStatus();

        // Worked cases: 404 throws, and 500 with an empty body throws. 500 with a body falls
        // through, so its fault is parsed and returned as the reply. 200 continues.
        if( status >= 300 && (status != 500 || body.length == 0) )
            throw new IOException( "HTTP status " + status + " from " + endpoint );

        if( body.length == 0 )
            return null;

        SOAPMessage reply = new SOAPMessage();
        // Only the presence of the Optimized header counts, not its value, matching how the
        // request sets it.
        boolean optimized = response.getHeader( "Optimized" ) != null;
        String contentType = response.getHeader( CONTENT_TYPE );

        // For a multipart reply, only the start part is parsed as the SOAP document; the remaining
        // parts become the reply's attachments.
        if( HTTPUtil.isMultipart( contentType ) )
        {
            Multipart multipart = new Multipart( new ByteArrayInputStream( body ), contentType, response.getHeader( CONTENT_LOCATION ), context );
            MIMEData start = multipart.getStartPart();
            reply.setBytes( Streams.readFully( start.getInputStream(), start.getContentLength() ), optimized );
            reply.setAttachments( multipart.getOtherParts() );
        }
        else
            reply.setBytes( body, optimized );

        return reply;
    }
}
