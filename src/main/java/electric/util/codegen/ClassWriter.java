package electric.util.codegen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Writes a class file: constant pool, interfaces, fields and methods with Code attributes.
 * The file has version 49.0, which the JVM checks with the type-inferencing verifier, so no
 * StackMapTable is needed.
 */
public final class ClassWriter
{
   private static final int CONSTANT_Utf8 = 1;
   private static final int CONSTANT_Class = 7;
   private static final int CONSTANT_Fieldref = 9;
   private static final int CONSTANT_Methodref = 10;
   private static final int CONSTANT_NameAndType = 12;
   /** treat invokespecial of superclass methods the modern way */
   private static final int ACC_SUPER = 0x0020;

   /** constant pool entries after the unused entry 0 */
   private ByteArrayOutputStream pool = new ByteArrayOutputStream();
   private DataOutputStream poolData = new DataOutputStream( pool );
   /**
    * Starts at 1 because index 0 is unused; its final value is written as the pool count.
    */
   private int poolCount = 1;
   /** constant key -> Short index, so that equal constants are shared */
   private Hashtable constants = new Hashtable();

   private int accessFlags;
   private int thisClass;
   private int superClass;
   private ByteArrayOutputStream interfaces = new ByteArrayOutputStream();
   private int interfaceCount;
   private ByteArrayOutputStream fields = new ByteArrayOutputStream();
   private int fieldCount;
   private ByteArrayOutputStream methods = new ByteArrayOutputStream();
   private int methodCount;

   public ClassWriter()
   {
   }

   public void setClass( String name ) throws IOException
   {
      thisClass = addConstantClass( name );
   }

   public void setSuperClass( String name ) throws IOException
   {
      superClass = addConstantClass( name );
   }

   public void setAccessFlags( int flags )
   {
      accessFlags = flags;
   }

   public void addInterface( String name ) throws IOException
   {
      new DataOutputStream( interfaces ).writeShort( addConstantClass( name ) );
      interfaceCount++;
   }

   /**
    * Adds a class constant for a class name such as "a.B" or "[La.B;" and returns its index.
    */
   public short addConstantClass( String name ) throws IOException
   {
      String internal = name.replace( '.', '/' );
      // Keys carry a kind prefix, so a Class and a Utf8 of the same text do not share an index.
      Short index = (Short) constants.get( "C" + internal );
      if( index != null )
         return index.shortValue();

      // The Utf8 entry must be written first: newConstant takes poolCount at the time it is
      // called, so nested entries must be complete before this entry's bytes are written.
      int utf8 = addConstantUtf8( internal );
      poolData.writeByte( CONSTANT_Class );
      poolData.writeShort( utf8 );
      return newConstant( "C" + internal );
   }

   /**
    * Adds a reference to a field of a class and returns its index.
    */
   public short addConstantField( String cls, String name, Class type ) throws IOException
   {
      return addConstantMember( CONSTANT_Fieldref, cls, name, getDescriptor( type ) );
   }

   /**
    * Adds a reference to a method of a class and returns its index.
    */
   public short addConstantMethod( String cls, String name, Class[] params, Class ret ) throws IOException
   {
      return addConstantMember( CONSTANT_Methodref, cls, name, getDescriptor( params, ret ) );
   }

   /**
    * Adds a field and returns its position among the fields.
    */
   public int addField( short access, String name, Class type ) throws IOException
   {
      DataOutputStream out = new DataOutputStream( fields );
      out.writeShort( access );
      out.writeShort( addConstantUtf8( name ) );
      out.writeShort( addConstantUtf8( getDescriptor( type ) ) );
      out.writeShort( 0 ); // attributes
      // The first field is 0.
      return fieldCount++;
   }

