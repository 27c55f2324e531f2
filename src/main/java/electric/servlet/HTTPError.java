/*
 * Maps HTTP status codes to their reason phrases. A static initializer fills a shared Hashtable
 * once, keyed by the Integer form of each code, and getStatusMessage looks a code up.
 */
package electric.servlet;

import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * The HTTPError static class returns a message that has an errorcode
 */

public final class HTTPError{
	/**
	 * Written only during class initialization through the private addException; after that it is
	 * only read.
	 */
	private final static Hashtable exceptions = new Hashtable();
	static{
		initExceptions();
	}
	
	/**
	 * The int is boxed because Hashtable keys must be objects; adding the same code twice would
	 * overwrite the earlier phrase.
	 */
	private static void addException(int num, String msg){
		exceptions.put(new Integer(num), msg);
	}
	
	/**
	 *   returns the status message associated with the specified status code
	 */

	public static String getStatusMessage(int code){
		// Example: 404 gives "Not Found", while 418 gives null because it is never registered, so
		// callers must handle a null result.
		return (String) exceptions.get(new Integer(code));
	}
	
	/**
	 * Most codes come from HttpURLConnection constants; 100 and 101 are written as literals
	 * because that class defines no constants for 1xx codes.
	 */
	private static void initExceptions(){
		addException(HttpURLConnection.HTTP_ACCEPTED, "Accepted");                   
		addException(HttpURLConnection.HTTP_BAD_GATEWAY, "Bad Gateway");             
		addException(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
		addException(HttpURLConnection.HTTP_CONFLICT, "Conflict");                   
		addException(100, "Continue");
		addException(HttpURLConnection.HTTP_CREATED, "Created");                     
		addException(HttpURLConnection.HTTP_FORBIDDEN, "Forbidden");
		addException(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, "Gateway Time-out");    
		addException(HttpURLConnection.HTTP_GONE, "Gone");
		// HTTP_VERSION is code 505, so its phrase reads "HTTP Version not supported" even though
		// the constant name says nothing of support.
		addException(HttpURLConnection.HTTP_VERSION, "HTTP Version not supported");  
		addException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error");  
		addException(HttpURLConnection.HTTP_LENGTH_REQUIRED, "Length Required");    
		addException(HttpURLConnection.HTTP_BAD_METHOD, "Method Not Allowed");
		addException(HttpURLConnection.HTTP_MOVED_PERM, "Moved Permanently");        
		// Code 302, named HTTP_MOVED_TEMP, is given the phrase "Found".
		addException(HttpURLConnection.HTTP_MOVED_TEMP, "Found");
		addException(HttpURLConnection.HTTP_MULT_CHOICE, "Multiple Choices");        
		addException(HttpURLConnection.HTTP_NO_CONTENT, "No Content");               
		addException(HttpURLConnection.HTTP_NOT_AUTHORITATIVE, "Non-Authoritative Information");
 		addException(HttpURLConnection.HTTP_NOT_ACCEPTABLE, "Not Acceptable");       
		addException(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");                 
		addException(HttpURLConnection.HTTP_NOT_IMPLEMENTED, "Not Implemented");
		addException(HttpURLConnection.HTTP_NOT_MODIFIED, "Not Modified");           
		addException(HttpURLConnection.HTTP_OK, "OK");
		addException(HttpURLConnection.HTTP_PARTIAL, "Partial Content");              
		addException(HttpURLConnection.HTTP_PAYMENT_REQUIRED, "Payment Required");  
		addException(HttpURLConnection.HTTP_PRECON_FAILED, "Precondition Failed");  
		addException(HttpURLConnection.HTTP_PROXY_AUTH, "Proxy Authentication Required");
		addException(HttpURLConnection.HTTP_ENTITY_TOO_LARGE, "Request Entity Too Large");
		addException(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request Time-out");     
		addException(HttpURLConnection.HTTP_REQ_TOO_LONG, "Request-URI Too Large");  
		addException(HttpURLConnection.HTTP_RESET, "Reset Content");
		addException(HttpURLConnection.HTTP_SEE_OTHER, "See Other");                 
		addException(HttpURLConnection.HTTP_UNAVAILABLE, "Service Unavailable");     
		addException(101, "Switching Protocols");
		addException(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized");          
		addException(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, "Unsupported Media Type");
		addException(HttpURLConnection.HTTP_USE_PROXY, "Use Proxy");
	}

}
