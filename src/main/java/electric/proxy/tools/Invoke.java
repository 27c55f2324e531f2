/*
 * Command-line client that calls one method on a web service given its WSDL address. The arguments
 * are parsed into the static path, method and parameters fields. After that the product is started
 * and the registry binds to the path. The method is then invoked with every argument passed as a
 * string, and the result is printed.
 */
package electric.proxy.tools;

import electric.registry.Registry;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.product.Product;
import electric.util.tool.ToolUtil;
import electric.xml.io.Mappings;

public class Invoke
{
    
/**
 * These fields are shared between processArgs, which fills them, and invoke, which reads them, so
 * processArgs must run first.
 */
static private String path = null;
static private String method = null;
static private String[] parameters = new String[ 0 ];

public static void main( String args[] )
{
    if ( args.length == 0 )
    {
        printUsage();
        return;
    }
    
    try
    {
        // Mapping files named by -i are read here, before Product.startup runs.
        processArgs( args );
        Product.startup();
        invoke();
    }
    catch (Throwable t)
    {
        // Parsing or startup failures end the process with status -1; failures during the call
        // itself are handled inside invoke and never reach here.
        System.out.println("error: " + t.getMessage());
        printUsage();
        System.exit(-1);
    }
}

private static void printUsage()
{
    System.out.println("usage: invoke [-Dname=value]* url method arg1 arg2 ... [-i path]");
    System.out.println();
    System.out.println("where:");
    System.out.println("  -Dname=value = set java system property");
    System.out.println("  url          = url of wsdl for web service");
    System.out.println("  method       = name of the method to invoke");
    System.out.println("  argX         = the Xth argument, expressed as a string");
    System.out.println("  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default");
    System.out.println();
    System.out.println("examples:");
    System.out.println();
    System.out.println("invoke http://localhost:8004/glue/exchange.wsdl getRate usa japan");
    System.out.println("  invoke getRate( \"usa\", \"japan\" ) on web service with specified WSDL address");
}

/**
 * read args
 */
static private void processArgs( String[] args ) throws Throwable
{
    for ( int i = 0; i < args.length; i++ )
    {
        // Non-dash arguments fill the fields in order: for "url getRate usa japan", path is url,
        // method is getRate and parameters become {"usa","japan"}.
        if ( !args[ i ].startsWith( "-" ) )
        {
            if ( path == null )
            {
                path = args[i];
            }
            else
            if ( method == null )
            {
                method = args[ i ];
            }
            else
            {
                parameters = (String[]) ArrayUtil.addElement( parameters, args[ i ] );
            }
          
            continue;
        }
        
        if ( args[ i ].length() == 1 )
        {
            throw new IllegalArgumentException("a plain - is not a valid argument");
        }
        
        switch ( args[ i ].charAt( 1 ) )
        {
            case 'D':
                ToolUtil.setProperty(args[i]);
                break;
            case 'i':
                //input path for reading xml mappings
                i++;
                Mappings.readMappings( Strings.getString("i",args,i) );
                break;
            default:
                throw new IllegalArgumentException("illegal argument " + args[ i ].charAt( 1 ) );
        }
    }
}

/**
 * execute operation
 */
static private void invoke()
{
    Object result;
    
    try
    {
        result = Registry.bind( path ).invoke( method, parameters );
        System.out.println( "result = " + result );
    }
    catch ( Throwable e )
    {
        // The error is only printed, so a failed call still lets the process exit normally.
        System.out.println( "exception: " + e.toString() );
    }
}
}
