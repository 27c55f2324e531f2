/*
 * Picks one IOperation from a candidate array for a call, matching either by argument classes or
 * by argument count. Class-based lookup only considers operations whose async flag equals the
 * call's. It tries exact assignability first and falls back to loose matching with boxing. When
 * several operations match, the one whose argument classes are each assignable to those of every
 * other match wins; otherwise a MethodAmbiguityException is raised. Count-based lookup accepts
 * only a single match. Failures carry a readable signature built by getSignature.
 */
package electric.util.reflect;

import electric.util.ArrayUtil;
import electric.util.async.Async;

/**
 * Finds operations using reflection
 */
public final class OperationLookup
{
   /**
    * Gets the method corresponding to names and classes.
    */
   public static IOperation getOperation( IOperation[] operations, String methodName, Class[] classes ) throws NoSuchMethodException
   {
      // A call whose classes form an async signature, as judged by Async.isAsyncSignature, is
      // matched only against async operations, with its trailing class removed.
      boolean async = Async.isAsyncSignature( classes );
      if( async )
         classes = (Class[])ArrayUtil.removeElementAt(classes, classes.length - 1 );
      
      try
      {
         // This overload matches each operation's full argument classes; the four-argument
         // overload matches in-argument classes instead.
         return getOperation( operations, methodName, classes, async, true, false );
      }
      catch( MethodAmbiguityException e )
      {
         // An ambiguity under exact matching is final. Only a plain miss moves on to the loose
         // attempt, since loose matching accepts every exact match and can only add candidates.
         throw e;
      }
      catch( NoSuchMethodException e )
      {          
         return getOperation( operations, methodName, classes, async, false, false );
      }
   }
   
   /**
    * The caller states the async flag directly, no trailing class is stripped, and matching uses
    * in-argument classes.
    */
   public static IOperation getOperation( IOperation[] operations, String methodName, Class[] classes, boolean async ) throws NoSuchMethodException
   {
      try
      {
         return getOperation( operations, methodName, classes, async, true, true );
      }
      catch( MethodAmbiguityException e )
      {
         throw e;
      }
      catch( NoSuchMethodException e )
      {          
         return getOperation( operations, methodName, classes, async, false, true );
      }
   }
   
   private static IOperation getOperation( IOperation[] operations, String methodName, Class[] classes, boolean async, boolean exact, boolean inArgs ) throws NoSuchMethodException
   {
      // matchIndex keeps the last match and is used only when exactly one operation matched.
      // matchFlags marks every match for the dominance pass.
      int  matchIndex = -1;
      int  matches = 0;
      boolean[] matchFlags = new boolean[operations.length];
      
      try
      {
         for( int i=0; i<operations.length; i++ )
         {      
            if( operations[i].isAsync() == async && 
                Reflect.matches( getArgClasses( operations[i], inArgs ), classes, exact ) )
            {
               matchIndex = i;
               matches++;
               matchFlags[i] = true;
            }
         }
         
         if( matches == 1 )
            return operations[ matchIndex ];
         
         if( matches == 0 )
            throw newNoSuchMethodException( methodName, classes );
            
         // e.g. for actual class String, candidates taking (Object) and (String) both match, and
         // (String) dominates because Object is assignable from String. For actual (String,
         // String), candidates (String, Object) and (Object, String) dominate neither way, so the
         // call is ambiguous. Two candidates with identical classes dominate each other, so the
         // first in array order wins.
         for( int i=0; i<operations.length; i++ )
         {
            if( matchFlags[i] )
            {
               boolean found = true;
               for( int j=0; j<operations.length; j++ )
               {
                  if( i != j && matchFlags[j] )
                  {
                     if( Reflect.dominates( getArgClasses( operations[i], inArgs ), getArgClasses( operations[j], inArgs ) ) == false )
                     {
                        found = false;
                        break;
                     }
                  }
               }
               
               if( found )
                  return operations[i];
            }
         }
         
         throw newMethodAmbiguityException( methodName, classes );
      }
      catch( ClassNotFoundException e )
      {
         // Loading an operation's argument classes can fail. The failure becomes a
         // NoSuchMethodException carrying the loader's message, which in the public callers also
         // triggers the loose retry.
         throw newNoSuchMethodException( methodName, classes, e );
      }
   }
   
