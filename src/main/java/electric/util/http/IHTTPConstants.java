/*
 * Shared HTTP vocabulary: header names, header and media-type values, method and protocol strings,
 * context property keys and ready-made byte sequences for the wire. A few values are computed once
 * when the interface is initialized, through calls to Log, Product and Strings; the rest are
 * literals. HTTPUtil implements the interface so it reads these unqualified, and it compares
 * MULTIPART_CONTENT_TYPE, HTTP_1_0 and CLOSE against incoming values.
 */
package electric.util.http;

import electric.util.Strings;
import electric.util.log.Log;
import electric.util.product.Product;

public interface IHTTPConstants
{
	/**
	 * Log code that Log.getCode returns for the name "HTTP", fixed at interface initialization.
	 */
	public final static long HTTP_EVENT = Log.getCode( "HTTP" );

	/**
	 * Ends in '=' so a charset name follows it directly, as in TEXT_XML_UTF_8.
	 */
	public final static String CHARSET              = "charset=";
	public final static String CONTENT_LENGTH       = "Content-Length";
	public final static String CONTENT_TYPE         = "Content-Type";
	public final static String CONTENT_LOCATION     = "Content-Location";
	public final static String CONTENT_ID           = "Content-ID";
	public final static String EXPECT_HEADER        = "Expect";
	public final static String ACCEPT_LANGUAGE      = "Accept-Language";
	public final static String KEEP_ALIVE           = "Keep-Alive";
	public final static String DEFAULT_CONTENT_TYPE = "text/plain";
	/**
	 * HTTPUtil.isMultipart matches this as a case-insensitive prefix, so its mixed case does not
	 * matter for incoming headers.
	 */
	public final static String MULTIPART_CONTENT_TYPE = "Multipart/Related";

	public final static String HOST        = "Host";
	public final static String RANGE	   = "Range";
	public final static String CONNECTION  = "Connection";
	/**
	 * Compared ignoring case against a Connection header value in HTTPUtil.isKeepAlive.
	 */
	public final static String CLOSE       = "Close";
	public final static String SERVER      = "Server";

	/**
	 * HTTPUtil.isKeepAlive compares this exactly, not ignoring case, to choose the HTTP/1.0
	 * persistence rule.
	 */
	public final static String HTTP_1_0 = "HTTP/1.0";
	public final static String HTTP_1_1 = "HTTP/1.1";

	public final static String COOKIE_LISTENER = "cookieListener";
	public final static String SET_COOKIE_0    = "Set-Cookie";
	public final static String SET_COOKIE_1    = "Set-Cookie2";
	public final static String COOKIE          = "Cookie";
		
	public final static String SERVER_PREFIX = "GLUE";
	/**
	 * Evaluated once at interface initialization from the product configuration, giving "GLUE/"
	 * followed by the product version.
	 */
	public final static String SERVER_TYPE   = SERVER_PREFIX + "/" + Product.getProductConfig().getProductInfo().getVersion();
	public final static String USER_AGENT    = "User-Agent";

	public final static String TEXT_XML            = "text/xml";	
	public final static String TEXT_XML_UTF_8      = "text/xml; charset=UTF-8";	
	public final static String FORM_URLENCODED     = "application/x-www-form-urlencoded";
	public final static String POST                = "POST";
	public final static String GET		           = "GET";
	public final static String DATE			       = "Date";
	public final static String ASCII 	           = "ASCII";
	/**
	 * CR LF encoded as ASCII bytes, ready to write straight to an output stream.
	 */
	public final static byte[] EOL                 = Strings.getASCII( "\r\n" );

	public final static int DEFAULT_HTTPS_PORT = 443;

	public final static String GLUE_SESSION          = "GLUE-Session";
	public final static String AUTHORIZATION         = "Authorization";
	public final static String PROXY_AUTHORIZATION   = "Proxy-Authorization";
	public final static String BASIC                 = "Basic";
	public final static String DIGEST                = "Digest";
	public final static String WWW_AUTHENTICATE      = "WWW-Authenticate";
	public final static String CONNECT               = "CONNECT";
	public final static String OK                    = "OK";
	public final static String LAST_MODIFIED         = "Last-Modified";
	public final static String ACCEPT_RANGES         = "Accept-Ranges";
	public final static String IF_MODIFIED_SINCE     = "If-Modified-Since";
	public final static String DEFAULT_MIME_TYPE     = "text/plain";
	public final static String TRANSFER_ENCODING     = "Transfer-Encoding";
	public final static String CHUNKED               = "chunked";
	public final static String MIME_BOUNDARY         = "MIME_boundary";
	public final static String MIME_VERSION          = "MIME-Version";

	/**
	 * A complete interim status line plus the blank line that ends it, as ASCII bytes, answering
	 * an Expect header whose value is CONTINUE_EXPECTATION.
	 */
	public final static byte[] CONTINUATION_STATUS = Strings.getASCII( "HTTP/1.1 100 Continue\r\n\r\n" );
	public final static String CONTINUE_EXPECTATION = "100-continue";

	/**
	 * Property key names in camel case, distinct from the header names above; the proxy keys carry
	 * an httpProxy prefix.
	 */
	public final static String AUTH_USER = "authUser";
	public final static String AUTH_PASSWORD = "authPassword";
	public final static String AUTH_METHOD = "authMethod";
	public final static String AUTH_SESSION_STATE = "authSessionState";
	public final static String PROXY_HOST = "httpProxyHost";
	public final static String PROXY_PORT = "httpProxyPort";
	public final static String PROXY_USER = "httpProxyUser";
	public final static String PROXY_PASSWORD = "httpProxyPassword";
	
	public final static String HTTP_REQUEST = "httpRequest";
	public final static String HTTP_RESPONSE = "httpResponse";
	public final static String HTTP_SERVLETCONFIG = "httpServletConfig";

}
