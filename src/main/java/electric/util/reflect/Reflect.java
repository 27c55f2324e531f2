/*
 * Static reflection helpers used by the lookup and invocation classes. They convert strings to
 * typed values, match actual argument classes against formal parameter types, choose the most
 * specific candidate, and walk class and interface hierarchies. Exact matching is based on
 * assignability. Loose matching also accepts boxing between primitives and their wrappers. A null
 * actual class stands for a null argument and fits any reference type. The hierarchy helpers
 * gather interfaces, interface methods and fields by recursing through superclasses and
 * superinterfaces.
 */
package electric.util.reflect;

import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public final class Reflect
{
   /**
    * The parameter types of a constructor that takes a single String.
    */
   private final static Class[] STRING_ARG = new Class[]{ String.class };
   
   /**
    * Arrays are written in source form by recursing on the component type, e.g. String[][] gives
    * java.lang.String[][] rather than the descriptor form that Class.getName returns.
    */
   public static String asString( Class c )
   {
      StringBuffer buffer = new StringBuffer();
      if( c.isArray() )
      {
         buffer.append( asString(c.getComponentType()) );
         buffer.append( "[]" );
         return buffer.toString();
      }
      else
         return c.getName();
   }
   
   public static Object valueOf( String string, Class type ) throws IOException 
   {
      try 
      {
         // Primitive types are parsed through their wrapper's valueOf, so the result is a wrapper
         // object. Wrapper classes themselves, such as Integer, fall through to the String
         // constructor below.
         if( type == int.class )
         {
            return Integer.valueOf( string );
         }
         if( type == String.class )
         {
            return string;
         }
         else if( type == float.class )
         {
            return Float.valueOf( string );
         }
         else if( type == double.class )
         {
            return Double.valueOf( string );
         }
         else if( type == byte.class )
         {
            return Byte.valueOf( string );
         }
         else if( type == short.class )
         {
            return Short.valueOf( string );
         }
         else if( type == boolean.class )
         {
            return Boolean.valueOf( string );
         }
         else if( type == long.class )
         {
            return Long.valueOf( string );
         }
         else if( type == char.class )
         {
            // Only the first character is used. An empty string throws, which surfaces as an
            // IOException.
            return new Character( string.charAt(0) );
         }
         else
         if( type == Object.class )
         {
            // An Object parameter takes the string unchanged, just like a String parameter.
            return string;
         }

         // any other type is built through its String constructor
         return type.getConstructor( STRING_ARG ).newInstance( new Object[]{ string } );
      }
      catch( InvocationTargetException e )
      {
         // A failure inside the constructor is reported by its cause. Other failures, such as a
         // parse error or a missing String constructor, are reported by the exception itself. Both
         // become the message of an IOException.
         throw new IOException( e.getTargetException().toString() );
      }
      catch( Exception e )
      {
         throw new IOException( e.toString() );
      } 
   }

   public static Object invoke( Object target, String methodName, String[] args ) throws Throwable
   {
      // A Class target selects methods of that class itself, so static methods can be called by
      // passing the class object. The method is found by name and argument count only.
      Method method = MethodLookup.getMethod( target instanceof Class? (Class)target: target.getClass(), methodName, args.length );
      Object[] valueArgs = new Object[ args.length ];
      for( int i=0; i<valueArgs.length; i++ )
      {
         valueArgs[i] = valueOf( args[i], method.getParameterTypes()[i] ); 
      }      

      try
      {
         return method.invoke( target, valueArgs );
      }
      catch( InvocationTargetException e )
      {
         throw e.getTargetException();
      }
   }
   
   /**
    * True for the same name and identical parameter types in order; declaring class, return type
    * and exceptions are ignored.
    */
   public static boolean matches( Method method, Method otherMethod )
   {
      if( !method.getName().equals( otherMethod.getName() ) )
         return false;
         
      Class[] classes = method.getParameterTypes();
      Class[] otherClasses = otherMethod.getParameterTypes();
      
      if( classes.length != otherClasses.length )
         return false;
         
      for( int i=0; i<classes.length; i++ )
      {
         if( classes[i] != otherClasses[i] )
            return false;
      }
      
      return true;
   }
   
   /**
    * Do the actual classes match the formal classes, exactly if strict, otherwise loosely
    */
   public static boolean matches( Class[] formalClasses, Class[] actualClasses, boolean strict )
   {
      // Arrays of different length never match, whichever mode is used.
      if( actualClasses.length != formalClasses.length )
         return false;
      
      if( strict )
      {
         for( int i=0; i<actualClasses.length; i++ )
         {
            if( matchesExactly( formalClasses[i], actualClasses[i] ) == false )
                return false;
         }
         
         return true;
      }
      else
      {            
         for( int i=0; i<actualClasses.length; i++ )
         {
            if( matchesLoosely( formalClasses[i], actualClasses[i] ) == false )
               return false;
         }
      
         return true;      
      }
   }
   
   /**
    * Is the actual class is subclass of formal class or if actual in null, is the formal class a reference type
    */
   public static boolean matchesExactly( Class formalClass, Class actualClass )
   {
      return actualClass == null ? !formalClass.isPrimitive() : formalClass.isAssignableFrom( actualClass );
   }

   /**
    * Does the actual class match an object of the formal class, or if actual is null, is the formal class a reference type.
    */
   public static boolean matchesLoosely( Class formalClass, Class actualClass )
   {      
      if( actualClass == null )
         return !formalClass.isPrimitive();
      
      if( formalClass.isAssignableFrom( actualClass ) )
         return true;
      
      // Boxing in both directions. A primitive formal accepts a reference actual that is the class
      // Wrappers.getWrapperClass gives for it, or a supertype of that class. A reference formal
      // accepts a primitive actual when it is assignable from that primitive's wrapper. Two
      // different primitives never match loosely.
      if( formalClass.isPrimitive() && !actualClass.isPrimitive() && actualClass.isAssignableFrom( Wrappers.getWrapperClass(formalClass) ) )
         return true;
         
      if( actualClass.isPrimitive() && !formalClass.isPrimitive() && formalClass.isAssignableFrom( Wrappers.getWrapperClass(actualClass) ) )
         return true;

      return false;
   }
   
   /**
    * True when every class is assignable to the class at the same position in otherClasses, e.g.
    * (String, Integer) dominates (Object, Number). Only classes.length positions are checked, so
    * callers pass arrays of equal length.
    */
   public static boolean dominates( Class[] classes, Class[] otherClasses )
   {
      for( int i=0; i<classes.length; i++ )
      {
         if( otherClasses[i].isAssignableFrom( classes[i] ) == false ) 
            return false;
      }
      
      return true;
   }

   // looks for method that dominates others
   static Method getDominant( String name, Method[] methods, boolean[] matchFlags ) throws MethodAmbiguityException
   {
      // matchFlags is parallel to methods and marks the candidates. The first candidate whose
      // parameter types dominate those of every other candidate is returned. Identical signatures
      // dominate each other, so array order decides between them.
      for( int i=0; i<methods.length; i++ )
      {
         if( matchFlags[i] )
         { 
            boolean found = true;
            for( int j=0; j<methods.length; j++ )
            {
               if( i != j && matchFlags[j] )
               {
                  if( dominates( methods[i].getParameterTypes(), methods[j].getParameterTypes() ) == false )
                  {
                     found = false;
                     break;
                  }
               }
            }
               
            if( found )
               return methods[i];
         }
      }
      
      throw new MethodAmbiguityException( "more than one match for " + name );
   }
   
   /**
    * A null element yields a null class, which the matching methods treat as fitting any reference
    * parameter.
    */
   public static Class[] getClasses( Object[] objects )
   {
      Class[] classes = new Class[ objects.length ];
      for( int i=0; i<objects.length; i++ )
         classes[i] = (objects[i]==null? null: objects[i].getClass());
         
      return classes;
   }
   
   /**
    * Returns an array of the interfaces implemented by the specified class.
    */
   public static Class[] getInterfaces( Class c )
   {
      // Order: the class itself if it is an interface, then interfaces from the superclass chain
      // starting at the topmost superclass below Object, then the class's own interfaces, each
      // followed by its superinterfaces. An interface reachable by two paths appears twice.
      Vector vector = new Vector();
      if( c.isInterface() )
         vector.addElement( c );
      addInterfaces( vector, c );
      
      Class[] interfaces = new Class[ vector.size() ];
      vector.copyInto( interfaces );
      
      return interfaces;
   }
   
   /**
    * Get the elements in types that are a subtype of any of the given classes
    */
   public static Class[] filter( Class[] types, Class[] exclusions )
   {
      // Input order is kept, and each type is added at most once, at the first exclusion it is a
      // subtype of.
      Vector vector = new Vector();
      for( int i=0; i<types.length; i++ )
      {
         for( int j=0; j<exclusions.length; j++ )
         {
            if( exclusions[j].isAssignableFrom( types[i] ) )
            {
               vector.addElement( types[i] );
               break;
            }
         }
      }
      
      Class[] filtered = new Class[ vector.size() ];
      vector.copyInto( filtered );
      
      return filtered;
   }
   
   /**
    * Is the method implemented by any of the set of classes.
    */
   public static boolean isImplementedBy( Method method, Class[] test )
   {
      String name = method.getName();
      Class[] params = method.getParameterTypes();

      for( int i=0; i<test.length; i++ )
      {
         try
         {
            // getMethod finds public methods, inherited ones included. Any failure, such as
            // NoSuchMethodException, counts as not implemented by that class.
            test[i].getMethod( name, params );
            return true;
         }
         catch( Exception e )
         {}
      }
      
      return false;
   }
   
   /**
    * Get the subset of methods that are implemented by the specified set of classes
    */
   public static Method[] getMethodsImplementedBy( Method[] methods, Class[] c )
   {
      Vector vector = new Vector();
      for( int i=0; i<methods.length; i++ )
      {
         if( isImplementedBy( methods[i], c ) )
            vector.addElement( methods[i] );
      }
      
      Method[] implemented = new Method[ vector.size() ];
      vector.copyInto( implemented );
      
      return implemented;
   }
   
   /**
    * Get the subset of methods that are not implemented by the specified set of classes
    */
   public static Method[] getMethodsNotImplementedBy( Method[] methods, Class[] c )
   {
      Vector vector = new Vector();
      for( int i=0; i<methods.length; i++ )
      {
         if( !isImplementedBy( methods[i], c ) )
            vector.addElement( methods[i] );
      }
      
      Method[] implemented = new Method[ vector.size() ];
      vector.copyInto( implemented );
      
      return implemented;
   }
   
   /**
    * Get all methods in this interface and parent interfaces.
    */
   public static Method[] getInterfaceMethods( Class c )
   {
      if( !c.isInterface() )
         throw new IllegalArgumentException( "argument must be an interface - " + c.getName() );
      
      // Methods declared by this interface come first. Parent methods follow in getInterfaces
      // order, with each parent's list built recursively in the same way.
      Method[] methods = c.getDeclaredMethods();
      
      Class[] interfaces = c.getInterfaces();
      Method[] allMethods = new Method[ methods.length ];
      
      // copy over methods of our own
      System.arraycopy( methods, 0, allMethods, 0, methods.length );
      
      // merge in parent interface interfaces 
      for( int i=0; i<interfaces.length; i++ )
      {
         Method[] parentMethods = getInterfaceMethods( interfaces[i] );
         
         // add those from parent interfaces that aren't overridden locally
         methodLoop:         
         for( int j=0; j<parentMethods.length; j++ )
         {
            String name = parentMethods[j].getName();
            Class[] classes = parentMethods[j].getParameterTypes();
            for( int k=0; k<methods.length; k++ )
            {
               // A parent method is dropped when this interface redeclares it with the same name
               // and parameter types that are each assignable to the parent's. Methods from two
               // different parents are not compared with each other, so such a method can appear
               // more than once.
               if( name.equals( methods[k].getName() ) && 
                   matches( classes, methods[k].getParameterTypes(), true ) )
               {
                  continue methodLoop;
               }
            }
            
            allMethods = (Method[])ArrayUtil.addElement( allMethods, parentMethods[j] );
         }
      }
      
      return allMethods;
   }
   
   public static Method getInterfaceMethod( Method method )
   {
      String name = method.getName();
      Class[] classes = method.getParameterTypes();
      
      // Interfaces are tried in getInterfaces order. The first that has a public method with the
      // same name and parameter types wins, and null is returned when none does.
      Class[] interfaces = getInterfaces( method.getDeclaringClass() );
      for( int i=0; i<interfaces.length; i++ )
      {
         try
         {
            return interfaces[i].getMethod( name, classes );
         }
         catch( Exception e )
         {}
      }
      
      return null;
   }


   private static void addInterfaces( Vector vector, Class c )
   {
      // Recursion stops at Object and at interfaces, whose superclass is null.
      if( c.getSuperclass() != null &&
          !c.getSuperclass().equals( Object.class ) )
      {
         addInterfaces( vector, c.getSuperclass() );
      }
         
      Class[] interfaces = c.getInterfaces();
      for( int i=0; i<interfaces.length; i++ )
      {
         vector.addElement( interfaces[i] );
         addInterfaces( vector, interfaces[i] );
      }
   }

   
   public static Field getDeclaredField( Class c, String name ) throws NoSuchFieldException
   {
      try
      {
         return c.getDeclaredField( name );
      }
      catch( NoSuchFieldException e )
      {
         // Walks up the superclass chain. If no class declares the field, the exception from the
         // last class reached propagates.
         if( c.getSuperclass() != null )
            return getDeclaredField( c.getSuperclass(), name );
         
         throw e;
      }
   }
   
   
   
   public static boolean isAssignableFrom( String className, Class candidate ) 
   {
      try 
      {
    	  // The class is loaded through the servlet class loader from ClassLoaders. A missing
    	  // class becomes an unchecked RuntimeException naming it.
    	  Class c = ClassLoaders.loadClass( className, ClassLoaders.getServletClassLoader() );
		  return c.isAssignableFrom( candidate );
	  }
	  catch ( ClassNotFoundException e ) 
      {
		  throw new RuntimeException("unable to find class "+className );
	  }
   }
     
   
}