   private static Class[] getArgClasses( IOperation operation, boolean useInArgs ) throws ClassNotFoundException
   {
      return useInArgs ? operation.getInArgClasses(): operation.getArgClasses();
   }

   /**
    * Counts in-arguments only and ignores classes and the async flag. Two operations with the same
    * in-argument count always give an ambiguity here.
    */
   public static IOperation getOperation( IOperation[] operations, String methodName, int inArgsCount ) throws NoSuchMethodException
   {
      int index = -1;
      int matches = 0;
      for( int i=0; i<operations.length; i++ )
      {
         if( operations[i].getInArgCount() == inArgsCount )
         {
            index = i;
            matches++;
         }
      }
      
      if( matches == 1 )
         return operations[ index ];
      
      if( matches == 0 )
         throw newNoSuchMethodException( methodName, inArgsCount );
                     
      throw newMethodAmbiguityException( methodName, inArgsCount );
   }

   /**
    * Same as the count lookup above, but only operations whose async flag equals the given one are
    * counted.
    */
   public static IOperation getOperation( IOperation[] operations, String methodName, int inArgsCount, boolean async ) throws NoSuchMethodException
   {
      int index = -1;
      int matches = 0;
      for( int i=0; i<operations.length; i++ )
      {
         if( operations[i].isAsync() == async &&
             operations[i].getInArgCount() == inArgsCount )
         {
            matches++;
            index = i;
         }
      }
      
      if( matches == 1 )
         return operations[ index ];
      
      if( matches == 0 )
         throw newNoSuchMethodException( methodName, inArgsCount );
      
      throw newMethodAmbiguityException( methodName, inArgsCount );
   }

   
   private static NoSuchMethodException newNoSuchMethodException( String methodName, int inArgsCount )
   {
      return new NoSuchMethodException( "could not find operation corresponding to " + getSignature( methodName, inArgsCount ) + ". log MAPPING events to check that client-side map files are being read." );
   }
      
   private static NoSuchMethodException newNoSuchMethodException( String methodName, Class[] classes )
   {
      return new NoSuchMethodException( "could not find operation corresponding to " + getSignature( methodName, classes ) +  ". log MAPPING events to check that client-side map files are being read." );
   }
   
   private static NoSuchMethodException newNoSuchMethodException( String methodName, Class[] classes, Exception e )
   {
      return new NoSuchMethodException( "could not find operation corresponding to " + getSignature( methodName, classes ) + ": " + e );
   }
      
   private static MethodAmbiguityException newMethodAmbiguityException( String methodName, Class[] classes )
   {
      return new MethodAmbiguityException( "found more than one operation corresponding to " + getSignature( methodName, classes ) );
   }
   
   private static MethodAmbiguityException newMethodAmbiguityException( String methodName, int inArgsCount )
   {
      return new MethodAmbiguityException( "found more than one operation corresponding to " + getSignature( methodName, inArgsCount ) );
   }
   
   /**
    * e.g. add with classes {int, null} gives add(int,<unknown>); a null entry stands for an
    * argument whose class is unknown.
    */
   public static String getSignature( String methodName, Class[] classes )
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append( methodName ).append( '(' );
      for( int i=0; i<classes.length; i++ )
      {
         if( i > 0 )
            buffer.append( ',' );
         if( classes[i] == null )
            buffer.append( "<unknown>" );
         else
            buffer.append( classes[i].getName() );
      }
      
      buffer.append( ')' );
      return buffer.toString();
   }   
   
   /**
    * e.g. add with a count of 2 gives add(2 args).
    */
   public static String getSignature( String methodName, int inArgsCount )
   {
      return methodName + "(" + inArgsCount + " args)";
   }
   
}
