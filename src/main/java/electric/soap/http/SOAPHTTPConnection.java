package electric.soap.http;

import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.XURL;
import electric.util.product.Product;
import electric.xml.ParseException;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * SOAPHTTPConnection represents a SOAP client connection to a URL
 *
 */
public final class SOAPHTTPConnection
{
	/**
	 * Product startup runs once, when the class loads, before any connection exists.
	 */
	static
	{
		Product.startup(); 
	}

	private SOAPHTTPReference reference;
	private Context context;

	/**
	 * create a new SOAPHTTPConnection connecting to the given URL.
	 */
	public SOAPHTTPConnection( String url ) throws MalformedURLException
	{
		this( url, new Context() );
	}

	/**
	 * create a new SOAPHTTPConnection connecting to the given URL with the given SOAP context.
	 */
	public SOAPHTTPConnection( String url, Context context ) throws MalformedURLException
	{
		// A reference built from a URL alone is always unoptimizable.
		this.reference = new SOAPHTTPReference( new XURL(url) );
		this.context = context;
	}	
	
	/**
	 * invokes the given SOAPMessage on the target and return the SOAPMessage response
	 */
	public SOAPMessage invoke( SOAPMessage request ) throws IOException, ParseException
	{
		// The same context object is passed on every call from this connection.
		return reference.invoke( request, context );
	}
}
