/*
 * Answers an HTTP GET that carries a businessKey parameter by running a get_businessDetail inquiry
 * for that one key and writing the result as an XML document.
 */
package electric.uddi.server;

import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.servlet.util.HTTPServletUtil;
import electric.uddi.GetBusinesses;
import electric.uddi.ICommand;
import electric.uddi.IUDDIConstants;
import electric.uddi.UDDIException;
import electric.xml.Document;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the HTTP GET of a business's discovery URL on the inquiry server: a request with a
 * businessKey parameter gets the businessDetail of that business. Other requests are left to the
 * other handlers.
 */
public final class UDDIServlet implements IServletHandler, IUDDIConstants
    {
    private UDDIServer server;

    public UDDIServlet( UDDIServer server )
        {
        this.server = server;
        }

    public boolean service( ServletServer servletServer, HttpServletRequest request, HttpServletResponse response )
        throws IOException
        {
        String businessKey = request.getParameter( BUSINESS_KEY );
        // Returning false leaves the request to the other handlers.
        if ( businessKey == null || !"GET".equals( request.getMethod() ) )
            return false;

        ICommand command = new GetBusinesses( new String[]{ businessKey } );
        IWriter writer = new LiteralWriter();
        try
            {
            ((ISerializable)command.invoke( server, null )).write( writer );
            }
        catch( UDDIException e )
            {
            // The error has been sent, so true tells the server the request is handled.
            response.sendError( HttpServletResponse.SC_NOT_FOUND, e.getErrInfo() );
            return true;
            }

        // The generic version, default namespace and operator go on the root element the command
        // wrote. For example, a UDDI_V1 version picks UDDI_NAMESPACE_V1, and any other version
        // picks UDDI_NAMESPACE_V2.
        writer.writeAttribute( GENERIC, command.getVersion() );
        writer.writeNamespace( "", command.getVersion().equals( UDDI_V1 ) ? UDDI_NAMESPACE_V1 : UDDI_NAMESPACE_V2 );
        writer.writeAttribute( OPERATOR, server.getOperator() );

        Document document = new Document();
        document.addElement( writer.getElement() );
        response.setContentType( "text/xml" );
        response.setStatus( HttpServletResponse.SC_OK );
        HTTPServletUtil.writeContent( request, response, document.getBytes() );
        return true;
        }
    }
