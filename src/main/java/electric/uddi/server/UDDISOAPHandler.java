/*
 * Serves UDDI requests that arrive as SOAP messages. handle reads the API version from the first
 * body element and passes that element to invoke. invoke checks the command name against the
 * allowed list, reads the command and any authInfo, runs the command on the server and serializes
 * the result. handle then stamps the version, namespace and operator on the reply, wraps it in a
 * SOAP envelope and turns each failure into an exception on the response.
 */
package electric.uddi.server;

import electric.proxy.IReference;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.uddi.Authorization;
import electric.uddi.DispositionReport;
import electric.uddi.ICommand;
import electric.uddi.IUDDIConstants;
import electric.uddi.IUDDIServer;
import electric.uddi.IUDDIServerHolder;
import electric.uddi.Messages;
import electric.uddi.UDDIException;
import electric.util.Context;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
* SOAP handler for the uddi web service.
*/
public final class UDDISOAPHandler implements IService, ISOAPHandler, IUDDIConstants, IUDDIServerHolder, ISOAPConstants
    {
	/**
	 * Shared reply that is written when a command's invoke returns null.
	 */
	static private final DispositionReport OK = new DispositionReport( 0 );
	
	private IUDDIServer server;
	/**
	 * Names of the command elements this handler accepts; invoke refuses any other command.
	 */
	private String[] methods;

    public UDDISOAPHandler( IUDDIServer server, String[] methods )
        {
			 this.server = server;
			 this.methods = methods;
        }

    public IUDDIServer getUDDIServer()
        {
        return server;
        }

	private boolean understands( String api )
		{
		// A linear, case-sensitive scan, so an empty list rejects every command.
		for( int i=0; i<methods.length; i++ )
			if ( methods[i].equals( api ) )
				return true;

		return false;
		}
		
	/**
	* Get the wsdl for this service.
	*/
	public WSDL getWSDL()
		{
		return null;
		}

	/**
	* Get the reference to this web service.
	*/
	public IReference getReference()
		{
		return null;
		}

	/**
	* Get a local holder of data available for the duration of a service
	*/
	public Context getContext()
		{
		// Each call builds a fresh Context and setContext ignores its argument, so nothing set on
		// a context lasts between calls.
		return new Context();
		}

	/**
	* Set the context.
	*/
	public void setContext( Context context )
		{
		}

	/**
	* Get the class loader used for this soap service instance.
	*/
	public ClassLoader getClassLoader()
		{
		return this.getClass().getClassLoader();
		}

    /**
    * Handle the soap message.
    * @param request the SOAP request to handle
    * @return the SOAP response
    */
    public SOAPMessage handle( SOAPMessage request )
        {
        SOAPMessage response = new SOAPMessage();
		  String api = null;
		  
		  try
		  {
			  Element method = request.getBody().getFirstElement();
			  api = method.getAttributeValue( "generic" );
           IWriter writer = invoke( new LiteralReader( method ), api );
			  writer.writeAttribute( "generic", api );
			  // Version "1.0" gets the first-version namespace; any other value gets the version 2
			  // namespace.
			  if ( api.equals( "1.0" ) )
					writer.writeNamespace( "", "urn:uddi-org:api" );
  		     else
					writer.writeNamespace( "", "urn:uddi-org:api_v2" );

			  // The operator attribute is written only when the server has an operator set.
			  if ( server.getOperator() != null )
			  	writer.writeAttribute( "operator", server.getOperator() );
        
			  Document document = new Document();
           Element root = document.newRoot();			  
			  root.setNamespace( "", "http://schemas.xmlsoap.org/soap/envelope/" );
			  root.setName( "Envelope" );
           Element bodyElement = root.addElement( "Body" );
           bodyElement.addElement( writer.getElement() );

           response.setDocument( document );
		  }
	     catch( UDDIException e )
		  {
	     	  // The version is attached only when it was read before the failure, so the exception
	     	  // carries the requested API version.
	     	  if ( api != null )
			  		e.setVersion( api );

           response.setException( e );
		  }
        catch( SOAPException e )
		  {
           response.setException( e );
		  }
        catch( Exception e )
		  {
	     	  // Any other exception is wrapped in a UDDIException that holds its text, tagged with
	     	  // the version when it is known.
	     	  if ( api != null )
				 	 response.setException( new UDDIException( e.toString(), api ) );
	     	  else
			  		 response.setException( new UDDIException( e.toString() ) );
		  }
        
        return response;
        }
    
    private IWriter invoke( IReader reader, String api )
	    throws IOException
        {
		  String commandName = reader.readName();

		  if ( !understands( commandName ) )
		  	 throw new UDDIException( commandName+" is not understood" );
		  
		  ICommand command = (ICommand)Messages.newInstance( commandName );
		  // The command reads its own arguments first; authInfo is then read from the same reader
		  // only when the command needs it.
		  command.read( reader );

		  // get the authorization
		  Authorization authorization = null;
		  if ( command.needsAuthorization() )
		  {
			  String auth = reader.readString( "authInfo" );
  		     // A missing authInfo stops the request before the command runs; at this point the
  		     // token is only wrapped in an Authorization, not checked.
  		     if ( auth == null ) 
			  		throw new UDDIException( E_authTokenRequired );
		
			  authorization = new Authorization( auth );
		  }
		  
		  // invoke the command
		  Object result = command.invoke( server, authorization );
		  if ( result == null )
		  	 result = OK;
		
	     // Every result, OK included, must implement ISerializable, or the cast on the next line
	     // fails.
	     LiteralWriter writer = new LiteralWriter();
		  ((ISerializable)result).write( writer );
		
	     return writer;
	     }
    }
