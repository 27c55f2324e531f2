/*
 * Parses a class file's bytes in a single forward pass over a DataInputStream, keeping only what
 * method descriptions need. The constructor reads the header and calls readConstantPool, which
 * fills pool; readMethod, readArgNames and getClassName later look up names, descriptors and
 * exception classes in it. Fields and unknown attributes are skipped with their stored lengths.
 * readType turns each method descriptor into type names, and argument slots are matched against
 * the LocalVariableTable. Every read must follow file order, since each skip relies on the lengths
 * read before it.
 */
package electric.util.codegen;

import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a class file into JavaMethod descriptions of its methods. Argument names come from the
 * LocalVariableTable debug information, or are arg0, arg1, ... when it is absent.
 */
public final class ClassReader
{

   /**
    * Holds the methods in class-file order, minus constructors and static initializers; it is set
    * only at the end of the constructor.
    */
   public JavaMethod[] methods;

   /** the constant pool; only UTF8 strings and class name indexes are kept */
   private Object[] pool;

   public ClassReader( byte[] classFile ) throws IOException
   {
      DataInputStream in = new DataInputStream( new ByteArrayInputStream( classFile ) );
      if( in.readInt() != 0xCAFEBABE )
         throw new IOException( "not a class file" );

      in.readInt(); // minor and major version
      readConstantPool( in );
      in.skipBytes( 6 ); // access flags, this class, super class
      // Each interface entry is a two-byte pool index, so the count is doubled.
      in.skipBytes( 2 * in.readUnsignedShort() ); // interfaces

      // Fields carry nothing of interest, so each is skipped as six fixed bytes plus its
      // attributes.
      int count = in.readUnsignedShort();
      for( int i=0; i<count; i++ )
      {
         in.skipBytes( 6 ); // access flags, name, descriptor
         skipAttributes( in );
      }

      Vector list = new Vector();
      count = in.readUnsignedShort();
      for( int i=0; i<count; i++ )
      {
         JavaMethod method = readMethod( in );
         if( method != null )
            list.addElement( method );
      }

      methods = new JavaMethod[ list.size() ];
      list.copyInto( methods );
   }

   private void readConstantPool( DataInputStream in ) throws IOException
   {
      // The stored count is one more than the number of entries. Index 0 is unused, so the loop
      // starts at 1, and skipped kinds of entry stay null.
      pool = new Object[ in.readUnsignedShort() ];
      for( int i=1; i<pool.length; i++ )
      {
         int tag = in.readUnsignedByte();
         switch( tag )
         {
            case 1: // Utf8
               pool[i] = in.readUTF();
               break;
            case 7: // Class: keep the index of its name
               pool[i] = Integer.valueOf( in.readUnsignedShort() );
               break;
            case 5: case 6: // Long, Double take two entries
               in.skipBytes( 8 );
               // Long and Double take two indexes, so the next index is left empty; otherwise
               // every later index would shift by one.
               i++;
               break;
            case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
               in.skipBytes( 4 );
               break;
            case 15:
               in.skipBytes( 3 );
               break;
            case 8: case 16: case 19: case 20:
               in.skipBytes( 2 );
               break;
            default:
               throw new IOException( "bad constant pool tag " + tag );
         }
      }
   }

