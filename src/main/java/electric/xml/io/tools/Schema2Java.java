/*
 * Reads one XML Schema from a URL or plain path and writes a Java source file for each of its
 * types that is not yet mapped, plus a single map file covering the types it handled. processArgs
 * parses the options, deletes any old map file for this schema, clears and reloads the global
 * Mappings and sets the optional default package. schema2java then loads the schema with
 * loadSchema and loadResource, walks every Type in its namespaces, and for each new named
 * non-standard type writes Java code through writeDataStructure and appends a mapping entry. State
 * is kept in static fields, so processArgs must run before schema2java.
 */
package electric.xml.io.tools;

import electric.util.Strings;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.io.Jar;
import electric.util.io.Streams;
import electric.util.tool.ToolUtil;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;

/**
 * This is a command line tool for importing XML Schemas.
 * Map files will also be produced for you.
 */

public class Schema2Java implements ILoaderConstants
{
	private static String url = null;
	private static String dir = "";
	private static boolean readMapFiles = false;
	private static String outputPath = "";
	private static String name = null;
	private static boolean verbose = false;
	
	/**
	 * main entry point
	 */
	  
	public static void main( String[] args )
	{
		if ( args.length == 0 )
		{
			printUsage();
			return;
		}
				
		try
		{
			processArgs( args );	
			schema2java();
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
			printUsage();		 
			System.exit( -1 );
		}
  	}
	
	/**
	 * print usage message
	 */
	
	private static void printUsage()
	{
		System.out.println( "usage: schema2java [-Dname=value]* url+ [-d directory] [-i path] [-o dir/jar] [-p package] [-v] [-x cmdfile]" );
		System.out.println();
		System.out.println( "where:" );
		System.out.println( "  -Dname=value = set java system property" );
		System.out.println( "  url          = url of xml schema to process" );
		System.out.println( "  -d directory = output path for java files, '.' by default" );
		System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
		System.out.println( "  -o dir/jar   = output path for map files, '.' by default" );
		System.out.println( "  -p package   = package to place java code, none by default" );
		System.out.println( "  -v           = verbose" );
		System.out.println( "  -x cmdfile   = command file to execute" );
		System.out.println();
		System.out.println( "examples:" );
		System.out.println();
		System.out.println( "schema2java Book.xsd -p examples.serialization" );
		System.out.println( "  creates java files from Book.xsd, places them into examples.serialization package" );
	}
	
	/**
	 * process command line arguments
	 */
	