   /**
    * Adds a method whose body is the given byte code, with no exception handlers.
    */
   public void addMethod( int access, String name, Class[] params, Class ret, Class[] exceptions, byte[] code, short maxStack, short maxLocals ) throws IOException
   {
      DataOutputStream out = new DataOutputStream( methods );
      out.writeShort( access );
      out.writeShort( addConstantUtf8( name ) );
      out.writeShort( addConstantUtf8( getDescriptor( params, ret ) ) );
      // The Code attribute is always written; an Exceptions attribute is added only when there are
      // exceptions.
      out.writeShort( exceptions.length == 0? 1: 2 );

      out.writeShort( addConstantUtf8( "Code" ) );
      // 12 is max stack (2) + max locals (2) + code length (4) + exception table count (2) +
      // attribute count (2).
      out.writeInt( 12 + code.length );
      out.writeShort( maxStack );
      out.writeShort( maxLocals );
      out.writeInt( code.length );
      out.write( code );
      out.writeShort( 0 ); // exception table
      out.writeShort( 0 ); // attributes

      if( exceptions.length != 0 )
      {
         out.writeShort( addConstantUtf8( "Exceptions" ) );
         // Two bytes of count plus two per class index.
         out.writeInt( 2 + 2 * exceptions.length );
         out.writeShort( exceptions.length );
         for( int i=0; i<exceptions.length; i++ )
            out.writeShort( addConstantClass( exceptions[i].getName() ) );
      }

      methodCount++;
   }

   /**
    * Returns the bytes of the class file.
    */
   public byte[] getBytes() throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream( bytes );
      out.writeInt( 0xCAFEBABE );
      out.writeShort( 0 );  // minor version
      out.writeShort( 49 ); // major version
      out.writeShort( poolCount );
      pool.writeTo( out );
      // ACC_SUPER is always set, whatever flags were given.
      out.writeShort( accessFlags | ACC_SUPER );
      out.writeShort( thisClass );
      out.writeShort( superClass );
      out.writeShort( interfaceCount );
      interfaces.writeTo( out );
      out.writeShort( fieldCount );
      fields.writeTo( out );
      out.writeShort( methodCount );
      methods.writeTo( out );
      out.writeShort( 0 ); // attributes
      out.flush();
      return bytes.toByteArray();
   }

   private short addConstantUtf8( String string ) throws IOException
   {
      Short index = (Short) constants.get( "U" + string );
      if( index != null )
         return index.shortValue();

      poolData.writeByte( CONSTANT_Utf8 );
      poolData.writeUTF( string );
      return newConstant( "U" + string );
   }

   private short addConstantMember( int tag, String cls, String name, String descriptor ) throws IOException
   {
      // The tag number keeps field and method references apart; for example "10a.B.foo()V".
      String key = tag + cls + "." + name + descriptor;
      Short index = (Short) constants.get( key );
      if( index != null )
         return index.shortValue();

      // The class and name-and-type entries are added before the tag is written, so their bytes
      // come first in the pool.
      int classIndex = addConstantClass( cls );
      int nameAndType = addConstantNameAndType( name, descriptor );
      poolData.writeByte( tag );
      poolData.writeShort( classIndex );
      poolData.writeShort( nameAndType );
      return newConstant( key );
   }

   private short addConstantNameAndType( String name, String descriptor ) throws IOException
   {
      String key = "N" + name + " " + descriptor;
      Short index = (Short) constants.get( key );
      if( index != null )
         return index.shortValue();

      int nameIndex = addConstantUtf8( name );
      int descriptorIndex = addConstantUtf8( descriptor );
      poolData.writeByte( CONSTANT_NameAndType );
      poolData.writeShort( nameIndex );
      poolData.writeShort( descriptorIndex );
      return newConstant( key );
   }

   /**
    * Records the entry just written to the pool under its key.
    */
   private short newConstant( String key )
   {
      // The index the entry was written at; poolCount then moves past it.
      short index = (short) poolCount;
      poolCount++;
      constants.put( key, Short.valueOf( index ) );
      return index;
   }

   private static String getDescriptor( Class[] params, Class ret )
   {
      StringBuffer buffer = new StringBuffer( "(" );
      for( int i=0; i<params.length; i++ )
         buffer.append( getDescriptor( params[i] ) );

      return buffer.append( ')' ).append( getDescriptor( ret ) ).toString();
   }

   /**
    * The type descriptor of a class: "I", "Ljava/lang/String;", "[J" and so on.
    */
   private static String getDescriptor( Class type )
   {
      // Array class names are already descriptors apart from the dots: "[Ljava.lang.String;" gives
      // "[Ljava/lang/String;".
      if( type.isArray() )
         return type.getName().replace( '.', '/' );
      if( !type.isPrimitive() )
         return "L" + type.getName().replace( '.', '/' ) + ";";
      // Boolean and long are the primitives whose letter is not the upper-cased first letter of
      // the name; int gives "I", void gives "V".
      if( type == Boolean.TYPE )
         return "Z";
      if( type == Long.TYPE )
         return "J";
      return String.valueOf( Character.toUpperCase( type.getName().charAt( 0 ) ) );
   }
}
