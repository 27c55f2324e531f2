/*
 * Maps a reflected Method to its JavaMethod description and caches each answer per Method, misses
 * included. A method that belongs to an interface is first resolved through JavaInterface.
 * Otherwise the declaring class's bytecode is read from its .class resource and parsed by
 * ClassReader. The resulting JavaMethod list is cached per class and searched with
 * JavaMethod.matches. getMethod is static synchronized, so only one lookup runs at a time.
 */
package electric.util.reflect;

import electric.util.codegen.ClassReader;
import electric.util.io.Streams;
import electric.util.javaparser.JavaInterface;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * finds JavaMethod instances corresponding to java.lang.reflect.Method instance
 * by loading the associated ClassReader instance and extracting from it the
 * JavaMethod instance.
 */
public final class MethodFinder
{  
   /**
    * Sentinel stored for a method without a match, so a repeated miss returns null without another
    * lookup.
    */
   private static final JavaMethod NO_METHOD = new JavaMethod();
   private static final JavaMethod[] NO_METHODS = new JavaMethod[0];
   private static final Hashtable classToJavaMethods = new Hashtable();
   private static final Hashtable methodToJavaMethod = new Hashtable();
   
   public static synchronized JavaMethod getMethod( Method method )
   {
      JavaMethod javaMethod = (JavaMethod)methodToJavaMethod.get( method );
      if( javaMethod != null )
         return (javaMethod == NO_METHOD)? null : javaMethod;
      
      Class declaringClass = method.getDeclaringClass();
      // A method of a class is traced to the interface method it implements, when some interface
      // of the class declares the same name and parameters.
      Method interfaceMethod = declaringClass.isInterface()? method : Reflect.getInterfaceMethod( method );
      if( interfaceMethod != null ) // if this method is declared by an interface
      {
         JavaInterface intf = JavaInterface.getInterface( interfaceMethod.getDeclaringClass() );
         if( intf != null )
            javaMethod = intf.getMethod( interfaceMethod );
      }
            
      if( javaMethod == null )
      {
         JavaMethod[] javaMethods = (JavaMethod[])classToJavaMethods.get( declaringClass );
         if( javaMethods == null )
         {
            try
            {
               // The resource path is the class name with dots turned into slashes, e.g. a.b.C
               // becomes /a/b/C.class. Any exception while reading or parsing leaves the class
               // with an empty method list, which is cached like a real one.
               InputStream reader = declaringClass.getResourceAsStream( "/"+declaringClass.getName().replace( '.', '/' ) + ".class" );
               byte[] bytes = Streams.readFully( reader ); 
               reader.close();
            
               javaMethods = new ClassReader( bytes ).methods;
            }
            catch( Exception e )
            {
               javaMethods = NO_METHODS;
            }
         }
      
         classToJavaMethods.put( declaringClass, javaMethods );
         for( int i=0; i<javaMethods.length; i++ )
         {
            if( javaMethods[i].matches( method ) )
            {
               javaMethod = javaMethods[i];
               break;
            }
         }
      }

      if( javaMethod == null )
      {
         methodToJavaMethod.put( method, NO_METHOD );
         return null;
      }

      methodToJavaMethod.put( method, javaMethod );
      return javaMethod;
   }
}
