package electric.wsdl.tools;

import electric.glue.config.GLUEConfig;
import electric.holder.Holders;
import electric.jaxrpc.JAXHolderType;
import electric.registry.RegistryException;
import electric.security.Login;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.io.Jar;
import electric.util.loader.ResourceLoaders;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.tool.ToolUtil;
import electric.wsdl.Binding;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/**

Generate java bindings for a specified wsdl.

*/
public class WSDL2Java implements ILoaderConstants
{
  private final static String  DEFAULT_INTERFACE_PREFIX = "I";
  private final static String  DEFAULT_INTERFACE_SUFFIX = "";
  private final static String  PATH_SEPARATOR           = Context.getSystemProperty( "path.separator" );

  private static String  url;
  private static String  dir = "";          // directory to write java files to
  private static String  pkg;               // default package
  private static String  mapPath;           // input map file path
  private static String  mapDir;            // output dir or jar for map files
  private static String  namespacePrefix;   // namespace prefix
  private static boolean checkedExceptions; // throws RemoteException 
  private static boolean verbose;           // verbose output, debugging
  private static String  interfacePrefix = DEFAULT_INTERFACE_PREFIX;
  
  /**

Convenience main.

  */
  public static void main( String args[] )
  {
    if (args.length == 0)
      { printUsage(); return; }

    // Any failure in argument parsing, startup or generation prints the trace and usage, then
    // exits with -1. Only a full run reaches exit code 0.
    try
      {
	processArgs( args );
	Product.startup();
	wsdl2java();
      }
    catch (Throwable t)
      {
	t.printStackTrace();
	printUsage();
	System.exit( -1 );
      }
    
    System.exit( 0 );
  }

