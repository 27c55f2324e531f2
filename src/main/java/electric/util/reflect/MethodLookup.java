package electric.util.reflect;

import java.lang.reflect.Method;

/**
 * Finds a public method of a class by name and argument count or argument classes. Several
 * candidates are narrowed to the one that dominates the others (Reflect.getDominant).
 */
public final class MethodLookup
{
   /**
    * Gets the public method with this name and number of parameters.
    */
   public static Method getMethod( Class c, String name, int argCount ) throws NoSuchMethodException
   {
      Method[] methods = c.getMethods();
      boolean[] matchFlags = new boolean[ methods.length ];
      for( int i=0; i<methods.length; i++ )
         matchFlags[i] = methods[i].getName().equals( name ) && methods[i].getParameterTypes().length == argCount;

      // Signature for the error message, e.g. "add(2 args)".
      return select( c, name + "(" + argCount + " args)", methods, matchFlags );
   }

   /**
    * Gets the public method with this name whose parameters accept the given classes (a null
    * class stands for a null argument). Exact matches are tried before loose ones, which allow
    * boxing and unboxing.
    */
   public static Method getMethod( Class c, String name, Class[] types ) throws NoSuchMethodException
   {
      String signature = OperationLookup.getSignature( name, types );
      Method[] methods = c.getMethods();
      boolean[] matchFlags = new boolean[ methods.length ];
      try
      {
         for( int i=0; i<methods.length; i++ )
            matchFlags[i] = methods[i].getName().equals( name ) && Reflect.matches( methods[i].getParameterTypes(), types, true );

         return select( c, signature, methods, matchFlags );
      }
      catch( MethodAmbiguityException e )
      {
         throw e;
      }
      catch( NoSuchMethodException e )
      {
         // Reached only when nothing matches exactly; every flag is overwritten with the loose
         // test.
         for( int i=0; i<methods.length; i++ )
            matchFlags[i] = methods[i].getName().equals( name ) && Reflect.matches( methods[i].getParameterTypes(), types, false );

         return select( c, signature, methods, matchFlags );
      }
   }

   /**
    * Throws NoSuchMethodException on no match, returns a single match, and hands two or more to
    * getDominant.
    */
   private static Method select( Class c, String signature, Method[] methods, boolean[] matchFlags ) throws NoSuchMethodException
   {
      int matches = 0;
      int index = -1;
      for( int i=0; i<methods.length; i++ )
      {
         if( matchFlags[i] )
         {
            matches++;
            // Holds the last match, which is used only when it is the sole one.
            index = i;
         }
      }

      if( matches == 0 )
         throw new NoSuchMethodException( "could not find method " + signature + " in " + c.getName() );

      if( matches == 1 )
         return methods[ index ];

      // Can throw MethodAmbiguityException when no candidate dominates.
      return Reflect.getDominant( signature, methods, matchFlags );
   }
}
