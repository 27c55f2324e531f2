/*
 * Holds a method signature as plain strings: name, return type, parameter types and names,
 * declared exceptions and a comment. It is filled either directly from parsed data or from a
 * reflected Method. It can print itself and test whether a reflected Method has the same name and
 * parameter types. The fields are public, and the array getters return the held arrays themselves.
 */
package electric.util.reflect;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Represents an operation found in a java interface
 *
 */
public final class JavaMethod 
{
   public String      name;
   /**
    * Empty arrays by default, so toString and matches also work on an instance made with the
    * no-argument constructor.
    */
   public String[]    argTypes = new String[0];
   public String[]    argNames = new String[0];
   public String      returnType;
   public String[]    exceptions = new String[0];
   public JavaComment comment;
   
   public JavaMethod() 
   {
   }

   /**
    * Create a JavaMethod for some data
    */
   public JavaMethod( String name, String[] argTypes, String[] argNames, String returnType, String[] exceptions, JavaComment comment ) throws IOException
   {
      this.name       = name;
      this.argTypes   = argTypes;
      this.argNames   = argNames;
      this.returnType = returnType;
      this.exceptions = exceptions;
      this.comment    = comment;
   }

   /**
    * Create a synthetic JavaMethod for a Method object
    */
   public JavaMethod( Method method )
   {
      // Reflection gives no parameter names or documentation, so names are generated as arg0,
      // arg1, and so on, and the comment is a new JavaComment.
      comment = new JavaComment();
      
      name       = method.getName();
      // Return and parameter types are written through Reflect.asString, so arrays appear in
      // source form; exception types use Class.getName.
      returnType = Reflect.asString( method.getReturnType() );
      Class[] classes = method.getParameterTypes();
      argTypes = new String[ classes.length ];
      argNames = new String[ classes.length ];
      for( int i=0; i<argTypes.length; i++ )
      {
         argTypes[i] = Reflect.asString( classes[i] );
         argNames[i] = "arg"+i;
      }
      
      classes = method.getExceptionTypes();
      exceptions = new String[ classes.length ];
      for( int i=0; i<exceptions.length; i++ )
         exceptions[i] = classes[i].getName();
   }
   
   public String toString()
   {
      StringBuffer string = new StringBuffer();
      string.append( returnType );
      string.append( " " );
      string.append( name );
      // e.g. int add( int a, int b ) when there are arguments, or void reset() when there are
      // none.
      if( argTypes.length != 0 )
      {
         string.append( "( " );
         
         for( int i=0; i<argTypes.length; i++ )
         {
            if( i > 0 )
               string.append( ", " );
               
            string.append( argTypes[i] );
            string.append( " " );
            string.append( argNames[i] );
         }
         
         string.append( " )" );
      }
      else
         string.append( "()" );
      
      return string.toString();
   }
   
   public String getName()
   {
      return name;
   }
   
   public String[] getArgTypes()
   {
      return argTypes;
   }
   
   public String[] getArgNames()
   {
      return argNames;
   }
   
   public String getReturnType()
   {
      return returnType;
   }
   
   public JavaComment getComment()
   {
      return comment;
   }   
   
   public boolean matches( Method method )
   {
      Class[] classes = method.getParameterTypes();
      if( method.getName().equals( name ) == false || argTypes.length != classes.length  )
         return false;
         
      for( int i=0; i<classes.length; i++ )
      {
         String string = Reflect.asString( classes[i] );
         String argType = argTypes[i];
         // A name without a dot, such as int, must equal the stored type. A dotted name only needs
         // to end with the stored type, so a stored "String" and a stored "java.lang.String" both
         // match java.lang.String.
         if( string.indexOf( '.' ) == -1 )
         {
            if( string.equals( argType ) == false )
               return false;
         }
         else
         {
            if( string.endsWith( argType ) == false )
               return false;
         }
      }
      
      return true;
   }
}
