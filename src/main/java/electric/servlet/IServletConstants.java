/*
 * Shared constants for the servlet package: a log code for servlet events, plus the standard
 * attribute names for the context temp directory and the request details exposed during a
 * RequestDispatcher include.
 */
package electric.servlet;

import electric.util.log.Log;

public interface IServletConstants
{
	long SERVLET_EVENT = Log.getCode( "SERVLET" );
    
    //attribute
	String TEMP_DIR = "javax.servlet.context.tempdir";

    //attributes in a RequestDispatcher include
	String REQUEST_URI                          = "javax.servlet.include.request_uri";
	String CONTEXT_PATH                         = "javax.servlet.include.context_path";
	String SERVLET_PATH                         = "javax.servlet.include.servlet_path";
	String PATH_INFO                            = "javax.servlet.include.path_info";
	String QUERY_STRING                         = "javax.servlet.include.query_string";
}
