/*
 * Turns one or more Java classes named on the command line into XML Schema files plus a single map
 * file. main hands the arguments to processArgs, which fills the static option fields and the
 * global Mappings registry. java2schema then loads the default mappings if -i was not given,
 * checks that at least one class was named, and runs writeSchemasAndMap. That step builds one
 * closure of the Types the named classes depend on and passes the same table to writeSchemas,
 * which saves one .xsd per non-standard type, and to writeMappings, which saves one .map for the
 * whole closure. All state is static, so processArgs must run before the writing methods.
 */
package electric.xml.io.tools;

import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.io.FileUtil;
import electric.util.io.Jar;
import electric.util.tool.ToolUtil;
import electric.xml.Child;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a command line tool for exporting Java classes as XML Schemas.
 * Map files will also be produced for you.
 */

public class Java2Schema implements ILoaderConstants
{
	/**
	 * Class names in command-line order; the first one also names the single map file written by
	 * writeMappings.
	 */
	private static Vector classNames = new Vector();
	private static String dir = "";
	private static String outputPath = "";
	/**
	 * Set when -i is given, so java2schema skips loading the default map files on top of the ones
	 * already read.
	 */
	private static boolean readMapFiles = false;
	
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
			java2schema();
		}
		catch ( Throwable e )
		{
			// Any failure, from argument parsing or from writing, prints the trace and the usage
			// text and then ends the process with a nonzero status.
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
		System.out.println( "usage: java2schema [-Dname=value]* classname+ [-d directory] [-i path] [-o dir/jar] [-x cmdfile]" );
		System.out.println();
		System.out.println( "where:" );
		System.out.println( "  -Dname=value = set java system property" );
		System.out.println( "  classname    = name of java class" );
		System.out.println( "  -d directory = output path for schema files, '.' by default" );
		System.out.println( "  -i path      = input path for map files, '.;<ELECTRIC_HOME>\\common\\WEB-INF\\maps' by default" );
		System.out.println( "  -o dir/jar   = output path for map files, '.' by default" );
		System.out.println( "  -x cmdfile   = command file to execute" );
		System.out.println();
		System.out.println( "examples:" );
		System.out.println();
		System.out.println( "java2schema examples.publish.Exchange" );
		System.out.println( "  creates schema and map files for examples.publish.Exchange" );
	}
	
	/**
	 * process command line arguments
	 */
	
	private static void processArgs( String[] args )
	throws Throwable
	{
		// clear existing mappings
		
		Mappings.clear();
	
		// Mappings.clear() runs before this loop, so map files read by an -i option are not wiped
		// out afterwards.
		for ( int i=0; i<args.length; i++ )
		{
			if ( !args[i].startsWith( "-" ) )
			{
				// Any argument without a leading dash counts as a class name, so several classes
				// can be given and all of them are processed.
				classNames.addElement( args[i] );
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
						// The pre-increment makes the option's value the next argument, and the
						// loop's own increment then moves past it.
						Commands.execute( Strings.getString( "x", args, ++i ));
						break;
								
					case 'i':						
						// Unlike Schema2Java, the map files are read right here, so with several
						// -i options each path is read in turn.
						Mappings.readMappings( Strings.getString( "i", args, ++i ));
						readMapFiles = true;
						break;
						
					case 'd':										
						dir = Strings.getString( "d", args, ++i );
						// A trailing separator is added so that the directory can be joined
						// directly to file names, for example "out" becomes "out" plus
						// File.separator; an empty dir is left unchanged.
						if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ))
						{
							dir += File.separator;
						}					
						break;
						
					
					case 'o':										
						outputPath = Strings.getString( "o", args, ++i );
						break;
						
					case 'D':
						// The whole argument, including its "-D" prefix, is passed on.
						ToolUtil.setProperty( args[i] );
						break;
						
					default:
						throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ));				
				}						
			}
		}
		
	}
	
	/**
	 * run the java2schema tool
	 */
	
	private static void java2schema()
	throws IOException, ClassNotFoundException, ParseException
	{
		// read default mapping files if none specified at command line
		
		if ( !readMapFiles )
		{
			Mappings.readMappings();
		}
		
		// check we've got class names
		
		if ( classNames.isEmpty() )
		{
			// This check runs after any default map files are read, so a run with no class names
			// still reads mappings before it fails.
			throw new IllegalArgumentException( "missing class names" );
		}
				
		// writing schemas and map files
		
		writeSchemasAndMap();
	}

	/**
	 * write schemas and map files for given classes
	 */
	
	private static void writeSchemasAndMap()
	throws IOException, ClassNotFoundException
	{
		// A single closure is shared by both writers, so the schema files and the map file cover
		// exactly the same set of types.
		Hashtable closure = getClosure();
		writeSchemas( closure );
		writeMappings( closure );
	}
	
	/**
	 * return closure of all referenced types
	 */
	
	private static Hashtable getClosure()
	throws ClassNotFoundException, SchemaException
	{
		Namespaces namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
		Hashtable closure = new Hashtable();
		
		for ( Enumeration e=classNames.elements(); e.hasMoreElements(); )
		{	
			// Each name is loaded through ClassLoaders and converted to a Type in one Namespaces
			// built from the default schema version; addAllDependencies adds that type and what it
			// depends on to the same closure table.
			Class javaClass = ClassLoaders.loadClass( (String)e.nextElement() );
			Type type = namespaces.getTypeForJavaClass( javaClass );
			type.addAllDependencies( closure );
		}
		
		return closure;
	}
	
	/**
	 * write schema files
	 */
	
	private static void writeSchemas( Hashtable closure )
	throws ClassNotFoundException, IOException
	{		
		for ( Enumeration e=closure.elements(); e.hasMoreElements(); )
		{	
			Type type = (Type)e.nextElement();
			
			// Standard types get no schema file of their own.
			if ( !type.isStandard() )
			{
				if ( type instanceof ArrayType )
				{
					// Array types are saved under their schema type name; other types are saved
					// under the local Java name of their class, obtained with
					// getJavaClassWithCheck.
					writeSchema( type.getName(), type );
				}
				else
				{
					writeSchema( Strings.getLocalJavaName( type.getJavaClassWithCheck().getName() ), type );
				}
			}
		}
	}

	/**
	 * write a schema
	 */
	
	private static void writeSchema( String className, Type type )
	throws ClassNotFoundException, IOException
	{	
		Child schemaElement = getSchema( type );
		
		FileUtil.saveFile( dir, className, schemaElement.toString(), ".xsd" );
	}

	/**
	 * get schema element for a type
	 */
	
	private static Document getSchema( Type type )
	throws SchemaException
	{		
		Document document = new Document();
		document.addComment( "generated by EXML+/java2schema on " + new Date() );
		Element schemaElement = document.newRoot();
		
		String nsPrefix = "xsd";
		// The "xsd" prefix is bound to the schema version of the type's own Namespaces, not to a
		// fixed constant.
		String nsURI = type.getNamespaces().getVersion(); 

		// declare default schema namespace
		
		schemaElement.setNamespace( nsPrefix, nsURI );
		
		// declare target namespace		
	
		if ( !type.getNamespace().equals( "" ))
		{
			// targetNamespace is written only when the type has a non-empty namespace.
			schemaElement.setAttribute( "targetNamespace", type.getNamespace() );
		}
		
		// write schema for this type
		
		schemaElement.setName( nsPrefix, "schema" );
		// The same appendSchema call is used by getMappings, but with true in place of false.
		type.appendSchema( schemaElement, false );
		
		return document;
	}
		
	/**
	 * write map files
	 */
	
	private static void writeMappings( Hashtable closure )
	throws ClassNotFoundException, IOException
	{	
		Document mappings = getMappings( closure );
		
		writeMappings( mappings );		
	}
	
	/**
	 * get mappings
	 */
	
	private static Document getMappings( Hashtable closure )
	throws SchemaException
	{
		Document document = new Document();
		document.addComment( "generated by EXML+/java2schema on " + new Date() );
		Element mappingElement = document.newRoot();
		String nsPrefix = "map";
		String nsURI = SchemaProperties.getTmeMap(); 
		mappingElement.setNamespace( nsPrefix, nsURI );
		mappingElement.setName( nsPrefix, "mappings" );
		
		for ( Enumeration e =closure.elements(); e.hasMoreElements(); )
		{
			Type type =(Type)e.nextElement();
			
			if ( !type.isStandard() )
			{
				// Only types that are not standard, not inhibited and have a non-null name produce
				// a mapping entry; named array types are included here even though writeSchemas
				// names their files differently.
				if ( !type.isInhibit() )
				{
					if ( type.getName() != null )
					{
						type.appendSchema( mappingElement, true );
					}
				}
			}
		}
		
		return document;
	}
	
	/**
	 * write mappings document
	 */
	
	private static void writeMappings( Document document )
	throws IOException
	{
		String name = Strings.getLocalJavaName( (String)classNames.elementAt( 0 ));
		String doc = document.toString();
		
		// An output path ending in ".jar" stores the map as an entry named after the first class
		// plus ".map" inside that jar; any other path is treated as a directory.
		if ( outputPath.endsWith( ".jar" ))
		{
			Jar.saveFile( outputPath, name + ".map", doc );
		}
		else
		{
			// The separator is added only to a non-empty path, so the default empty outputPath is
			// passed through unchanged.
			if ( (outputPath.length() > 0) && !outputPath.endsWith( ILoaderConstants.FILE_SEPARATOR ))
			{
				outputPath += ILoaderConstants.FILE_SEPARATOR;
			}
			
			FileUtil.saveFile( outputPath, name, doc, ".map" );
		}		
	}
}
