/*
 * Generates the bytecode of a public class that extends Proxy and implements the interfaces
 * decoded from the class name. The constructor uses getInterfaces to recover the interfaces, then
 * drives a ClassWriter to declare them, the superclass, a public static methods field, a
 * no-argument constructor and one method for each distinct non-static interface method, and keeps
 * the finished bytes for getBytes. Each generated method boxes its arguments into an Object array
 * and calls the Proxy invoke helper chosen by its return type, passing the static methods array
 * and the method's own position in it. Once type holds the loaded class, resolved must be called
 * to store that array in the field, in the same order as the baked-in indexes.
 */
package electric.util.proxy.proxy1;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.classloader.ClassLoaders;
import electric.util.codegen.ClassWriter;
import electric.util.codegen.IJVMConstants;
import electric.util.reflect.Reflect;
import electric.util.reflect.Wrappers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * generates the byte code of a proxy class implementing a set of interfaces
 */
public
final class DynamicProxyClass implements IJVMConstants
{
  /** prefix all dynamic proxy class names with this */
  static final String PREFIX = "electric.util.proxy.DynProxy";

  /**
   * The type of an empty Method array is used both as the descriptor of the static methods field
   * and as the first parameter type of the invoke helpers.
   */
  private static final Class METHODS = new Method[0].getClass();
  private static final Class OBJECTS = new Object[0].getClass();
  private static final Class[] NO_CLASSES = new Class[0];

  /** list of interfaces this class implements */
  private Class[] interfaces;
  /** the loaded generated class */
  Class type;
  /** this class name */
  private String name;
  /** raw bytes defining class */
  private byte[] bytes;
  /** method list */
  private Method[] methods;

  /** index of the Object class constant */
  private int objectIndex;
  /** index of the constant referencing this class's methods field */
  private int methodsIndex;
  /** index of the methods field */
  private int fieldIndex;

  /** raw class writer */
  private ClassWriter classWriter;
  /** cache invoke method reference indexes */
  private Hashtable invokes = new Hashtable();
  /** store wrapper constructor indexes */
  private Hashtable ctors = new Hashtable();


  /**
   * constructor
   */
  public DynamicProxyClass (String name) throws ClassNotFoundException
  {
    this.name = name;

    // The interfaces are parsed from the name itself, so the name must have the form produced by
    // getName(Class[]), and an interface that cannot be loaded raises ClassNotFoundException here.
    interfaces = getInterfaces( name );

    classWriter = new ClassWriter();
    try
    {
      for (int i=0; i<interfaces.length; i++)
      {
        classWriter.addInterface( interfaces[ i ].getName() );
      }

      classWriter.setClass( name );
      // proxyClass is resolved on first use through classForName and then reused as a static cache
      // by every method that names the Proxy superclass.
      classWriter.setSuperClass( ((proxyClass == null) ? (proxyClass = classForName("electric.util.proxy.proxy1.Proxy")) : proxyClass).getName() );
      classWriter.setAccessFlags( ACC_PUBLIC );

      // The Object class constant is the operand of ANEWARRAY when each generated method builds
      // its argument array.
      objectIndex = classWriter.addConstantClass( Object.class.getName() );
      // A field reference to this class's own static methods field, read with GETSTATIC by every
      // generated method.
      methodsIndex = classWriter.addConstantField( name, "methods", new Method[0].getClass() );
      fieldIndex = classWriter.addField( (short) (ACC_PUBLIC | ACC_STATIC), "methods", METHODS );

      addDefaultConstructor();

      addInstanceMethods();

      bytes = classWriter.getBytes();
    }
    catch (IOException io)
    {
      // A failure while writing the class is reported as the class itself not being found.
      throw new ClassNotFoundException( name );
    }
  }


  /**
   * add default delegate constructor
   */
  private
  void addDefaultConstructor() throws IOException
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( stream );

