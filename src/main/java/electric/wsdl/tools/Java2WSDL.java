/*
 * Command-line tool that builds a WSDL document from one or more Java classes or interfaces and
 * saves it to a file. main first has processArgs fill the static fields: class names, endpoint,
 * description, namespace, output directory, protocols and context properties. It then starts the
 * product runtime and calls java2wsdl, which reads only those fields. That method loads the
 * classes, picks a target namespace and protocol set, has WSDLLoader build the WSDL, and writes it
 * out. Any Throwable on this path prints the trace and usage, then exits with status -1.
 */
package electric.wsdl.tools;

import electric.glue.config.GLUEConfig;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.util.tool.ToolUtil;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.io.Mappings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * @exclude
 */
public class Java2WSDL implements IWSDLConstants
{
    /**
     * Used only when neither -s nor -g was given.
     */
    private static final String[] DEFAULT_PROTOCOLS = new String[]{ "soap" };
    /**
     * Every non-option argument is appended here in command-line order.
     */
    private static String[] classNames = new String[]{};
    /**
     * Stays null without -e, which gives java2wsdl an empty endpoint array.
     */
    private static String  endpoint = null;
    private static String  description = null;
    private static String  targetNamespace = null;
    /**
     * Gets "style"=document from -l and "namespace" from -n. It is passed both to target-namespace
     * derivation and to WSDL construction.
     */
    private static Context context = new Context();
    /**
     * Empty by default. After -d, processArgs makes sure the value ends in a separator.
     */
    private static String  dir = "";
    /**
     * Filled in the order -s and -g appear; a repeated flag adds a duplicate entry.
     */
    private static String[] protocols = new String[]{};


    // main
    //

    public static void main( String[] args )
    {
        // With no arguments, usage is printed and main returns without calling System.exit.
        if( args.length == 0 )
        {
            printUsage();
            return;
        }

        try
        {
            processArgs( args );

            Product.startup();

            java2wsdl();
        }
        catch ( Throwable x )
        {
            x.printStackTrace();
            printUsage();
            System.exit( -1 ); 
        }
    }

    private static void printUsage()
    {
        System.out.println( "usage: java2wsdl [-Dname=value]* classname+ [-a appname] [-d dir] [-e url] "+
                            "[-g] [-i path] [-j prefix] [-l] [-n namespace] [-r descr] [-s] [-t] [-x cmdfile]" );
        System.out.println();

        System.out.println( "where:"                                                                                       );
        System.out.println( "  -Dname=value = set java system property"                                                    );
        System.out.println( "  classname    = name of java class or interface"                                             );
        System.out.println( "  -a appname   = read/write map files from appname\\WEB-INF\\maps"                           );
        System.out.println( "  -d dir       = output directory"                                                            );
        System.out.println( "  -e url       = endpoint of service"                                                         );
        System.out.println( "  -g           = include GET/POST binding"                                                    );
        System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default");
        System.out.println( "  -j prefix    = namespace prefix"                                                            );
        System.out.println( "  -l           = use document/literal style instead of rpc/encoded"                           );
        System.out.println( "  -n namespace = namespace for service"                                                       );
        System.out.println( "  -r descr     = description of service"                                                       );
        System.out.println( "  -s           = include SOAP binding"                                                        );
        System.out.println( "  -t           = targetNamespace"                                                             );
        System.out.println( "  -x cmdfile   = command file to execute"                                                     );
        System.out.println(                                                                                               );

        System.out.println( "examples:"                                                                                    );
        System.out.println(                                                                                               );
        System.out.println( "java2wsdl examples.publish.Exchange -e http://localhost:8004/glue/exchange"                    );
        System.out.println( "  create wsdl for java class examples.publish.Exchange, use specified endpoint"               );
    }

