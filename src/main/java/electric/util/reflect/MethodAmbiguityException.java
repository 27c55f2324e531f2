package electric.util.reflect;

/**
 * Thrown when a lookup finds more than one method or operation and none dominates the others.
 */
public class MethodAmbiguityException extends NoSuchMethodException
{
   /**
    * As a subclass of NoSuchMethodException, it is caught by any handler for that, unless it is
    * caught first.
    */
   public MethodAmbiguityException( String message )
   {
      super( message );
   }
}
