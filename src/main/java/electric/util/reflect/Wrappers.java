package electric.util.reflect;

/**
 * Maps the primitive classes to their wrapper classes and back.
 */
public final class Wrappers
{
   /** pairs of { primitive, wrapper } */
   private static final Class[][] PAIRS =
   {
      { Boolean.TYPE, Boolean.class },
      { Byte.TYPE, Byte.class },
      { Character.TYPE, Character.class },
      { Short.TYPE, Short.class },
      { Integer.TYPE, Integer.class },
      { Long.TYPE, Long.class },
      { Float.TYPE, Float.class },
      { Double.TYPE, Double.class },
   };

   /**
    * Returns the wrapper class of a primitive class, or null if it is not primitive.
    */
   public static Class getWrapperClass( Class primitive )
   {
      // Compares with ==, so a wrapper or any other class gives null; void is not in the table, so
      // Void.TYPE gives null too.
      for( int i=0; i<PAIRS.length; i++ )
         if( PAIRS[i][0] == primitive )
            return PAIRS[i][1];

      return null;
   }

   /**
    * Returns the primitive class of a wrapper class, or null if it is not a wrapper.
    */
   public static Class getPrimitiveClass( Class wrapper )
   {
      // Void.class is not in the table and gives null.
      for( int i=0; i<PAIRS.length; i++ )
         if( PAIRS[i][1] == wrapper )
            return PAIRS[i][0];

      return null;
   }

   /**
    * Returns the primitive class with the given name ("int", "boolean", ...), or null.
    */
   public static Class getPrimitiveClass( String name )
   {
      // Only primitive names match: "Integer" or "java.lang.Integer" give null, and so does
      // "void".
      for( int i=0; i<PAIRS.length; i++ )
         if( PAIRS[i][0].getName().equals( name ) )
            return PAIRS[i][0];

      return null;
   }
}