   /**
    * Reads one method; constructors and static initializers give null.
    */
   private JavaMethod readMethod( DataInputStream in ) throws IOException
   {
      int access = in.readUnsignedShort();
      String name = (String) pool[ in.readUnsignedShort() ];
      String descriptor = (String) pool[ in.readUnsignedShort() ];

      // parse "(args)ret" into type names in Reflect.asString form
      Vector types = new Vector();
      // Uses a one-element array so that readType can advance a shared position. It starts at 1 to
      // pass the '('.
      int[] position = { 1 };
      while( descriptor.charAt( position[0] ) != ')' )
         types.addElement( readType( descriptor, position ) );
      // Steps over the ')' so that the return type is read next.
      position[0]++;
      String returnType = readType( descriptor, position );

      String[] argTypes = new String[ types.size() ];
      types.copyInto( argTypes );
      String[] argNames = new String[ argTypes.length ];
      String[] exceptions = new String[0];

      // local variable slot of each argument
      int[] slots = new int[ argTypes.length ];
      // An instance method keeps this in slot 0, and long and double take two slots. For example,
      // an instance method (long a, int b) gets slots 1 and 3.
      int slot = ((access & IJVMConstants.ACC_STATIC) != 0)? 0: 1;
      for( int i=0; i<slots.length; i++ )
      {
         slots[i] = slot;
         slot += (argTypes[i].equals( "long" ) || argTypes[i].equals( "double" ))? 2: 1;
      }

      int count = in.readUnsignedShort();
      for( int i=0; i<count; i++ )
      {
         // The length is used only to skip attributes that are not handled; Code and Exceptions
         // are walked field by field instead.
         String attribute = (String) pool[ in.readUnsignedShort() ];
         int length = in.readInt();
         if( attribute.equals( "Code" ) )
         {
            in.skipBytes( 4 ); // max stack, max locals
            in.skipBytes( in.readInt() ); // code
            // Each exception table entry is eight bytes.
            in.skipBytes( 8 * in.readUnsignedShort() ); // exception table
            int codeAttributes = in.readUnsignedShort();
            for( int j=0; j<codeAttributes; j++ )
            {
               String codeAttribute = (String) pool[ in.readUnsignedShort() ];
               int codeLength = in.readInt();
               if( codeAttribute.equals( "LocalVariableTable" ) )
                  readArgNames( in, slots, argNames );
               else
                  in.skipBytes( codeLength );
            }
         }
         else if( attribute.equals( "Exceptions" ) )
         {
            // Holds class pool indexes, which getClassName resolves to dotted names.
            exceptions = new String[ in.readUnsignedShort() ];
            for( int j=0; j<exceptions.length; j++ )
               exceptions[j] = getClassName( in.readUnsignedShort() );
         }
         else
            in.skipBytes( length );
      }

      // This test comes after the attributes are read, so the stream stays aligned even for
      // methods that are dropped.
      if( name.startsWith( "<" ) )
         return null;

      for( int i=0; i<argNames.length; i++ )
         if( argNames[i] == null )
            argNames[i] = "arg" + i;

      return new JavaMethod( name, argTypes, argNames, returnType, exceptions, new JavaComment() );
   }

   /**
    * Takes the names of the local variables that hold the arguments from the method start.
    */
   private void readArgNames( DataInputStream in, int[] slots, String[] argNames ) throws IOException
   {
      int count = in.readUnsignedShort();
      for( int i=0; i<count; i++ )
      {
         int start = in.readUnsignedShort();
         in.skipBytes( 2 ); // length
         String name = (String) pool[ in.readUnsignedShort() ];
         in.skipBytes( 2 ); // descriptor
         int index = in.readUnsignedShort();
         for( int j=0; j<slots.length; j++ )
            if( start == 0 && slots[j] == index )
               argNames[j] = name;
      }
   }

   private String getClassName( int index )
   {
      // A Class entry stores the index of its Utf8 name. Internal slashes become dots, so
      // "java/io/IOException" gives "java.io.IOException".
      return ((String) pool[ ((Integer) pool[ index ]).intValue() ]).replace( '/', '.' );
   }

   private static void skipAttributes( DataInputStream in ) throws IOException
   {
      int count = in.readUnsignedShort();
      for( int i=0; i<count; i++ )
      {
         in.skipBytes( 2 );
         in.skipBytes( in.readInt() );
      }
   }

   /**
    * Reads one type descriptor at position[0], giving "int", "java.lang.String[]" and so on.
    */
   private static String readType( String descriptor, int[] position )
   {
      char c = descriptor.charAt( position[0]++ );
      switch( c )
      {
         case 'B': return "byte";
         case 'C': return "char";
         case 'D': return "double";
         case 'F': return "float";
         case 'I': return "int";
         case 'J': return "long";
         case 'S': return "short";
         case 'Z': return "boolean";
         case 'V': return "void";
         // Array dimensions recurse, so "[[I" gives "int[][]".
         case '[': return readType( descriptor, position ) + "[]";
         default:
            // An object type has the form L...; with the 'L' already consumed above. The name runs
            // to the ';', and the position moves past it.
            int end = descriptor.indexOf( ';', position[0] );
            String name = descriptor.substring( position[0], end ).replace( '/', '.' );
            position[0] = end + 1;
            return name;
      }
   }
}
