/*
 * Array helpers built on java.lang.reflect.Array, so they work for any component type, including
 * primitives. Methods that add or remove elements never change the input; they return a new array
 * with the same component type, so callers must keep the returned array. Search and equality
 * helpers compare elements through a null-safe equals. The wrapper and primitive conversions use
 * copyArray, which recurses through nested arrays while Array.get boxes values and Array.set
 * unboxes them.
 */
package electric.util;

import electric.util.reflect.Wrappers;

import java.lang.reflect.Array;

/**
Array utility functions.
*/
public final class ArrayUtil
{
  private static final Class BYTE_ARRAY = new byte[0].getClass();

  /**
   * The new array has the component type of the input, so a String[] stays a String[]. The object
   * goes into the last slot.
   */
  public static Object addElement( Object array, Object object )
  {
    int length = Array.getLength( array );
    Object newArray = Array.newInstance( array.getClass().getComponentType(), length + 1 );
    System.arraycopy( array, 0, newArray, 0, length );
    Array.set( newArray, length, object );
    return newArray;
  }

  public static int[] addElement( int[] array, int i )
  {
    int length = array.length;
    int[] newArray = new int[length + 1];
    System.arraycopy( array, 0, newArray, 0, length );
    newArray[length] = i;
    return newArray;
  }

  /**
   * The component type comes from the first array, and array2's elements follow it in order.
   */
  public static Object addElements( Object array, Object array2 )
  {
    int length1 = Array.getLength( array );
    int length2 = Array.getLength( array2 );
    Object newArray = Array.newInstance( array.getClass().getComponentType(), length1 + length2 );
    System.arraycopy( array, 0, newArray, 0, length1 );
    System.arraycopy( array2, 0, newArray, length1, length2 );
    return newArray;
  }

  /**
   * newLength must be at least the current length or arraycopy throws; the extra slots keep their
   * default null or zero.
   */
  public static Object grow( Object array, int newLength )
  {
    int length = Array.getLength( array );
    Object newArray = Array.newInstance( array.getClass().getComponentType(), newLength );
    System.arraycopy( array, 0, newArray, 0, length );
    return newArray;
  }

  public static Object insertElement( Object array, Object object )
  {
    return insertElementAt( array, object, 0 );
  }

  /**
   * index can be anything from 0 to length. For example, inserting x at 1 into [a,b,c] copies a,
   * sets x, then shifts b and c, giving [a,x,b,c]. The index > 0 guard skips the empty leading
   * copy.
   */
  public static Object insertElementAt( Object array, Object object, int index )
  {
    int length = Array.getLength( array );
    Object newArray = Array.newInstance( array.getClass().getComponentType(), length + 1 );
    if ( index > 0 )
      System.arraycopy( array, 0, newArray, 0, index );
    Array.set( newArray, index, object );
    System.arraycopy( array, index, newArray, index + 1, length - index );
    return newArray;
  }

  /**
   * Only the first element equal to object is removed. If nothing matches, the same array instance
   * is returned, not a copy.
   */
  public static Object removeElement( Object array, Object object )
  {
    int length = Array.getLength( array );
    for ( int i = 0; i < length; i++ )
      if ( object.equals( Array.get( array,i ) ) )
      {
        return removeElementAt( array, i );
      }
    return array;
  }

  /**
   * Each element of objects removes at most one occurrence, so a value listed twice in objects can
   * remove two matches.
   */
  public static Object removeElements( Object array, Object objects )
  {
    int length = Array.getLength( objects );
    for ( int i = 0; i < length; i++ )
      array = removeElement( array, Array.get( objects, i ) );
    return array;
  }

  /**
   * Works like removeElement but matches by reference (==) rather than equals.
   */
  public static Object removeElementIdentity( Object array, Object object )
  {
    int length = Array.getLength( array );
    for ( int i = 0; i < length; i++ )
      if ( object == Array.get( array,i ) )
      {
        return removeElementAt( array, i );
      }
    return array;
  }

  /**
   * For example, removing index 1 from [a,b,c] copies a, then copies c into slot 1, giving [a,c].
   */
  public static Object removeElementAt( Object array, int index )
  {
    int length = Array.getLength( array );
    Object newArray = Array.newInstance( array.getClass().getComponentType(), length - 1 );
    System.arraycopy( array, 0, newArray, 0, index );
    System.arraycopy( array, index + 1, newArray, index, length - index - 1 );
    return newArray;
  }

  public static int indexOf( int index, int[] array )
  {
    for ( int i = 0; i < array.length; i++ )
      if ( array[i] == index ) return i;
    return -1;
  }