  // print tool usage
  private static void printUsage()
  {
    System.out.println( "usage: wsdl2java [-Dname=value]* url [-a appname] [-c] [-d dir] [-i path] [-j namespace] " + 
			"[-l realm usr passwd] [-o dir/jar] [-p package] [-r] [-v] [-x cmdfile] [-y prefix]" );
    System.out.println();
    System.out.println( "where:" ); 
    System.out.println( "  -Dname=value        = set java system property" );
    System.out.println( "  url                 = path of wsdl" );
    System.out.println( "  -a appname          = read/write map files from appname\\WEB-INF\\maps" );
    System.out.println( "  -c                  = checked exceptions" );
    System.out.println( "  -d dir              = output directory for java files, '.' by default" );
    System.out.println( "  -i path             = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
    System.out.println( "  -j prefix           = namespace prefix" );
    System.out.println( "  -l realm usr passwd = login credentials" );
    System.out.println( "  -o dir/jar          = output location for map files, '.' by default" );
    System.out.println( "  -p package          = set default package" );
    System.out.println( "  -r                  = generate JAX-RPC holders, false by default" );
    System.out.println( "  -v                  = verbose" );
    System.out.println( "  -x cmdfile          = command file to execute" );
    System.out.println( "  -y prefix           = interface prefix" );
    System.out.println();
    System.out.println( "examples:" ); 
    System.out.println();
    System.out.println( "wsdl2java http://services.xmethods.net/soap/urn:xmethods-delayed-quotes.wsdl -p examples.wsdl" );
    System.out.println( "  create java bindings and map files for service at specified wsdl, place into package examples.wsdl" ); 
  }

  // process command line arguments
  private static void processArgs( String args[] )
     throws Throwable
  {
    String value;

    // Any argument not starting with "-" is taken as the WSDL url. If several are given, the last
    // one wins.
    for (int i=0; i<args.length; i++)
      if (!args[i].startsWith( "-" ))
	url = args[i];
      else
	{
	  // A lone "-" has no option letter, so it is rejected here before charAt(1) would fail.
	  if (args[i].length() == 1)
	    throw new IllegalArgumentException( "a plain - is not a valid argument" );
	  
	  switch (args[i].charAt(1))
	    {
	    case 'D':
	      ToolUtil.setProperty( args[i] );
	      break;
	    case 'a':
	      // Options that take a value advance i past it, so the value is never parsed as an option
	      // or url itself.
	      i++;
	      value = Strings.getString( "a", args, i );

	      File appDir = new File( value );

	      // A relative app name not found in the working directory is looked up under the
	      // application home instead.
	      if (!appDir.exists())
		appDir = new File( GLUEConfig.getApplicationHome(), value );
	    
	      if (!appDir.exists())
		throw new IllegalArgumentException( "cannot find application directory at " + appDir.getAbsolutePath() );

	      mapPath = new File( appDir, "WEB-INF" + File.separator + "maps" ).getAbsolutePath();

	      // The map output dir is set here only if -o has not already set it. Since -o also only
	      // sets it when null, whichever of -a or -o comes first decides the output location.
	      if (mapDir == null)
		mapDir = mapPath;

	      break;
	    case 'c':
	      checkedExceptions = true;
	      break;
	    case 'd':
	      i++;
	      dir = Strings.getString( "d", args, i );

	      // A trailing separator is added so later code can append file names directly, e.g. "out"
	      // becomes "out/" on Unix.
	      if (!dir.endsWith( "/" ) && !dir.endsWith( "\\" ))
		dir = dir + File.separator;

	      break;
	    case 'i':
	      i++;
	      mapPath = Strings.getString( "i", args, i );
	      // The standard map location is always appended after the user path, using ";" as the
	      // separator.
	      mapPath = mapPath + ";" + ILoaderConstants.STANDARDMAP;
	      break;
	    case 'j':
	      i++;
	      namespacePrefix = Strings.getString( "j", args, i );
	      break;
	    case 'l':
	      i++;
	      String realm = Strings.getString( "l", args, i );
	      i++;
	      String usr   = Strings.getString( "l", args, i );
	      i++;
	      String passwd = Strings.getString( "l", args, i );
	      
	      Login.setCredentials( realm, usr, passwd );
	      break;
	    case 'o':
	      i++;
	      value = Strings.getString( "o", args, i );

	      // This is ignored if -a already set mapDir earlier on the command line.
	      if (mapDir == null)
		mapDir = value;
	      
	      break;
	    case 'p':
	      i++;
	      pkg = Strings.getString( "p", args, i );
	      break;
	    case 'r':
	      Holders.setHolderType( new JAXHolderType() ); 
	      break;
	    case 'v':
	      verbose = true;
	      break;
	    case 'x':
	      i++;
	      Commands.execute( Strings.getString("x", args, i) );
	      break;
	    case 'y':
	      i++;
	      interfacePrefix = Strings.getString( "y", args, i );
	      break;
	    default:
	      throw new IllegalArgumentException( "illegal argument " + args[i].charAt(1) );
	    }
	}

    // If neither -a nor -i was given, maps are read from the "maps" folder under the web-inf path.
    if (mapPath == null)
    	mapPath = Paths.getElectricWebInfPath() + "maps";

    // An empty mapDir means the map file is written to the current directory.
    if (mapDir == null)
      mapDir = "";
  }

  /**

Generate java bindings, helper, hold, and map xml file for the given
wsdl file.

@exception IOException While writing out java files.
@exception ClassNotFoundException If cannot find supporting classes.

  */
  private static void wsdl2java() 
     throws WSDLException, RegistryException, ParseException, ClassNotFoundException, IOException
  {
    // The command-line tool uses no interface suffix and no file listener.
    wsdl2java( interfacePrefix, "", url, dir, mapDir, mapPath, namespacePrefix, pkg, checkedExceptions, verbose, null );
  }


  public static void wsdl2java( String prefix, String suffix, String url, String dir, String mapDir, String mapPath,
				String namespacePrefix, String pkg, boolean checkedExceptions, boolean verbose, IFileListener l )
     throws IOException, ClassNotFoundException, ParseException, RegistryException, WSDLException
  {
    // Mappings is static state shared across calls. It is cleared first so packages and mappings
    // from an earlier run do not leak into this one.
    Mappings.clear();

    if (url == null)
      throw new IllegalArgumentException( "missing URL" );

    // load the wsdl document
    Context context = new Context();
    byte bytes[] = ResourceLoaders.loadResource( url, context );
    Document d = new Document( bytes ); 

    if (verbose)
      System.out.println( d );

    // get the name of this service, from the <service> element
    String cname = Strings.getLocalJavaName( getServiceName(d) ); // create map file of this name, put data structures in this package

    // delete any pre-existing map file
    File f = new File( (mapPath == null ? "" : mapPath), cname + ".map" );
    
    // An old map file for this service is deleted before readMappings runs below. Otherwise its
    // stale entries would be loaded and its types would then be skipped as "already mapped".
    if (f.exists())
      { 
	f.delete(); 

	if (verbose)
	  System.out.println( "deleting file " + mapPath + File.separator + cname );
      }

    // Null prefix and suffix become "", so the startsWith and endsWith checks below always pass
    // and add nothing.
    if (prefix == null)
      prefix = "";   

    if (suffix == null)
      suffix = "";   

    if (mapPath != null) // load the map files
      Mappings.readMappings( mapPath );

    if (pkg != null)
      Mappings.setDefaultPackage( pkg );

    if (namespacePrefix != null)
      Mappings.setNamespacePrefix( namespacePrefix );

    // generate java for each soap binding
    WSDL w = new WSDL( url, context, d, null );
    // The parsed WSDL is cached under its url, so later lookups of the same url reuse this
    // instance instead of loading it again.
    WSDLLoader.addToCache( url, w );
    Binding b[] = w.getBindings( SOAPBinding.class );

    // Only SOAP bindings produce output. A WSDL without any is an error rather than an empty
    // result.
    if (b.length == 0)
      throw new IOException( "no SOAP bindings found in the WSDL file" );

    // A helper is written only for a single SOAP binding with a service element. The helper file
    // is named after the service, not the binding, so several bindings would all write to the same
    // file name.
    boolean generateHelperStub = b.length == 1 && w.getServices().hasMoreElements();

    for (int i=0; i<b.length; i++)
      {
	SOAPBinding sb = (SOAPBinding) b[i];

	String interfaceName = Strings.getLocalJavaName( sb.getPortType().getName() );

	String cpackage = null;     // get the package for this interface
	String jname;               // the java interface name

	// use <portType> name to get package name
	if (Mappings.getPackage(w.getTargetNamespace()) != null)
	  jname = Mappings.getJavaName( w.getTargetNamespace(), interfaceName );
	else
	  jname = interfaceName;
	
	cpackage = Strings.getJavaPackage( jname );
	interfaceName = Strings.getLocalJavaName( jname );

	// The prefix is added only when missing. With prefix "I", "Quote" becomes "IQuote", while
	// "IQuote" stays as it is.
	if (!interfaceName.startsWith( prefix ))
	  interfaceName = prefix + interfaceName;

	if (!interfaceName.endsWith( suffix ))
	  interfaceName = interfaceName + suffix;

	// generate java interface for this binding
	writeInterface( dir, sb, cpackage, interfaceName, checkedExceptions, l );

 	if (generateHelperStub)
	  writeHelper( dir, cpackage, cname, interfaceName, url, l );
      }
	
    // write XxxHolder classes
    writeHolders( dir, b );

    // write out map and data structure java classes  
    writeDataAndMapFile( dir, mapDir, cname, w, l );
  }
  
  // output java bindings 
  private static void writeInterface( String dir, SOAPBinding sb, String pkg, String name, boolean checkedExceptions, IFileListener listener )
     throws IOException 
  {
    StringWriter sw = new StringWriter();
    writeInterface( sb, pkg, name, new PrintWriter(sw), checkedExceptions );
    FileUtil.saveFile( dir, name, sw.toString(), ".java" );

    if (listener != null)
      listener.written( name + ".java", dir );
  }

  /**

Generate java interface for the specified soap binding. 

@param sb       Soap binding to write java interface for.
@param pkg      Package name. 
@param name     Name of java interface is generated for.
@param pw       Write java to this writer.
@param checkedExceptions True if remote errors reported by throwing a java.rmi.RemoteException.

  */
  public static void writeInterface( SOAPBinding sb, String pkg, String name, PrintWriter pw, boolean checkedExceptions ) 
    throws SchemaException
  {
    // write documentation block
    pw.println( "// generated by GLUE/wsdl2java on " + new java.util.Date() );

    // print package 
    if (pkg != null)
      pw.println( "package "+pkg+";\n" );

    if (checkedExceptions)
      pw.println( "import java.rmi.RemoteException;\n" );
    
    SOAPOperation soapOps[] = sb.getSOAPOperations();

    // The Async import is written at most once, as soon as any operation is async.
    for (int i=0; i<soapOps.length; i++)
      if (soapOps[i].isAsync())
	{
	  pw.println( "import electric.util.async.Async;\n" );
	  break;
	}

    // declaration
    pw.println( "public interface "+name ); 
    pw.println( "  {" );

    // print methods
    for (int i=0; i<soapOps.length; i++)
      {
	// Each signature is indented by two spaces inside the generated interface body.
	pw.print( "  " + getSignature( soapOps[i], pkg) );

	if (checkedExceptions)
	  pw.print( " throws RemoteException" );

	pw.println( ";" );
      }

    // end of interface def
    pw.println( "  }" );
  }

  // return the signature for the given soap operation
  private static String getSignature( SOAPOperation soapOp, String pkg )
     throws SchemaException
  {
    Parameter ins[] = soapOp.parameters;
    StringBuffer sb = new StringBuffer();

    // return type
    if (soapOp.returnValue != null)
      sb.append( getJavaName(soapOp.returnValue, pkg) ).append( ' ' );
    else
      sb.append( "void" ).append( ' ' );

    // method name
    sb.append( soapOp.operation.getName() );

    // parameters 
    if (ins.length == 0)
      {
	// Async operations get an extra trailing "Async result" parameter, both with and without other
	// parameters.
	if (soapOp.isAsync())
	  sb.append( "( Async result )" );
	else
	  sb.append( "()" );
      }
    else
      {
	// print parameter list
	sb.append( "( " );

	for (int i=0; i<ins.length; i++)
	  {
	    // parameter type
	    sb.append( getJavaName( ins[i], pkg ) ).append( ' ' );

	    // parameter name
	    sb.append( ins[i].getName() );

	    // more parameters?
	    if (i < ins.length-1)
	      sb.append( ", " );
	  }

	if (soapOp.isAsync())
	  sb.append( ", Async result" );

	sb.append( " )" );
      }

    return sb.toString();
  }

  // returned the java name for the given parameter
  private static String getJavaName( Parameter param, String pkg )
    throws SchemaException
  {
    String javaName = param.getJavaName();

    // strip off package if in same package
    if (ArrayUtil.equals(Strings.getJavaPackage(javaName), pkg) || javaName.startsWith( "java.lang" ))
      javaName = Strings.getLocalJavaName( javaName );

    return javaName;
  }

  // generate Holder classes for the soap operations contained in the given bindings
  private static void writeHolders( String dir, Binding b[] )
    throws SchemaException, IOException
  {
    Vector holderTypes = getHolders( b );

    // generate <type>Holder.java, for each type
    for (Enumeration e=holderTypes.elements(); e.hasMoreElements();)
      {
	Type type = (Type) e.nextElement();
	String javaName = type.getJavaName();
	writeHolder( dir, javaName );
      }
  }

  // returns a vector of all holder types
  private static Vector getHolders( Binding b[] )
    throws SchemaException
  {
    Vector holderTypes = new Vector();
    
    for (int i=0; i<b.length; i++)
      {
	SOAPBinding sb = (SOAPBinding) b[i];

	SOAPOperation soapOps[] = sb.getSOAPOperations();

	for (int x=0; x<soapOps.length; x++)
	  {
	    SOAPOperation soapOp = soapOps[x];

	    for (int p=0; p<soapOp.parameters.length; p++)
	      {
		Parameter param = soapOp.parameters[p];

		// Only Out parameters need holder classes. Each type is collected once, even if it is used
		// by several operations or bindings.
		if ((param instanceof Out) && !holderTypes.contains(param.getType()))
		  holderTypes.addElement( param.getType() );
	      }
	  }
      }

    return holderTypes;
  }

  /**
   * For each type, both an out holder and an in-out holder are considered.
   */
  private static void writeHolder( String dir, String javaName )
    throws IOException
  {
    String holderClassName = Holders.getOutHolderClassName( javaName );

    try
      {
	// If the holder class can already be loaded, no source is generated for it. A
	// ClassNotFoundException is the signal to write one.
	ClassLoaders.loadClass( holderClassName );
	Log.log( holderClassName + " already exists" );
      }
    catch (ClassNotFoundException ex)
      { FileUtil.saveFile( dir, Strings.getLocalJavaName(holderClassName), Holders.getOutHolderJava(javaName), ".java" ); }

    // write <type>InOutHolder.java
    holderClassName = Holders.getInOutHolderClassName( javaName );

    try
      {
	ClassLoaders.loadClass( holderClassName );
	Log.log( holderClassName + " already exists" );
      }
    catch (ClassNotFoundException ex)
      { FileUtil.saveFile( dir, Strings.getLocalJavaName(holderClassName), Holders.getInOutHolderJava(javaName), ".java" ); }
  }

  // genearate helper class
  private static void writeHelper( String dir, String pkg, String serviceName, String interfaceName, String url, IFileListener l )
    throws IOException
  {
    StringWriter sw = new StringWriter();

    writeHelper( pkg, serviceName, interfaceName, url, new PrintWriter(sw) );

    FileUtil.saveFile( dir, serviceName+"Helper", sw.toString(), ".java" );

    if (l != null)
      l.written( serviceName+"Helper.java", dir );
  }

  /**

Generate convenience helper class.

@param pkg Package the helper will belong to.
@param serviceName Service name.
@param stubInterface The service interface.

  */
  public static void writeHelper( String pkg, String serviceName, String stubInterface, String url, PrintWriter pw )
  {
    // create file from the specified URL
    String wsdlURLStr = url;

    try
      {
	XURL u = new XURL( url );
	String protocol = u.getProtocol();

	if (protocol == null) // not a xurl
	  { wsdlURLStr = "file:/" + new File(url).getAbsolutePath(); }
      }
    catch (Exception ex)
      { }

    // write documentation block
    pw.println( "// generated by GLUE/wsdl2java on " + new java.util.Date() );

    // write package 
    if (pkg != null)
      pw.println( "package "+pkg+";\n" );

    // write imports
    pw.println( "import electric.registry.Registry;" );
    pw.println( "import electric.registry.RegistryException;" );

    // write class body
    pw.println();
    pw.println( "public class " + serviceName+"Helper" );
    pw.println( "  {" );
    // The generated bind() uses the url fixed at generation time, while bind(String) lets callers
    // point at another location.
    pw.println( "  public static " + stubInterface+" bind() throws RegistryException" );
    pw.println( "    {" );
    pw.println( "    return bind( \""+wsdlURLStr.replaceAll( "\\\\", "\\\\\\\\" )+"\" );" );
    pw.println( "    }" );
    pw.println();
    pw.println( "  public static " + stubInterface + " bind( String url ) throws RegistryException" );
    pw.println( "    {" );
    pw.println( "    return (" + stubInterface + ") Registry.bind( url, "+stubInterface+".class );" );
    pw.println( "    }" );
    pw.println( "  }" );
  }

  // write map file and supporting data structure classes 
  private static void writeDataAndMapFile( String dir, String mapDir, String serviceName, WSDL w, IFileListener listener )
    throws SchemaException, IOException
  {
    // With no types for the SOAP bindings, no map file and no data classes are written at all.
    Enumeration types = w.getTypesForBindings( SOAPBinding.class );

    // empty map file
    if (!types.hasMoreElements())
      return;

    // create xml map root 
    Document d = new Document();
    d.addComment( "generated by GLUE/wsdl2java on " + new java.util.Date() );      
    Element root = d.newRoot();
    root.setNamespace( "map", SchemaProperties.getTmeMap() );
    root.setName( "map", "mappings" );        
    
    // iterate over all types
    for (;types.hasMoreElements();)
      {
	Type type = (Type) types.nextElement();

	// don't generate map entries for types already mapped
	if (Mappings.getMapping(type.getNamespace(), type.getName()) != null)
	  continue;

	// don't generate map entries for standard types
	if (type.isStandard())
	  continue;

	// don't generate map entries for anonymous types
	if (type.getName() == null || type.isAnonymous())
	  continue;

	// Array types get map entries only, never a java class of their own.
	if (type instanceof ArrayType)
	  {
	    // writes out map entries for array stat and componenet types
	    // if they are nonstandard complex types
	    type.appendSchema( root, true );
	    continue;
	  }
	
	// write data structure 
	if (!type.isInhibit()) 
	  writeDataStructure( dir, type, listener );

	type.appendSchema( root, true );
      }
 
    Mappings.writeDefaultPackage( root );

    // if map xml has been populated, persist map file
    if (root.hasChildren())
      writeMapFile( mapDir, serviceName, d );
  }
 
  // write data structure to the specified directory
  private static void writeDataStructure( String dir, Type type, IFileListener listener )
    throws IOException
  {
    // get classname for given type
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter( sw );
    
    // write documentation 
    pw.println( "// generated by GLUE/wsdl2java on " + new java.util.Date() );      

    // get java source
    type.writeJava( pw );

    String classname = Strings.getLocalJavaName( type.getJavaName() );
    FileUtil.saveFile( dir, classname, sw.toString(), ".java" );

    if (listener != null)
      listener.written( classname + ".java", dir );
  }

  // write map file to the specified directory or jar
  private static void writeMapFile( String mapDir, String serviceName, Document d )
    throws IOException
  {
    if (mapDir == null)
      mapDir = "";
    
    File file = new File( mapDir );
    String map = d.toString();

    // A mapDir ending in ".jar" is written as an entry inside that jar. Anything else is treated
    // as a directory.
    if (mapDir.endsWith(".jar"))
      Jar.saveFile( mapDir, serviceName+".map", map );
    else
      {
	// The separator is added only to a non-empty mapDir, so an empty one stays relative to the
	// current directory.
	if (mapDir.length() > 0 && !mapDir.endsWith(ILoaderConstants.FILE_SEPARATOR))
	  mapDir += ILoaderConstants.FILE_SEPARATOR;

	FileUtil.saveFile( mapDir, serviceName, map, ".map" );
      }
  }

  /**

Return the name of the service. This is generally the wsdl name.

@param d Document for which to retreieve name.

  */
   public static String getServiceName( Document d )
    throws IOException
  {
    String name = null;
 
    // get the name of this service, from the <service> element
    Elements elms = d.getRoot().getElements( "service" );

    // The first service element names the service. If there is none, the root's binding element
    // name is used.
    if (elms.hasMoreElements())
      name = elms.next().getAttribute("name");
    else
      name = d.getRoot().getElement( "binding" ).getAttribute( "name" );

    name = Strings.getLocalJavaName( name );

    // use java class name if present in the map file
    String tns = d.getRoot().getAttribute("targetNamespace");
    
    // If the target namespace maps to a package, the returned name is the mapped java name.
    // Otherwise it is the local name alone.
    if (Mappings.getPackage(tns) != null)
      return Mappings.getJavaName( tns, name );

    return name;
  }

  /**

Return the name of the service. This is generally the wsdl name.

@param wsdl WSDL for which to retreieve name.

  */
   public static String getServiceName( WSDL wsdl )
    throws IOException
  {
    String name = null;
 
    // get the name of this service, from the <service> element
    Enumeration e = wsdl.getServices();

    if (e.hasMoreElements())
      name = ((Service) e.nextElement()).getName();
    else
      name = wsdl.getBindings(SOAPBinding.class)[0].getName();

    name = Strings.getLocalJavaName( name );

    // use java class name if present in the map file
    String tns = wsdl.getTargetNamespace();
    
    if (Mappings.getPackage(tns) != null)
      return Mappings.getJavaName( tns, name );

    return name;
  }
}
