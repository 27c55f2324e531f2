package electric.servlet.httpget;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMETypes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
   This servlet understands the HTTP GET request type. This provides much the same service
   as a traditional http server, allowing a user to view files by using a web browser.
*/

public final class HTTPGetServlet extends HttpServlet implements IHTTPConstants
{

   /**
    * Shared by every instance. setBufferSize changes it for all servlets, and each copy reads it
    * when it allocates its buffer.
    */
   private static int BUFFER_SIZE = 16384; // default buffer size for file transfer
   private static String[] defaultWelcomeFiles; // default welcome file names
   private static boolean dirListing = false; // is directory listing enabled
   private ServletContext context;
   private String welcomeFiles[] = new String[0];
   
   public HTTPGetServlet()
   {
      // Welcome files come from the static defaults at construction time, so
      // setDefaultWelcomeFiles affects only servlets built after the call.
      initWelcomeFiles();
   }
   
   public void init( ServletConfig config ) throws ServletException 
   {
      super.init( config );
      context = config.getServletContext();
   }
   
   protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException
   {
      // set the server header
      response.setHeader( "Server", SERVER_TYPE );
      response.setDateHeader( "Date", new Date().getTime() );
      
      String contextPath = request.getContextPath(); // ie: /fileserver
      String servletPath = request.getServletPath(); // ie: /service
      String pathInfo = request.getPathInfo();

      // A null, blank or "/" path info uses the welcome list in order. The first entry that exists
      // under the context root, or has no dot in its name, wins.
      if ( pathInfo == null || pathInfo.trim().equals("") || pathInfo.trim().equals("/") )
      {
         // try to find a welcome file
         for ( int i = 0; i < welcomeFiles.length; i++ )
         {
            File file = new File(  context.getRealPath(welcomeFiles[i]) );            
            
            // welcome entries without an extension are redirected to without checking for a file
            if ( file.exists() || welcomeFiles[i].indexOf(".") == -1 )
            {
               // Redirect target is context path, servlet path and welcome name spliced, e.g.
               // /fileserver + /service + index.html.
               response.sendRedirect( Strings.splice( Strings.splice( contextPath, servletPath ), welcomeFiles[i] ) );
               return;
            }
         }
         
         // Reached only when no listed file exists and every entry has an extension, as all three
         // built-in defaults do.
         response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find welcome file" );
         return;
      }
      
      String realPath = context.getRealPath(pathInfo);

      // The check is case-insensitive and matches anywhere in the real path. A file such as
      // docs/my-web-inf.txt is refused with 403 too.
      if ( realPath.toLowerCase().indexOf("web-inf") != -1 )
      {
         response.sendError( HttpServletResponse.SC_FORBIDDEN, "access to "+realPath+" is forbidden" );
         return;
      }

      File file = new File(realPath);
      if ( !file.exists() )
      {
         response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find "+realPath );
         return;
      }
      
      if ( file.isDirectory() )
      {
         // look for a welcome file
         
         for ( int i = 0; i < welcomeFiles.length; i++ )
         {
            // The check is relative to the requested directory, and the redirect appends the
            // welcome name to the original path info.
            if ( new File(file,welcomeFiles[i]).exists() )
            {
               response.sendRedirect( Strings.splice( Strings.splice( Strings.splice( contextPath, servletPath ), request.getPathInfo() ), welcomeFiles[i] ) );
               return;
            }
         }
         
         // could not find welcome file
         if ( dirListing )
         {
            generateDirListing( file, response );
         }
         else
         {
            // if dirListing not allowed and no files found. Send a 404
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find "+realPath );
         }
         
         return;
         
      }

	
      long lastModifiedTime = file.lastModified();
      // getDateHeader returns -1 when the header is absent, so the 304 branch needs the header to
      // be present.
      long lastAccessTime = request.getDateHeader("If-Modified-Since");
      
      // check to see if request contains if-modified-since header,
      // and the file has not been modified since that date

      if ( lastAccessTime != -1 && (lastModifiedTime/1000)<=(lastAccessTime/1000) )
      {
         response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );       
      }
      else
      {
         // file has been modified since user last accessed it. get the file
         
         String rangeHeader = request.getHeader("Range");
         // The file is opened before the try, so a failed open leaves nothing to close. Once
         // opened, the finally always closes it.
         RandomAccessFile rfile = new RandomAccessFile( file, "r" );
         
         try
         {
            // either a partial copy or a complete copy of the file may take place
            copyFile( rfile, rangeHeader, response, file.getName(), file.lastModified() );
         }
         finally
         {
            // close file regardless of how copy goes
            rfile.close();
         }
      }
   }
   
   /**
      Copies specified file to response. Uses the ranges header param to determine
      which byte ranges to copy.
      
      @param file RandomAccessFile from which bytes are copied.
      @param ranges ranges of bytes to copy. ie 12-130,190-210 etc
      @param response HttpServletResponse to which bytes are copied.
      @param fileName name used to detirmine content-type
      @param lastModified last modified time, in milliseconds, of file
   */
   
   private void copyFile( RandomAccessFile file, String ranges, HttpServletResponse response, String fileName, long lastModified ) throws IOException 
   {
      // Never empty. A missing, empty or malformed Range header yields one row covering the whole
      // file.
      long [][] byteRanges = getRanges( ranges, file.length() );
      if ( byteRanges.length > 1 )
      {
         // several ranges are not sent as multipart, so the entire file is sent instead
         byteRanges = getRanges( null, file.length() );
      }

      long totalBytesToWrite = 0;
      
      // calculate total number of bytes that need to be written
      for ( int i = 0; i < byteRanges.length; i++ )
      {
         // Sum of all range lengths. Ranges 0-99 and 200-299 give 200.
         totalBytesToWrite += byteRanges[i][2];
      }
      
      response.setDateHeader("Last-Modified", lastModified );
      response.setContentLength( (int)totalBytesToWrite );
      
      // first check to see if servlet container can match filename to a mime type
      // if not try to guess ourselves
      String contentType = context.getMimeType(fileName);
      
      // Lookup order is container first, then the extension table, then the default type, so
      // setContentType always gets a value.
      if ( contentType == null )
      {
         contentType = MIMETypes.getMimeType(Strings.extension(fileName));
      }
      
      if ( contentType == null )
      {
         // fall back to default mime type
         contentType = MIMETypes.getDefaultMimeType();
      }
      
      response.setContentType( contentType );
      response.addHeader("Accept-Ranges","bytes");
      if ( byteRanges[0][2] != file.length() )
      {
         response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
         response.setHeader("Content-Range", "bytes "+byteRanges[0][0]+"-"+byteRanges[0][1]+"/"+file.length());
      }
      else
      {
         response.setStatus(HttpServletResponse.SC_OK);
      }

      byte buffer[] = new byte[BUFFER_SIZE];
      OutputStream out = response.getOutputStream();
      
      for ( int i = 0; i < byteRanges.length; i++ )
      {
         // Each range is read from its own start offset and written in header order.
         file.seek( byteRanges[i][0] );
         long bytesToWrite = byteRanges[i][2];
         int bytesRead = 0;

         while ( bytesToWrite > 0 )
         {
            // Each read is capped by both the buffer and the bytes left. 40000 bytes with a 16384
            // buffer reads 16384, 16384, then 7232.
            bytesRead = file.read( buffer, 0, (int)Math.min( buffer.length, bytesToWrite ) );
            // If the file ends before the expected count, this range stops early and the next
            // range is tried.
            if ( bytesRead == -1 )
            {
               break;
            }
            bytesToWrite -= bytesRead;
            out.write(buffer,0,bytesRead);
         }
      }
   }
   
   /**
      Sets default list of welcome files
   */
   
   public static void setDefaultWelcomeFiles( String welcomeFiles[] )
   {
      // Keeps the caller's array reference; existing instances are unchanged.
      defaultWelcomeFiles = welcomeFiles;
   }
   
   /**
      Load the welcome files based on the default welcome files set. This method should not be invoked manually.
   */
   
   private void initWelcomeFiles()
   {
      if ( defaultWelcomeFiles != null )
      {  
         for ( int i = 0; i <defaultWelcomeFiles.length; i++ )
         {
            addWelcomeFile( defaultWelcomeFiles[i] );
         }
      }
      
      // Built-in names apply only when the defaults are null or empty.
      if ( welcomeFiles.length == 0 )
      {
         addWelcomeFile("index.html");
         addWelcomeFile("index.htm");
         addWelcomeFile("index.jsp");
      }      
   }
   
   /**
      Add a welcome file.
   */
   
   public void addWelcomeFile( String welcomeFile )
   {
      welcomeFiles = (String[])ArrayUtil.addElement( welcomeFiles, welcomeFile );
   }
   
   /**
      Removes the specifed welcome file
   */
   
   public void removeWelcomeFile( String welcomeFile )
   {
      welcomeFiles = (String[])ArrayUtil.removeElement( welcomeFiles, welcomeFile );
   }
   
   /**
      Returns the array of byte ranges specified in the range header.
      
      @return [0] - start byte, [1] end byte, [2] length
   */
   
   private long[][] getRanges( String ranges, long fileSize )
   {
      // Rows are [start, end inclusive, length]. Any bad token discards all ranges and returns the
      // whole file. With a size of 1000: "-500" gives 500-999, "600-" gives 600-999, "400-2000" is
      // clamped to 400-999, and "1200-" falls back to the whole file.
      if ( ranges == null )
      {
         // empty list of ranges, get entire file
         long [][] fullFileRange = new long[1][3];
         fullFileRange[0][0] = 0;
         // An empty file gives end -1 and length 0, so nothing is written.
         fullFileRange[0][1] = fileSize - 1;
         fullFileRange[0][2] = fileSize;
         return fullFileRange;
      }
      
      StringTokenizer st = new StringTokenizer( ranges, "," );
      long [][] byteSequences = new long[st.countTokens()][3];
      
      // A header made only of commas has no tokens.
      if ( byteSequences.length == 0 )
      {
         // no usable ranges, get entire file
         return getRanges( null, fileSize );
      }
      
      for ( int i = 0; i < byteSequences.length; i++ )
      {
         String byteSegment = st.nextToken().trim();
         int seperator = byteSegment.indexOf('-');
         
         if ( seperator == -1 )
         {
            // malformed range, get entire file
            return getRanges( null, fileSize );
         }
         
         try
         {
            if ( seperator == 0 )
            {
               // byte segment starts with -
               // eg -500
               long suffixLength = Long.parseLong( byteSegment.substring(1) );
               if ( suffixLength <= 0 )
               {
                  return getRanges( null, fileSize );
               }
               // A suffix longer than the file starts at 0. "-5000" on 1000 bytes gives 0-999.
               byteSequences[i][0] = fileSize - Math.min( suffixLength, fileSize );
               byteSequences[i][1] = fileSize - 1;
            }
            else if ( seperator == byteSegment.length() - 1 )
            {
               // byte segment ends with -
               // eg 600-
               byteSequences[i][0] = Long.parseLong( byteSegment.substring(0,seperator) );
               byteSequences[i][1] = fileSize - 1;
            }
            else
            {
               // byte segment contains both
               // eg 400-800
               byteSequences[i][0] = Long.parseLong( byteSegment.substring(0,seperator) );
               byteSequences[i][1] = Long.parseLong( byteSegment.substring(seperator+1) );
            }
         }
         catch ( NumberFormatException exception )
         {
            // malformed range, get entire file
            return getRanges( null, fileSize );
         }
         
         if ( byteSequences[i][1] > fileSize - 1 )
         {
            byteSequences[i][1] = fileSize - 1;
         }
         
         // Also catches a start past the end of the file, since end was clamped first.
         if ( byteSequences[i][0] < 0 || byteSequences[i][0] > byteSequences[i][1] )
         {
            // range outside of file, get entire file
            return getRanges( null, fileSize );
         }
         
         // Inclusive bounds: 400-800 is 401 bytes.
         byteSequences[i][2] = byteSequences[i][1] - byteSequences[i][0] + 1;
      }
      
      return byteSequences;
   }
   
   /**
      Sets the buffer size used to transfer files for this servlet.
   */
   
   public static void setBufferSize( int bufferSize )
   {
      BUFFER_SIZE = bufferSize;
   }
   
   /**
      Gets the buffer size used to transfer files for this servlet.
      
      @return buffer size in bytes.
   */
   
   public static int getBufferSize()
   {
      return BUFFER_SIZE;
   }
   
   /**
      Allows directory listing
   */
   
   public static void enableDirectoryListing( boolean enable )
   {
      dirListing = enable;
   }
   
   private void generateDirListing( File file, HttpServletResponse response ) throws IOException
   {
      // dir listing not ready yet
      response.sendError( HttpServletResponse.SC_NOT_IMPLEMENTED, "directory listing is currently not supported" );
   }
   
}