  /**
   * The null-safe equals lets a null object match a null element.
   */
  public static int indexOf( Object object, Object[] array )
  {
    for ( int i = 0; i < array.length; i++ )
      if ( equals( array[i], object ) ) return i;
    return -1;
  }

  public static int indexOfIdentity( Object object, Object[] array )
  {
    for ( int i = 0; i < array.length; i++ )
      if ( object == array[i] ) return i;
    return -1;
  }

  public static boolean contains( Object object, Object[] array )
  {
    return indexOf( object, array ) != -1;
  }

  public static boolean equals( Object[] array, Object[] array2 )
  {
    if ( array.length != array2.length ) return false;

    for ( int i = 0; i < array.length; i++ )
      if ( !equals( array[i],array2[i] ) ) return false;
    return true;
  }

  /**
   * Two nulls count as equal; a single null never equals anything.
   */
  public static boolean equals( Object obj1, Object obj2 )
  {
    if ( obj1 == null && obj2 == null ) return true;
    if ( obj1 == null || obj2 == null ) return false;
    return obj1.equals( obj2 );
  }

  /**
   * A byte array is returned as is, not copied. null becomes the bytes of "null", and anything
   * else becomes its toString() in the platform default charset.
   */
  public static byte[] toBytes( Object object )
  {
    if ( BYTE_ARRAY.isInstance( object ) ) return ( byte [] ) object;
    if ( object == null ) return "null".getBytes();
    return object.toString().getBytes();
  }

  public static boolean isPrimitiveArray( Object array )
  {
    return isPrimitiveArray( array.getClass() );
  }

  public static boolean isPrimitiveArray( Class c )
  {
    while ( c.isArray() )
      c = c.getComponentType();

    return c.isPrimitive();
  }

  /**
   * Each array dimension adds a zero to lengths, so an int[][] gives [0,0] and an empty
   * Integer[][]. copyArray then sees the length mismatch and reallocates the array at the right
   * size.
   */
  public static Object convertToWrapperArray( Object array )
  {
    Class c = array.getClass();
    int[] lengths = new int[0];
    while ( c.isArray() )
    {
      lengths = addElement( lengths, 0 );
      c = c.getComponentType();
    }

    Class wrapperClass = Wrappers.getWrapperClass( c );
    Object copy = Array.newInstance( wrapperClass, lengths );
    return copyArray( array, copy );
  }

  public static Object convertToPrimitiveArray( Object array )
  {
    Class c = array.getClass();
    int[] lengths = new int[0];
    while ( c.isArray() )
    {
      lengths = addElement( lengths, 0 );
      c = c.getComponentType();
    }

    Class primitiveClass = Wrappers.getPrimitiveClass( c );
    Object copy = Array.newInstance( primitiveClass, lengths );
    return copyArray( array, copy );
  }

  /**
   * When the lengths differ, copy is replaced by a new array of its own component type. A nested
   * array without a matching element in copy gets a new inner array of copy's inner component
   * type, sized to the source, and is then filled recursively. The copied array is returned, not
   * necessarily the copy that was passed in.
   */
  private static Object copyArray( Object array, Object copy )
  {
    int length = Array.getLength( array );
    if ( length != Array.getLength( copy ) )
    {
      copy = Array.newInstance( copy.getClass().getComponentType(), length );
    }

    for ( int i = 0; i < length; i++ )
    {
      Object object = Array.get( array, i );
      if ( object.getClass().isArray() )
      {
        Object element = Array.get( copy, i );
        if ( element == null )
        {
          element = Array.newInstance( copy.getClass().getComponentType().getComponentType(), Array.getLength( object ) );
        }
        object = copyArray( object, element );
      }
      Array.set( copy, i, object );
    }
    return copy;
  }

  public static int getNumberOfDimensions( Object array )
  {
    return getNumberOfDimensions( array.getClass() );
  }

  /**
   * Counts nesting levels; for example int[][] gives 2, and a class that is not an array gives 0.
   */
  public static int getNumberOfDimensions( Class c )
  {
    int dims = 0;
    while ( c.isArray() )
    {
      c = c.getComponentType();
      dims++;
    }
    return dims;
  }

  public static Class getBaseClass( Object array )
  {
    return getBaseClass( array.getClass() );
  }

  /**
   * Strips every array level; for example String[][] gives String.
   */
  public static Class getBaseClass( Class c )
  {
    while ( c.isArray() )
      c = c.getComponentType();

    return c;
  }

}