	private static void processArgs( String[] args )
	throws Throwable
	{
		String location = null;
		String packageName = null;
		
		for ( int i=0; i<args.length; i++ )
		{
			if ( !args[i].startsWith( "-" ) )
			{
				// Each argument without a dash replaces url, so only the last one given is
				// processed.
				url =args[i];
			}
			else if ( args[i].length() == 1 )
			{
				throw new IllegalArgumentException( "a plain - is not a valid argument" );
			}
			else
			{
				switch ( args[i].charAt( 1 ))
				{
					case 'x':						
						Commands.execute( Strings.getString( "x", args, ++i ));
						break;
							
					case 'i':						
						// The location is only recorded here; it is read after Mappings.clear()
						// further down, so its order among the options does not matter.
						location = Strings.getString( "i", args, ++i );
						break;
						
					case 'd':										
						dir = Strings.getString( "d", args, ++i );
						if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ))
						{
							dir += File.separator;
						}					
						break;
						
					
					case 'o':										
						outputPath = Strings.getString( "o", args, ++i );
						break;

					case 'p':										
						packageName = Strings.getString( "p", args, ++i );
						break;
					
					case 'D':
						ToolUtil.setProperty( args[i] );
						break;
						
					case 'v':
						verbose = true;
						break;
						
					
					default:
						throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ));				
				}						
			}
		}
		
		if ( url == null )
		{
			throw new IllegalArgumentException( "missing URL" );
		}
		
		// get name of schema
		
		name = Strings.head( Strings.tail( url, '/' ), '.' );

		// delete map files
		
		File file = new File( outputPath, name + ".map" );
				
		if ( file.exists() )
		{
			// The old map file is removed before any mappings are read, so a map left by an
			// earlier run cannot be loaded again and make this schema's types count as already
			// mapped at the getMapping check in schema2java.
			file.delete();
		}
			
		// clear any existing mappings
		
		Mappings.clear();			
		
		// read default or given map files
		
		if ( location == null )
		{
			Mappings.readMappings();
		}
		else
		{
			Mappings.readMappings( location );
		}
		
		// set optional default package
		
		if ( packageName != null )
		{
			// The package is set after the mappings are read, and writeDefaultPackage later
			// records it in the new map file.
			Mappings.setDefaultPackage( packageName );
		}
	}
	
	/**
	 * run the schema2java tool
	 */
	
	private static void schema2java()
	throws ParseException, IOException
	{
		// get schema
		
		Schema schema = loadSchema( url );
		
		// build mappings document
		
		Document document = new Document();
		document.addComment( "generated by EXML+/schema2java on " + new Date() );
		Element mappingElement = document.newRoot();
		String nsPrefix = "map";
		String nsURI = SchemaProperties.getTmeMap(); 
		mappingElement.setNamespace( nsPrefix, nsURI );
		mappingElement.setName( nsPrefix, "mappings" );		

		// emit data structures not already mapped
		
		Enumeration e = schema.getNamespaces().getItems( typeClass() );
		
		while ( e.hasMoreElements() )
		{
			Type type = (Type)e.nextElement();
			
			// Types that already have a mapping for their namespace and name are skipped entirely:
			// they get neither a Java file nor a new mapping entry.
			if ( Mappings.getMapping( type.getNamespace(), type.getName() ) == null )
			{
				if ( !type.isStandard() )
				{
					if ( type.getName() != null )
					{
						if ( type instanceof ArrayType )
						{
							// array types get no java class, only a mapping
						}
						else if ( type.isInhibit() )
						{
							// nothing to do
						}
						else
						{											
							writeDataStructure( type );
						}
						
						// Every type that passes the checks above gets a mapping entry, including
						// array and inhibited types that get no Java class.
						type.appendSchema( mappingElement, true );
					}
				}
			}
		}
				
		// This call comes after the loop and before the hasChildren check, so anything it adds is
		// counted when deciding whether a file is written.
		Mappings.writeDefaultPackage( mappingElement );

		// write mappings document
		
		if ( !mappingElement.hasChildren() )
		{
			// nothing to write			
		}
		else
		{
			String doc = document.toString();
			
			// As in Java2Schema, a path ending in ".jar" receives the map as a jar entry, and any
			// other path is treated as a directory that gets a separator appended when it is
			// non-empty.
			if ( outputPath.endsWith( ".jar" ))
			{
				Jar.saveFile( outputPath, name + ".map", doc );
			}
			else
			{
				if ( (outputPath.length() > 0) && !outputPath.endsWith( ILoaderConstants.FILE_SEPARATOR ))
				{
					outputPath += ILoaderConstants.FILE_SEPARATOR;
				}
				
				FileUtil.saveFile( outputPath, name, document.toString(), ".map" );
			}		
		}
	}
	
	/**
	 * write java class for data structure
	 */
	
	private static void writeDataStructure( Type type )
	throws IOException
	{
		// Types without a Java name are skipped, so no file is written for them.
		if ( type.getJavaName() == null )
		{
			return;
		}
		StringWriter out = new StringWriter();
		PrintWriter printer = new PrintWriter( out );
		
		printer.println( "// generated by EXML+/schema2java on " + new Date() );
		
		// write the java class
		
		type.writeJava( printer );
			
		// get name for this class	
					
		String className = Strings.getLocalJavaName( type.getJavaName() );
  				
  		// save java file
  		
  		FileUtil.saveFile( dir, className, out.toString(), ".java" );
	}
	
	/**
	 * Loads the schema at the given url.
	 */
	
	public static Schema loadSchema( String uri )
	throws IOException, ParseException
	{
		byte[] byteArray = loadResource( uri );
		Document document = new Document( byteArray );
		
		if ( verbose )
		{
			System.out.println( document );
		}
		
		// The namespace of the root element is used as the schema version for a new Namespaces
		// instance, so each loaded schema gets its own set of types.
		String defaultNSVersion = document.getRoot().getNamespace();
		Namespaces namespaces = new Namespaces( defaultNSVersion );
		return new Schema( namespaces, document.getRoot() );
	}
	
	/**
	 * Load the resource at the given URL and return a byte array holding
	 * the contents.
	 */
	
	public static byte[] loadResource( String url ) 
	throws IOException
	{
		byte[] b = null;
		
		// A string with no protocol is treated as a path: "Book.xsd" becomes "file:/Book.xsd"
		// before it is opened through ClassLoaders.
		if ( !XURL.hasProtocol( url ) )
		{
			// treat a plain path as a file URL
			
			url = "file:/" + url;
		}
		
		InputStream inputStream = ClassLoaders.getInputStream( url );
		b = Streams.readFully( inputStream );
		
		return b;
	}
	

    /**
     * Find the specified Class object.
     */

    static Class classForName( String name )
    {
        try
        {
            return Class.forName( name );                        
        }
        catch ( ClassNotFoundException e )
        {
            // The checked exception is rethrown as an Error, so callers such as typeClass need no
            // catch block.
            throw new NoClassDefFoundError( e.getMessage() );
        }                
    }


    /**
     * return Type
     */
    
    private static Class typeClass()
    {
    	// The Class object for Type is looked up once and then reused from the static field.
    	if ( typeClass == null )
    	{
    		typeClass = classForName( "electric.xml.io.Type" );
    	}
    	return typeClass;
    }
    
    private static Class typeClass;
}