    private static void processArgs( String[] args ) throws Throwable
    {
        // Options that take a value advance i with ++i, so the value is consumed and not reread as
        // a class name. For example, "-e url Foo" sets the endpoint to url and takes Foo as a
        // class.
        for ( int i=0; i < args.length; i++ )
        {
            // Any argument without a leading '-' is a class name, whether it comes before or after
            // options.
            if ( args[i].startsWith( "-" ) == false )
            {
                // assume it is a classname

                classNames = (String[]) ArrayUtil.addElement( classNames, args[i]  );

                continue;
            }

            if ( args[i].length() == 1 )
            {
                throw new IllegalArgumentException( "a plain - is not a valid argument" );
            }

            // Only the second character is examined, so "-sx" behaves exactly like "-s".
            switch( args[i].charAt(1) )
            {
                case 'D':
                    ToolUtil.setProperty( args[i] ); break;
                // Existing mappings are cleared first. The application directory is tried as
                // given, then under the GLUE application home, and its WEB-INF/maps is read. If
                // neither location exists, parsing stops with an exception.
                case 'a':
                {
                    // remove any previous mappings

                    Mappings.clear();

                    String appName = Strings.getString( "a", args, ++i );
                    
                    File makeFile = new File(appName);
                    
                    if (makeFile.exists() == false) {
                        makeFile = new File(GLUEConfig.getApplicationHome(), appName);
                    }
                    
                    if (makeFile.exists() == false) {
                        throw new IllegalArgumentException("cannot find application directory at "+makeFile.getAbsolutePath());
                    }
                    
                    Mappings.readMappings( new File(makeFile, "WEB-INF" + File.separator + "maps").getAbsolutePath() );
                    break;
                }
                case 'd':
                    dir = Strings.getString( "d", args, ++i );
                    // Accepts either slash style as an existing trailing separator; otherwise the
                    // platform separator is appended.
                    if( dir.endsWith("/") == false && dir.endsWith("\\")==false )
                    {
                        dir += File.separator;
                    }
                    break;
                case 'e':
                    endpoint = Strings.getString( "e", args, ++i );
                    break;
                case 'g':
                    protocols = (String[])ArrayUtil.addElement( protocols, "getpost" );
                    break;
                case 'i':
                {
                    String path = Strings.getString( "i", args, ++i );
                    // The given path and the standard.map under the Electric WEB-INF maps
                    // directory are joined with ';' and read in a single call.
                    Mappings.readMappings( path+";"+Paths.getElectricWebInfPath()+"maps"+File.separator+"standard.map" );                    
                    break;
                }
                case 'j':
                    Mappings.setNamespacePrefix( Strings.getString( "j", args, ++i ) ); 
                    break;
                case 'l':
                    context.setProperty( "style", "document" );
                    break;
                case 'n':
                    context.setProperty( "namespace", Strings.getString( "n", args, ++i ) );
                    break;
                case 'r':
                    description = Strings.getString( "r", args, ++i );
                    break;
                case 's':
                    protocols = (String[])ArrayUtil.addElement( protocols, "soap" );
                    break;
                case 't':
                    targetNamespace = Strings.getString( "t", args, ++i );
                    break;
                case 'x':
                    // The command file runs immediately during parsing, before any later arguments
                    // are processed.
                    Commands.execute( Strings.getString( "x", args, ++i ) );
                    break;
                default:
                    throw new IllegalArgumentException( "illegal argument " + args[i].charAt(1) );
            }
        }

        // Checked only after the loop, so a command line made of options alone fails here.
        if ( classNames.length == 0 )
        {
            throw new IllegalArgumentException( "missing class names" );
        }
    }

    private static void java2wsdl() throws IOException, WSDLException, ClassNotFoundException
    {
        XURL endpointURL = (endpoint == null) ? null : new XURL(endpoint);
        // Without -e, an empty array is passed on rather than null.
        XURL[] endpointURLs = (endpointURL != null) ? new XURL[]{ endpointURL } : new XURL[0];
        // Holds every loaded class, interfaces included. The concrete class and the interfaces are
        // also split out below.
        Class[] statefulClasses = new Class[ classNames.length ];
        Class statelessClass = null;
        Class[] interfaceClasses = new Class[0];
        // Splits the classes into interfaces and at most one concrete class. For example, "I1 I2
        // Impl" gives interfaceClasses [I1, I2] and statelessClass Impl, while "A B" with two
        // concrete classes throws.
        for( int i=0; i < classNames.length; i++ )
        {
            statefulClasses[i] = ClassLoaders.loadClass( classNames[i] );

            if ( statefulClasses[i].isInterface() )
            {
                interfaceClasses = (Class[])ArrayUtil.addElement( interfaceClasses, statefulClasses[i] );
            }
            else 
            {
                if ( statelessClass != null )
                {
                    throw new IllegalArgumentException( "you cannot specify more than one java class" );
                }

                statelessClass = statefulClasses[i];
            }
        }

        // An explicit -t wins. Otherwise the namespace comes from the concrete class, or else from
        // the first interface. That interface always exists here, because classNames is non-empty
        // and every class loaded without a concrete one is an interface.
        if ( targetNamespace == null )
        {
            if ( statelessClass != null )
            {
                targetNamespace = WSDL.getTargetNamespace( statelessClass.getName(), context );
            }
            else
            {
                targetNamespace = WSDL.getTargetNamespace( interfaceClasses[0].getName(), context );
            }
        }   

        // Protocols are set through a static WSDL setter before the build, so they apply globally.
        WSDL.setProtocols( protocols.length > 0 ? protocols : DEFAULT_PROTOCOLS );

        WSDL wsdl = null;

        if ( interfaceClasses.length == 0 )
        {
            // Without interfaces, the service exposes the concrete class's public methods minus
            // those Object also declares.
            Method[] methods = Reflect.getMethodsNotImplementedBy( statelessClass.getMethods(), new Class[]{ Object.class } );
            wsdl = WSDLLoader.getWSDL( statelessClass.getName(), targetNamespace, endpointURLs, description, context, methods );
        }
        else
        {
            // With interfaces, the service name comes from the concrete class if there is one,
            // else the first interface. statelessClass may be null at this point.
            wsdl = WSDLLoader.getWSDL( statelessClass != null ? statelessClass.getName() : interfaceClasses[0].getName(), 
                                       targetNamespace, endpointURLs, description, context, statelessClass, interfaceClasses );
        }

        // The WSDL name, cut at '.' by Strings.tail, becomes the file name; the ".wsdl" extension
        // is passed to saveFile separately.
        String fileName = Strings.tail( wsdl.getName(), '.' );

        FileUtil.saveFile( dir, fileName, wsdl.getDocument().toString(), ".wsdl" );
    }

}