    // The constructor body is aload_0, invokespecial Proxy.<init>()V, return, which needs one
    // stack slot and one local slot for this.
    dos.writeByte( ALOAD_0 );
    dos.writeByte( INVOKESPECIAL );
    dos.writeShort( classWriter.addConstantMethod( ((proxyClass == null) ? (proxyClass = classForName("electric.util.proxy.proxy1.Proxy")) : proxyClass).getName(), "<init>", NO_CLASSES, Void.TYPE  ) );

    dos.writeByte( RETURN );

    dos.flush();

    classWriter.addMethod( ACC_PUBLIC, "<init>", NO_CLASSES, Void.TYPE, NO_CLASSES, stream.toByteArray(), (short)1, (short)1 );
  }


  /**
   * add bound instance methods
   */
  private
  void addInstanceMethods() throws IOException
  {
    // The array is kept in a field so that resolved can later publish it; position i is the index
    // compiled into the method generated from methods[i].
    methods = getInstanceMethods();

    for (int i=0; i<methods.length; i++)
    {
      addMethod( methods[ i ], i );
    }
  }


  /**
   * add method
   */
  private
  void addMethod( Method method, int index ) throws IOException
  {
    Class[] parameters = method.getParameterTypes();

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( stream );

    // Counts local slots: slot 0 is this, and long and double take two slots each. For parameters
    // (int, long, String) the count is 1+1+2+1 = 5, so slot 5, just past the last argument, holds
    // the argument array.
    int variables = 1;
    for (int p=0; p<parameters.length; p++)
    {
      Class param = parameters[ p ];
      if ((param != Long.TYPE) && (param != Double.TYPE))
        variables += 1;
      else
        variables += 2;
    }

    // Pushes the parameter count, allocates an Object array of that length and stores it in the
    // slot computed above.
    dos.writeByte( BIPUSH );
    dos.writeByte( parameters.length );
    dos.writeByte( ANEWARRAY );
    dos.writeShort( objectIndex );
    dos.writeByte( ASTORE );
    dos.writeByte( variables );
    // param is the local slot of the current argument, starting at 1 because slot 0 is this.
    int param = 1;
    for (int p=0; p<parameters.length; p++)
    {
      Class type = parameters[ p ];

      // Each argument is stored as: load the array, push index p, push the value (boxed if
      // primitive), then AASTORE.
      dos.writeByte( ALOAD );
      dos.writeByte( variables );
      dos.writeByte( BIPUSH );
      dos.writeByte( (byte) p );

      int localIndex = 1;
      if (type.isPrimitive())
      {
        // A primitive is boxed with NEW wrapper, DUP, a load of the primitive and invokespecial on
        // the wrapper constructor taking that primitive; boolean, byte, char, short and int all
        // use ILOAD because the JVM holds them as ints.
        dos.writeByte( NEW );
        Class wrapperType = Wrappers.getWrapperClass( type );
        dos.writeShort( classWriter.addConstantClass( wrapperType.getName() ) );
        dos.writeByte( DUP );

        if ((type == Boolean.TYPE) || (type == Byte.TYPE) || (type == Character.TYPE) || (type == Short.TYPE) || (type == Integer.TYPE))
          dos.writeByte( ILOAD );
        else if (type == Long.TYPE)
        {
          dos.writeByte( LLOAD );
          // localIndex is the number of slots this argument occupies, used below to advance param.
          localIndex = 2;
        }
        else if (type == Float.TYPE)
          dos.writeByte( FLOAD );
        else if (type == Double.TYPE)
        {
          dos.writeByte( DLOAD );
          localIndex = 2;
        }

        dos.writeByte( (byte) param );
        dos.writeByte( INVOKESPECIAL );
        dos.writeShort( getConstructor( type, wrapperType ) );
      }
      else
      {
        dos.writeByte( ALOAD );
        dos.writeByte( (byte) param );
      }

      dos.writeByte( AASTORE );
      param += localIndex;
    }

    // Pushes this, the static methods array, this method's index and the argument array, then
    // calls a helper on the Proxy superclass with signature (Method[], int, Object[]).
    dos.writeByte( ALOAD_0 );
    dos.writeByte( GETSTATIC );
    dos.writeShort( methodsIndex );
    dos.writeByte( BIPUSH );
    dos.writeByte( index );
    dos.writeByte( ALOAD );
    dos.writeByte( variables );

    // The return type picks the helper and the return opcode; any reference type uses the Object
    // helper followed by CHECKCAST, which is skipped when the declared type is already Object.
    Class returnType = method.getReturnType();

    dos.writeByte( INVOKESPECIAL );
    if (returnType == Void.TYPE)
    {
      dos.writeShort( getInvoke( Void.TYPE ) );
      dos.writeByte( RETURN );
    }
    else if (returnType == Boolean.TYPE)
    {
      dos.writeShort( getInvoke( Boolean.TYPE ) );
      dos.writeByte( IRETURN );
    }
    else if (returnType == Byte.TYPE)
    {
      dos.writeShort( getInvoke( Byte.TYPE ) );
      dos.writeByte( IRETURN );
    }
    else if (returnType == Character.TYPE)
    {
      dos.writeShort( getInvoke( Character.TYPE ) );
      dos.writeByte( IRETURN );
    }
    else if (returnType == Short.TYPE)
    {
      dos.writeShort( getInvoke( Short.TYPE ) );
      dos.writeByte( IRETURN );
    }
    else if (returnType == Integer.TYPE)
    {
      dos.writeShort( getInvoke( Integer.TYPE ) );
      dos.writeByte( IRETURN );
    }
    else if (returnType == Long.TYPE)
    {
      dos.writeShort( getInvoke( Long.TYPE ) );
      dos.writeByte( LRETURN );
    }
    else if (returnType == Float.TYPE)
    {
      dos.writeShort( getInvoke( Float.TYPE ) );
      dos.writeByte( FRETURN );
    }
    else if (returnType == Double.TYPE)
    {
      dos.writeShort( getInvoke( Double.TYPE ) );
      dos.writeByte( DRETURN );
    }
    else
    {
      dos.writeShort( getInvoke( Object.class ) );
      if (returnType != Object.class)
      {
        dos.writeByte( CHECKCAST );
        dos.writeShort( classWriter.addConstantClass( returnType.getName() ) );
      }
      dos.writeByte( ARETURN );
    }

    dos.flush();

    // The maximum stack depth of 6 is reached while boxing a long or double: array, index, new
    // wrapper, its duplicate and the two-slot value. The locals are the parameters plus the
    // argument array slot.
    classWriter.addMethod( ACC_PUBLIC, method.getName(), parameters, method.getReturnType(), method.getExceptionTypes(), stream.toByteArray(), (short) 6, (short) (variables + 1) );
  }


  /**
   * get invoke method reference index
   */
  private
  short getInvoke( Class type ) throws IOException
  {
    // Results are cached by return type so each helper adds only one constant pool entry.
    Short invoke = (Short) invokes.get( type );
    if (invoke != null)
      return invoke.shortValue();

    // The helper name is "invoke" plus the capitalised tail of the type name, and its descriptor
    // always returns that same type.
    String returnType = Strings.tail( type.getName(), '.' );
    String methodName = "invoke" + Character.toUpperCase( returnType.charAt( 0 ) ) + returnType.substring( 1 );
    short index = classWriter.addConstantMethod( ((proxyClass == null) ? (proxyClass = classForName("electric.util.proxy.proxy1.Proxy")) : proxyClass).getName(), methodName, new Class[] { METHODS, Integer.TYPE, OBJECTS }, type );
    invokes.put( type, new Short( index ) );
    return index;
  }

  /**
   * get wrapper constructor reference index
   */
  private
  short getConstructor( Class type, Class wrapperType ) throws IOException
  {
    // Cached by primitive type; the entry refers to the wrapper constructor taking that primitive
    // and returning void.
    Short ctor = (Short) ctors.get( type );
    if (ctor != null)
      return ctor.shortValue();

    short index = classWriter.addConstantMethod( wrapperType.getName(), "<init>", new Class[] { type }, Void.TYPE );
    ctors.put( type, new Short( index ) );
    return index;
  }



  /**
   * get all bound instance methods directly and indirectly implemented
   */
  private
  Method[] getInstanceMethods()
  {
    // Methods keep the order in which they are first seen across the interfaces, and one that
    // Reflect.matches an already collected method is skipped, so a shared signature is generated
    // once.
    Vector methods = new Vector();
    for (int i=0; i<interfaces.length; i++)
    {
      Method[] list = interfaces[ i ].getMethods();
      for (int j=0; j<list.length; j++)
      {
        Method method = list[ j ];
        if ((!Modifier.isStatic( method.getModifiers() )) && (!contains( methods, method )))
          methods.addElement( method );
      }
    }

    Method[] list = new Method[ methods.size() ];
    methods.copyInto( list );
    return list;
  }


  /**
   * determine if matching method exists in methods
   */
  private
  boolean contains( Vector methods, Method method )
  {
    for (Enumeration e=methods.elements(); e.hasMoreElements();)
    {
      Method test = (Method) e.nextElement();
      if (Reflect.matches( test, method ))
        return true;
    }
    return false;
  }


  /**
   * given a set interfaces return the proxy name for them
   */
  static
  public
  String getName( Class[] names )
  {
    // For the single interface java.io.Serializable this yields
    // electric.util.proxy.DynProxy__java_io_Serializable.
    StringBuffer buffer = new StringBuffer();
    buffer.append( PREFIX );

    for (int i=0; i<names.length; i++)
    {
      buffer.append( "__" + names[ i ].getName().replace('.','_') );
    }

    return buffer.toString();
  }


  /**
   * given a proxy class name return the interfaces
   */
  static
  public
  Class[] getInterfaces( String name ) throws ClassNotFoundException
  {
    // After the prefix is stripped the remainder starts with the "__" separator, which is why
    // scanning begins at index 2; every segment has underscores turned back into dots before
    // loading.
    name = name.substring( PREFIX.length() );

    Class[] interfaces = new Class[0];

    int i = 2;
    while (i != -1)
    {
      int index = name.indexOf( "__", i );
      if (index == -1)
      {
        // The final segment, with no further separator, is loaded and the whole array is returned.
        return (Class[]) ArrayUtil.addElement( interfaces, ClassLoaders.loadClass( name.substring( i ).replace('_','.') ) );
      }
      else
      {
        interfaces = (Class[]) ArrayUtil.addElement( interfaces, ClassLoaders.loadClass( name.substring( i, index ).replace('_','.') ) );
        i = index + 2;
      }
    }

    return interfaces;
  }


  /**
   * returns the class name
   */
  public
  String getName()
  {
    return name;
  }

  /**
   * return class byte code
   */
  public
  byte[] getBytes()
  {
    return bytes;
  }


  /**
   * store the bound methods in the static methods field of class 'type'
   */
  void resolved()
  {
    // A null methods array means the field was already set, so repeated calls do nothing; on
    // success the builder state is released, and on failure it is kept so a later call can retry.
    if (methods != null)
    {
      try
      {
        type.getField("methods").set( type, methods );
        methods = null;
        classWriter = null;
        invokes = null;
        ctors = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /** misc reference cache */
  static Class proxyClass;

  /**
   * load a class by name, rethrowing a missing class as NoClassDefFoundError
   */
  static Class classForName(String name) {
    // A missing class is turned into an unchecked error so that callers can use this inside
    // expressions without a throws clause.
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cx) {
      throw new NoClassDefFoundError(cx.getMessage());
    }
  }

}
