/*
 * Reads an interface's .java source from the class path to recover each method's argument names
 * and types, return type, throws list and Javadoc, using a small token scanner instead of a full
 * Java parser. getInterface parses a class's source once and caches the result. The constructor
 * tokenizes the source and walks from the interface's opening brace to its closing one. It
 * collects each member's tokens up to a ';' or a body and turns those that declare methods into
 * JavaMethod objects, which getMethod(Method) then searches.
 */
package electric.util.javaparser;

import electric.util.io.Streams;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The methods of an interface as declared in its .java source, found as a resource next to the
 * class: argument names and Javadoc comments. Generic type parameters are dropped.
 */
public final class JavaInterface
{
   private static final String[] MODIFIERS = { "public", "abstract", "static", "default", "final", "synchronized", "strictfp", "native" };
   /** marks classes that have no source */
   private static final Object NONE = new Object();
   /** Class -> JavaInterface or NONE */
   private static final Hashtable interfaces = new Hashtable();

   private JavaMethod[] methods = new JavaMethod[0];

   private JavaInterface( String source, String name ) throws IOException
   {
      String[] tokens = tokenize( source );
      int pos = 0;
      // Stops on 'interface' followed by the simple name, so other types declared in the same file
      // are passed over.
      while( pos + 1 < tokens.length && !(tokens[ pos ].equals( "interface" ) && tokens[ pos + 1 ].equals( name )) )
         pos++;
      while( pos < tokens.length && !tokens[ pos ].equals( "{" ) )
         pos++;

      Vector list = new Vector();
      Vector decl = new Vector();
      String comment = null;
      // A '}' here closes the interface, because member bodies are skipped whole by the '{' branch
      // below.
      for( pos++; pos < tokens.length && !tokens[ pos ].equals( "}" ); )
      {
         String token = tokens[ pos++ ];
         // The Javadoc is kept until the member it precedes ends; a second Javadoc before that
         // member replaces it.
         if( token.startsWith( "/**" ) )
         {
            comment = token;
         }
         else if( token.equals( "@" ) )
         {
            // annotation: skip its name and arguments
            if( ++pos < tokens.length && tokens[ pos ].equals( "(" ) )
               pos = skipGroup( tokens, pos, "(", ")" );
         }
         else if( token.equals( "<" ) )
         {
            // Starts at the '<' just read, so depth begins at one; for Map<String, List<Integer>>
            // only Map stays in the declaration.
            pos = skipGroup( tokens, pos - 1, "<", ">" );
         }
         else if( token.equals( ";" ) || token.equals( "{" ) )
         {
            // A ';' ends an abstract method or constant, while a '{' opens a body, such as a
            // default method or nested type, that is skipped before the gathered tokens are
            // examined.
            if( token.equals( "{" ) )
               pos = skipGroup( tokens, pos - 1, "{", "}" );

            JavaMethod method = getMethod( decl, comment );
            if( method != null )
               list.addElement( method );

            decl.removeAllElements();
            comment = null;
         }
         else
         {
            decl.addElement( token );
         }
      }

      methods = new JavaMethod[ list.size() ];
      list.copyInto( methods );
   }

   /**
    * Returns the source description of an interface, or null if its source is not found.
    */
   public static synchronized JavaInterface getInterface( Class c )
   {
      // Each Class maps to its parsed interface or to NONE, so a missing or unreadable source is
      // looked up only once.
      Object cached = interfaces.get( c );
      if( cached == null )
      {
         cached = NONE;
         String name = c.getName();
         // For example, a.b.IFoo is read from /a/b/IFoo.java through the class's own loader.
         InputStream in = c.getResourceAsStream( "/" + name.replace( '.', '/' ) + ".java" );
         if( in != null )
         {
            try
            {
               try
               {
                  cached = new JavaInterface( new String( Streams.readFully( in ), "UTF-8" ), name.substring( name.lastIndexOf( '.' ) + 1 ) );
               }
               finally
               {
                  in.close();
               }
            }
            catch( Exception e )
            {
               // unreadable source: treated as none
            }
         }

         interfaces.put( c, cached );
      }

      return (cached == NONE)? null: (JavaInterface) cached;
   }

   /**
    * Returns the declaration of a method, or null if the source has none that matches.
    */
   public JavaMethod getMethod( Method method )
   {
      for( int i=0; i<methods.length; i++ )
         if( methods[i].matches( method ) )
            return methods[i];

      return null;
   }

