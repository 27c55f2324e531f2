package electric.xml.io.tools;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.io.FileUtil;
import electric.util.reflect.Wrappers;
import electric.xml.io.simple.EnumerationUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * This is a command to produce a simple enumeration.
 */

public class Enum
{
	/**
	 * Stays null until the first argument without a leading dash; every later such argument
	 * becomes an enumeration value instead.
	 */
	private static String className = null;
	private static String[] values = new String[0];
	/**
	 * Defaults to String so that omitting -t produces a String enumeration.
	 */
	private static Class baseClass = stringClass();
	private static String dir = "";
	
	/**
	 * Looks the class up once and caches it in the static field below.
	 */
	private static Class stringClass()
	{
		if ( stringClass == null )
		{
			stringClass = classForName( "java.lang.String" );
		}
		
		return stringClass;
	}
	
	/**
	 * Declared after the initializer of baseClass, so it is still null when stringClass() first
	 * runs during class initialization and gets filled then.
	 */
	static Class stringClass;
	
	/**
	 * main entry point
	 */
	  
	public static void main( String[] args )
	{
		// With no arguments the tool only prints usage and exits normally with no error code.
		if ( args.length == 0 )
		{
			printUsage();
			return;
		}
				
		try
		{
			processArgs( args );	
			enum_();
		}
		catch ( Throwable e )
		{
			// Any failure, including bad arguments, prints the trace and usage and exits with -1.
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
		System.out.println( "usage: enum classname value1 value2 .. valueN [-d directory] [-t type]" );
		System.out.println();
		System.out.println( "where:" );
		System.out.println( "  classname    = name of java class" );
		System.out.println( "  valueN       = Nth possible enumeration value" );
		System.out.println( "  -d directory = output directory, '.' by default" );
		System.out.println( "  -t type      = type of enum, String by default" );
		System.out.println();
		System.out.println( "examples:" );
		System.out.println();
		System.out.println( "enum mypackage.Color red green blue" );
		System.out.println( "  creates mypackage.Color class with 3 strings" );
		System.out.println();
		System.out.println( "enum Countdown 3 2 1 -t int" );
		System.out.println( "  creates Countdown class with 3 ints" );
		System.out.println();
		System.out.println( "enum Letters a b \" \" -t char" );
		System.out.println( "  creates Letters class with 3 chars, including a space" );
	}
	
	/**
	 * process command line arguments
	 */
	
	private static void processArgs( String[] args )
	throws Throwable
	{
		for ( int i=0; i<args.length; i++ )
		{
			// The first plain argument is the class name and the rest are values in order, so
			// values may come before or after the options.
			if ( !args[i].startsWith( "-" ) )
			{
				if ( className == null )
				{
					className = args[i];
				}
				else
				{
					values = (String[])ArrayUtil.addElement( values, args[i] );
				}
			}
			else if ( args[i].length() == 1 )
			{
				throw new IllegalArgumentException( "a plain - is not a valid argument" );
			}
			else
			{
				// Only the second character is inspected, so "-dir" acts the same as "-d".
				switch ( args[i].charAt( 1 ))
				{
					case 'd':										
						// The pre-increment consumes the following argument as the option's value.
						dir = Strings.getString( "d", args, ++i );
						// A trailing separator is added so the directory can be joined directly
						// with the file name; an empty directory also gets one.
						if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ))
						{
							dir += File.separator;
						}					
						break;
						
					case 't':								
						String string = Strings.getString( "t", args, ++i );
						
						// Any type ending in "String", for example "java.lang.String", selects the
						// String class; anything else must name a primitive.
						if ( string.endsWith( "String" ))
						{
							baseClass = stringClass();
						}
						else
						{
							baseClass = Wrappers.getPrimitiveClass( string );
						}
						
						if ( baseClass == null )
						{
							throw new IllegalArgumentException( "cannot find class with name " + string );
						}
						
						break;
						
					default:
						throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ));				
				}						
			}
		}
		
		// Values may be empty, but a class name is always required.
		if ( className == null )
		{
			throw new IllegalArgumentException( "missing class name" );
		}
	}
	
	/**
	 * run the enum tool
	 */
	
	private static void enum_()
	throws IOException
	{
		// For "mypackage.Color" the local name is "Color" and the package is "mypackage"; the
		// local name also becomes the file name.
		String localClassName = Strings.getLocalJavaName( className );
		String packageName = Strings.getJavaPackage( className );

		StringWriter out = new StringWriter();
		PrintWriter printer = new PrintWriter( out );
		printer.println( "// generated by EXML+/enum on " + new Date() );

		EnumerationUtil.writeJava( printer, localClassName, packageName, baseClass, values );
  				
  		// The writer must be closed or flushed before the buffer is read, or the output may be
  		// incomplete.
  		printer.close();
  		
  		FileUtil.saveFile( dir, localClassName, out.toString(), ".java" );
	}

   
    /**
     * Find the specified Class object.
     */

    static Class classForName( String name )
    {
        try
        {
            // A missing class is rethrown as an Error, so callers need no checked exception.
            return Class.forName( name );                        
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }                
    }

}
