/*
 * Calls methods reflectively and wraps each result in a Value together with the method's declared
 * return type. An exception thrown inside the called method is unwrapped and rethrown as itself
 * rather than as InvocationTargetException. The string overload first converts each text argument
 * to its parameter type. Every path ends in the same invoke-and-wrap step that execute performs.
 */
package electric.util.reflect;

import electric.util.Value;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This extension of the java Reflect classes allows automatic string to value
 * conversion on invokations.
 */
public final class Invocation
{
   static public Value invoke( Object target, Method method, Object[] args ) throws Throwable
   {
      try
      {
         return new Value( method.invoke( target, args ), method.getReturnType() );
      }
      catch( InvocationTargetException e )
      {
         throw e.getTargetException();
      }
      catch( IllegalArgumentException e )
      {
         // When the arguments don't fit the given Method, for example one declared on a class
         // other than the target's, a method with the same name and parameter types is looked up
         // again on the target's own class. It is then called through execute, so there is no
         // further retry.
         return execute( target, MethodLookup.getMethod( target.getClass(), method.getName(), method.getParameterTypes() ), args );
      }  
   }
   
   static public Value invoke( Object target, String methodName, Object[] args, Class[] types ) throws Throwable
   {
      Method method = MethodLookup.getMethod( target.getClass(), methodName, types );
      return execute( target, method, args );
   }   
   
   /**
    * Get the method from the target and execute it with the String[] arguments.
    */
   static public Value invoke( Object target, String methodName, String[] args ) throws Throwable
   {
      // The method is chosen by name and argument count only. Its parameter types then drive the
      // conversion of each string, e.g. "42" becomes an Integer for an int parameter.
      Method method = MethodLookup.getMethod( target.getClass(), methodName, args.length );
      Class[] classes = method.getParameterTypes();
      
      Object[] valueArgs = new Object[ args.length ];
      for( int i=0; i<valueArgs.length; i++ )
      {
         valueArgs[i] = Reflect.valueOf( args[i], classes[i] ); 
      }      
      
      return execute( target, method, valueArgs );
   }
   
   /**
    * Unlike the first invoke, a mismatch between arguments and parameters is not retried here; the
    * IllegalArgumentException reaches the caller.
    */
   static public Value execute( Object target, Method method, Object[] args ) throws Throwable
   {
      try
      {
         return new Value( method.invoke( target, args ), method.getReturnType() );
      }
      catch( InvocationTargetException e )
      {
         throw e.getTargetException();
      }
   }
}