   /**
    * Makes a JavaMethod from the tokens of a member declaration, or null if it is no method.
    */
   private static JavaMethod getMethod( Vector decl, String comment ) throws IOException
   {
      // A member counts as a method only if some token comes before its '(' and no '=' does, which
      // rejects fields and constants initialised by a call.
      int open = decl.indexOf( "(" );
      if( open < 1 || decl.indexOf( "=" ) != -1 && decl.indexOf( "=" ) < open )
         return null;

      int start = 0;
      while( start < open - 1 && isModifier( (String) decl.elementAt( start ) ) )
         start++;

      // Return type tokens are joined without spaces, so 'String [ ]' becomes 'String[]'.
      String returnType = join( decl, start, open - 1 );
      String name = (String) decl.elementAt( open - 1 );

      // arguments: "type name" pairs separated by commas
      int close = decl.indexOf( ")", open );
      Vector argTypes = new Vector();
      Vector argNames = new Vector();
      for( int i = open + 1; i < close; )
      {
         int end = decl.indexOf( ",", i );
         if( end == -1 || end > close )
            end = close;
         int last = end - 1;
         String dims = "";
         // Moves C-style brackets to the type: for 'final int x [ ]', last starts on ']', adds
         // '[]', steps back two to 'x', and the type becomes 'int[]'.
         while( last > i && decl.elementAt( last ).equals( "]" ) )
         {
            dims += "[]";
            last -= 2;
         }
         int first = decl.elementAt( i ).equals( "final" )? i + 1: i;
         // Varargs become arrays, so 'String...' is given as 'String[]'.
         argTypes.addElement( join( decl, first, last ).replace( "...", "[]" ) + dims );
         argNames.addElement( decl.elementAt( last ) );
         i = end + 1;
      }

      Vector exceptions = new Vector();
      int throwsIndex = decl.indexOf( "throws", close );
      // Every token after 'throws' except commas is taken as one exception name.
      for( int i = throwsIndex + 1; throwsIndex != -1 && i < decl.size(); i++ )
         if( !decl.elementAt( i ).equals( "," ) )
            exceptions.addElement( decl.elementAt( i ) );

      return new JavaMethod( name, toArray( argTypes ), toArray( argNames ), returnType, toArray( exceptions ),
         (comment == null)? new JavaComment(): new JavaComment( comment ) );
   }

   private static boolean isModifier( String token )
   {
      for( int i=0; i<MODIFIERS.length; i++ )
         if( MODIFIERS[i].equals( token ) )
            return true;

      return false;
   }

   private static String join( Vector tokens, int from, int to )
   {
      StringBuffer buffer = new StringBuffer();
      for( int i = from; i < to; i++ )
         buffer.append( tokens.elementAt( i ) );

      return buffer.toString();
   }

   private static String[] toArray( Vector vector )
   {
      String[] array = new String[ vector.size() ];
      vector.copyInto( array );
      return array;
   }

   /**
    * Returns the position after the group that opens at pos. A '<' group also ends before a
    * token that cannot be part of a type.
    */
   private static int skipGroup( String[] tokens, int pos, String open, String close )
   {
      int depth = 0;
      for( ; pos < tokens.length; pos++ )
      {
         String token = tokens[ pos ];
         // A '<' group also stops at ';', '{' or '(' and leaves that token unread, so an unmatched
         // less-than cannot swallow the members after it.
         if( open.equals( "<" ) && (token.equals( ";" ) || token.equals( "{" ) || token.equals( "(" )) )
            return pos;
         if( token.equals( open ) )
            depth++;
         else if( token.equals( close ) && --depth == 0 )
            return pos + 1;
      }

      return pos;
   }

   /**
    * Splits source into names (with their dots), literals, Javadoc comments and single
    * characters; whitespace and other comments are dropped.
    */
   private static String[] tokenize( String s )
   {
      Vector tokens = new Vector();
      int n = s.length();
      for( int i = 0; i < n; )
      {
         char c = s.charAt( i );
         int j = i + 1;
         if( s.startsWith( "//", i ) )
         {
            j = s.indexOf( '\n', i );
            i = (j == -1)? n: j;
            continue;
         }
         else if( s.startsWith( "/*", i ) )
         {
            j = s.indexOf( "*/", i + 2 );
            j = (j == -1)? n: j + 2;
            if( !s.startsWith( "/**", i ) || j - i < 5 )
            {
               i = j;
               continue;
            }
         }
         else if( c == '"' || c == '\'' )
         {
            // Steps over each backslash and the character after it, so an escaped quote does not
            // end the literal.
            while( j < n && s.charAt( j ) != c )
               j += (s.charAt( j ) == '\\')? 2: 1;
            j = Math.min( j + 1, n );
         }
         else if( Character.isJavaIdentifierPart( c ) || c == '.' )
         {
            while( j < n && (Character.isJavaIdentifierPart( s.charAt( j ) ) || s.charAt( j ) == '.') )
               j++;
         }
         else if( Character.isWhitespace( c ) )
         {
            i = j;
            continue;
         }

         // Any other character becomes a token by itself, so '>>' gives two '>' tokens.
         tokens.addElement( s.substring( i, j ) );
         i = j;
      }

      return toArray( tokens );
   }
}
