package electric.xml.io.schema;

/**
 * Useful constants when working with schema related classes
 */

public interface ISchemaConstants
{
	/**
	 * WSDL namespace uri
	 */

	final static String WSDL_NAMESPACE  = "http://schemas.xmlsoap.org/wsdl/";

	/**
	 * WSDL SOAP uri
	 */

	final static String WSDL_SOAP       = "http://schemas.xmlsoap.org/wsdl/soap/";

	/**
	 * WSDL MIME uri
	 */

	final static String WSDL_MIME       = "http://schemas.xmlsoap.org/wsdl/mime/";

	/**
	 * WSDL HTTP uri
	 */

	final static String WSDL_HTTP     = "http://schemas.xmlsoap.org/wsdl/http/";

	/**
	 * SOAP Encoding namespace uri
	 */
	 
	final static String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	/**
	 * SOAP Encoding name for arrays
	 */
	 
	final static String SOAP_ENCODING_ARRAY = SOAP_ENCODING+":Array";

	/**
	 * WSDL name for arrays
	 */
	
	final static String WSDL_ARRAY = WSDL_SOAP+":Array";

	/**
	 * Prefix for array complex types created to handle multi-reference or multi-occuring
	 */

	final static String ARRAY_PREFIX = "ArrayOf";
}
