package electric.util.reflect;

import java.util.Hashtable;

/**
 * A Javadoc comment: its main text and its tags. A tag is stored under its name, except that
 * "@param x ..." is stored under "param x".
 */
public final class JavaComment
{
   private String text;
   private Hashtable tags = new Hashtable();

   /**
    * An empty comment.
    */
   public JavaComment()
   {
   }

   /**
    * Parses the source of a Javadoc comment, with or without its slash-star delimiters.
    */
   public JavaComment( String comment )
   {
      if( comment.startsWith( "/**" ) )
         comment = comment.substring( 3 );
      if( comment.endsWith( "*/" ) )
         comment = comment.substring( 0, comment.length() - 2 );

      StringBuffer buffer = new StringBuffer();
      String tag = null;
      String[] lines = comment.split( "\r\n|\r|\n" );
      // Runs once past the last line, so the last tag's gathered text is stored too.
      for( int i=0; i<=lines.length; i++ )
      {
         // The extra pass reads a sentinel "@", which flushes the buffer; the empty tag it starts
         // is never stored.
         String line = (i < lines.length)? lines[i].trim(): "@";
         if( line.startsWith( "*" ) )
            line = line.substring( 1 ).trim();

         if( line.startsWith( "@" ) )
         {
            // the text gathered so far belongs to the previous tag, or to the main text
            String value = buffer.toString().trim();
            // A repeated tag replaces the earlier value, since both are stored under the same key.
            if( tag != null )
               tags.put( tag, value );
            else if( value.length() > 0 )
               text = value;

            buffer.setLength( 0 );
            String[] words = line.substring( 1 ).split( "\\s+", 2 );
            tag = words[0];
            line = (words.length > 1)? words[1]: "";
            // "@param width the width" is stored under "param width" with the value "the width".
            if( tag.equals( "param" ) )
            {
               words = line.split( "\\s+", 2 );
               tag += " " + words[0];
               line = (words.length > 1)? words[1]: "";
            }
         }

         // Main text lines are joined with newlines and tag lines with spaces; blank lines add
         // nothing.
         if( buffer.length() > 0 && line.length() > 0 )
            buffer.append( tag == null? "\n": " " );
         buffer.append( line );
      }
   }

   /**
    * Returns the main text, or null if there is none.
    */
   public String getText()
   {
      return text;
   }

   /**
    * Returns the text of a tag such as "return" or "param name", or null if absent.
    */
   public String get( String tag )
   {
      return (String) tags.get( tag );
   }
}
