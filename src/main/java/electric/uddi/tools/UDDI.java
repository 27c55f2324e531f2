/*
 * Runs a UDDI registry from the command line. main hands the arguments to processArgs, which fills
 * the static fields below. uddi then reads those fields to start HTTP listeners for the inquiry
 * and publication endpoints, create the UDDIServer with storage under root, and set its site
 * operator. processArgs must run before uddi because uddi depends on the parsed values. Running
 * with no arguments only prints usage; any throwable prints a stack trace and the usage text, then
 * exits with -1.
 */
package electric.uddi.tools;

import electric.server.http.HTTP;
import electric.uddi.server.UDDIServer;
import electric.util.Strings;
import electric.util.log.Log;
import electric.util.tool.ToolUtil;

/**
Launcher for the UDDI sample implementation.
*/
public final class UDDI
{
  private static final long COMMENT = Log.getCode( "COMMENT" );

  private final static String DEFAULT_INQUIRY_URL   = "http://localhost:8004/glue/inquiry";
  private final static String DEFAULT_PUBLICATION_URL = "http://localhost:8005/glue/publication";
  private final static String DEFAULT_SITE_OPERATOR = "glue.uddi";

  /**
   * These start at their defaults and are overwritten only when the matching flag is given; root
   * has no default.
   */
  private static String inquiryURL = DEFAULT_INQUIRY_URL;
  private static String publicationURL = DEFAULT_PUBLICATION_URL;
  private static String siteOperator = DEFAULT_SITE_OPERATOR;
  private static String root;
  private static boolean deleteContents = false;

  public static void main( String args[] ) throws Exception
  {
    if ( args.length == 0 )
    {
       printUsage();
      return;
    }

    try
    {
      processArgs( args );

      uddi();
    }
    catch ( Throwable e )
    {
      e.printStackTrace();
      printUsage();
      System.exit(-1);
    }
  }

  private static void printUsage()
  {
    System.out.println( "usage: uddi [-Dname=value]* -r root [-d] [-i url] [-o operator] [-p url]");
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  -Dname=value = set java system property" );
    System.out.println( "  -d           = delete previous contents (default is no)" );
    System.out.println( "  -i url       = inquiry endpoint (default is "+DEFAULT_INQUIRY_URL+")");
    System.out.println( "  -o operator  = site operator (default is "+DEFAULT_SITE_OPERATOR+")");
    System.out.println( "  -p url       = publication endpoint (default is "+DEFAULT_PUBLICATION_URL+")");
    System.out.println( "  -r root      = root directory for XML storage" );
    System.out.println();
    System.out.println("examples:");
    System.out.println();
    System.out.println("uddi -r \\uddi");
    System.out.println( "  starts uddi server on ports 8004/8005 with \\uddi as storage root, using previous contents" );
    System.out.println();
    System.out.println("uddi -r \\uddi -d");
    System.out.println( "  starts uddi server on ports 8004/8005 with \\uddi as storage root, deleting previous contents" );
    System.out.println();
    System.out.println("uddi -r \\uddi -d -p https://localhost:8004/glue/publication -i http://localhost:8004/glue/inquiry");
    System.out.println( "  starts uddi server with specified inquiry and publication urls" );
  }

  private static void processArgs( String args[] ) throws Throwable
  {
    for( int i=0; i < args.length; i++ )
    {
      // The length check keeps charAt(1) below from throwing on a one-character argument.
      if (args[i].length() == 1)
        throw new IllegalArgumentException("a plain - is not a valid argument");

      // Only the second character chooses the option. Options that take a value advance i with ++i
      // so the value is not read again as a flag; for example "-r /uddi -d" sets root to "/uddi"
      // and then sets deleteContents.
      switch( args[i].charAt( 1 ) )
      {
        case 'D':
          ToolUtil.setProperty(args[i]);
          break;
        case 'd': deleteContents = true;
                  break;
        case 'i': inquiryURL = Strings.getString( "i" , args, ++i );
                  break;
        case 'o': siteOperator = Strings.getString( "o" , args, ++i );
                  break;
        case 'p': publicationURL = Strings.getString( "p" , args, ++i );
                  break;
        case 'r': root = Strings.getString( "r" , args, ++i );
                  break;
        default:  throw new IllegalArgumentException("illegal argument "+args[i].charAt(1));
      }
    }
    // root is the only required option, so it is checked after every argument has been read.
    if ( root == null )
      throw new IllegalArgumentException( "missing root argument" );
  }

  private static void uddi() throws Exception
  {
    Log.log( COMMENT, "starting GLUE UDDI server" );
    // Each endpoint URL is started with its own context path, "/inquiry" or "/publication". The
    // server URNs below are relative to these, and the admin service shares the publication
    // listener.
    if ( inquiryURL != null )
      HTTP.startup( inquiryURL, "/inquiry" );

    if ( publicationURL != null )
      HTTP.startup( publicationURL, "/publication" );

    (new UDDIServer( "inquiry/uddi", "publication/uddi", "publication/admin", root, deleteContents ))
             .setOperator( siteOperator );
  }
}
