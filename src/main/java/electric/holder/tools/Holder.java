/*
 * Command-line tool that writes Java source files for out and inout holder classes. main first
 * parses all arguments into static state: class names, an output directory, and with -r a JAX-RPC
 * strategy installed through Holders.setHolderType. Only after the whole argument list is parsed
 * does it generate the holders, so -r applies to every class name wherever it appears. For each
 * name it asks Holders for the holder class names and their source, and saves one .java file per
 * holder that exists.
 */
package electric.holder.tools;

import electric.holder.Holders;
import electric.jaxrpc.JAXHolderType;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.io.FileUtil;

import java.io.File;
import java.io.IOException;

public class Holder
{
/////////////////////////////////////////////////////////
//
// variables
//
/////////////////////////////////////////////////////////

  private static String []classNames = new String[0];
  /**
   * An empty default resolves files against the current working directory. A -d value always gets
   * a trailing separator.
   */
  private static String dir = "";

/////////////////////////////////////////////////////////
//
// methods
//
/////////////////////////////////////////////////////////

  public static void main( String [] args )
  {
    // With no arguments the tool only prints usage and returns without an error status.
    if ( args.length == 0 )
    {
      printUsage();
      return;
    }

    try
    {
       //process args
        processArgs( args );

        //generate holders
        holder();
    }
    catch( Throwable t )
    {
      // Any failure, including a bad option, prints the stack trace and usage, then exits with
      // status -1.
      t.printStackTrace();
      printUsage();
      System.exit( -1 );
    }
  }


  private static void printUsage()
  {
    System.out.println( "usage: holder classname+ [-d directory] [-r]" );
    System.out.println();
    System.out.println( "where:" );
    System.out.println( "  classname    = name of java class (can end with [], [][], etc.)" );
    System.out.println( "  -d directory = output directory, '.' by default" );
    System.out.println( "  -r           = generate JAX-RPC holders, false by default" );
    System.out.println();

    System.out.println( "examples:" );
    System.out.println();

    System.out.println( "holder -d \\electric\\src\\examples\\holders examples.holders.Foo" );
    System.out.println( "  create holders for examples.holders.Foo, place in specified directory" );
    System.out.println();

    System.out.println( "holder examples.holders.Foo[]" );
    System.out.println( "  create holders for array of examples.holders.Foo, place in current directory" );
  }

  
  private static void processArgs( String [] args )
    throws Throwable
  {
    // Options and class names may be mixed in any order. Anything not starting with "-" is
    // collected as a class name.
    for( int i = 0; i < args.length; i++ )
    {
      String arg = args[ i ];
      if ( !arg.startsWith( "-" ) )
      {
        //class name
        classNames = (String [])ArrayUtil.addElement( classNames, arg );
        continue;
      }
      
      if ( arg.length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );

      // Only the second character is checked, so "-dir" is treated the same as "-d".
      switch( arg.charAt( 1 ) )
      {
        case 'd':
          //dir
          dir = Strings.getString( "d", args, ++i );
          // For example, "out" becomes "out" plus File.separator, while "out/" or "out\" stays
          // unchanged.
          if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
            dir += File.separator;
          break;

        case 'r':
          Holders.setHolderType( new JAXHolderType() );
          break;

        default:
          throw new IllegalArgumentException( "illegal argument " + arg.charAt( 1 ) );
      }
    }
  }


  private static void holder()
    throws IOException
  {
    // Holders are written in command-line order.
    for( int i = 0; i < classNames.length; i++ )
      writeHolder( classNames[ i ] );
  }


  private static void writeHolder( String className )
    throws IOException
  {
    //write out holder
    String outHolderClassName = Holders.getOutHolderClassName( className );
    // A null name means the current strategy produces no out holder for this type, so no file is
    // written.
    if ( outHolderClassName != null )
    {
      // The holder's local class name becomes the file name, saved with a .java extension.
      String name = Strings.getLocalJavaName( outHolderClassName );
      FileUtil.saveFile( dir, name, Holders.getOutHolderJava( className ), ".java" );
    }

    //write inout holder
    String inOutHolderClassName = Holders.getInOutHolderClassName( className );
    if ( inOutHolderClassName != null )
    {
      String name = Strings.getLocalJavaName( inOutHolderClassName );
      FileUtil.saveFile( dir, name, Holders.getInOutHolderJava( className ), ".java" );
    }
  }
}
