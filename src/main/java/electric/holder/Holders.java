/*
 * Static facade that answers holder questions about Java types by delegating every call to one
 * shared IHolderType strategy. The strategy starts as GLUEHolderType when the class loads and can
 * be swapped with setHolderType, so each later call uses whichever strategy was set last. The
 * class-name methods give the name of the holder to write, and the matching Java methods give its
 * source text.
 */
package electric.holder;

import electric.util.holder.GLUEHolderType;

import java.lang.reflect.Field;

public class Holders
{
  /**
   * Shared by every static method here, so replacing it changes the behaviour of all later calls
   * in the JVM.
   */
  private static IHolderType holderType;

  static
  {
    setHolderType( new GLUEHolderType() );
  }


  /**
   * Replaces the strategy for every caller, not just the current one.
   */
  public static void setHolderType( IHolderType holderType )
  {
    Holders.holderType = holderType;
  }


  public static boolean isHolder( Class type )
  {
    return holderType.isHolder( type );
  }


  public static boolean isOut( Class type )
  {
    return holderType.isOut( type );
  }


  public static boolean isInOut( Class type )
  {
    return holderType.isInOut( type );
  }


  public static Field getField( Class type )
    throws NoSuchFieldException
  {
    return holderType.getField( type );
  }


  public static String getOutHolderClassName( String typeName )
  {
    return holderType.getOutHolderClassName( typeName );
  }


  public static String getInOutHolderClassName( String typeName )
  {
    return holderType.getInOutHolderClassName( typeName );
  }


  public static String getOutHolderJava( String typeName )
  {
    return holderType.getOutHolderJava( typeName );
  }


  public static String getInOutHolderJava( String typeName )
  {
    return holderType.getInOutHolderJava( typeName );
  }
}
