/*
 * Adds the SOAP address to a wsdl port. Reading requires a soap:address element with a location,
 * which becomes the endpoint; writing appends a soap:address that carries the endpoint's string
 * form.
 */
package electric.soap.wsdl;

import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * implements a SOAP port.
 * 
 *   <soap:address location="http://localhost:8888/soap/dry"/>
 */
public final class SOAPPort extends Port
{
	public SOAPPort( Service service, Element port ) throws WSDLException, SchemaException
	{
		super( service, port );

		Element soapAddress = port.getElement( "address" );
		if ( soapAddress == null )
			throw new WSDLException( "SOAP <port> is missing address attribute" );

		String location = soapAddress.getAttributeValue( "location" );

		if ( location == null )
			throw new WSDLException( "SOAP <port> is missing location attribute" );

		// Any failure from setEndpoint is rethrown as a WSDLException carrying its text.
		try
		{
			setEndpoint( location );
		}
		catch ( Exception ex )
		{
			throw new WSDLException( ex.toString() );
		}
	}

	public SOAPPort( Service service, Binding binding, String name, XURL endpoint )
	{
		super( service, binding, name, endpoint );
	}
	
	/**
	 * write the wsld
	 */ 
	public Element writeWSDL( Element service )
	{
		Element ele = super.writeWSDL( service );

		Element soapAddress = ele.addElement( "soap", "address" );
		// The endpoint must be set, either parsed from the location or passed to the second
		// constructor.
		soapAddress.setAttribute( "location", endpoint.toString() );

		return ele;
	}
}
