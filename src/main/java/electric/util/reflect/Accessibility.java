package electric.util.reflect;

import electric.util.classloader.ClassLoaders;

import java.lang.reflect.Method;

/**
 * Gives reflective access to AccessibleObject.setAccessible, which is used to
 * make non-public class members accessible. The method is only made available
 * if it can be found and reflective invocation is permitted.
 */
public final class Accessibility
{
   /**
    * Null until the static initializer finds the method and, under a security manager, shows that
    * reflective invocation is permitted.
    */
   private static Method setAccessible = null;

   static
   {
      initAccessibility();
   }

   private static void initAccessibility()
   {
      try
      {
         Class c = ClassLoaders.loadClass("java.lang.reflect.AccessibleObject");
         setAccessible = c.getMethod( "setAccessible", java.lang.reflect.Array.newInstance(c, 0).getClass(), boolean.class );
      }
      catch (Exception e)
      {}
      
      // under a security manager, check that reflective invocation is permitted
      SecurityManager securityManager = System.getSecurityManager();
      // A trial reflective call probes whether the security manager allows reflective invocation;
      // any failure disables setAccessible.
      if( setAccessible != null && securityManager != null )
      {
         try
         {
            Class c = ClassLoaders.loadClass( "java.util.Hashtable" );
            Object o = c.newInstance();
            c.getMethod( "size" ).invoke( o );
         }
         catch( Throwable e )
         {
            setAccessible = null;
         }
      }
   }

   /**
    * Are we allowed to make non-public members accessible
    */
   public static boolean canSetAccessible()
   {
      return (setAccessible != null);
   }

   /**
    * Sets the accessible flag of the given accessible objects
    *
    * @param target The array of accessible objects
    * @param flag   True to make the objects accessible, false
    *               otherwise
    */
   public static void setAccessible( Object target, boolean flag )
   {
      // Callers should check canSetAccessible first, because setAccessible is null when
      // unavailable.
      try
      {
         // The target is the single array argument and must be an AccessibleObject array; static
         // invocation passes null as the receiver.
         setAccessible.invoke( null, new Object[]{ target, new Boolean( flag ) } );
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
