/*
 * Finds a class's read-write JavaBean properties by reflection and wraps each one's getter and
 * setter, so a property can be read or written on any instance. getBeanFields keeps public
 * no-argument instance getters that have a public, non-static, void setter taking exactly the
 * getter's return type. getBeanField searches that result, and nothing is cached, so each call
 * repeats the reflection.
 */
package electric.util.reflect;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * A read-write bean property: a public getX()/isX() method with a matching public setX(T).
 */
public final class BeanField
{
   public String name;
   public Class type;
   public Method get;
   public Method set;

   private BeanField( String name, Method get, Method set )
   {
      this.name = name;
      // The property type is the getter's return type, which the setter's parameter must equal
      // exactly.
      this.type = get.getReturnType();
      this.get = get;
      this.set = set;
   }

   public void set( Object target, Object value ) throws IllegalAccessException, InvocationTargetException
   {
      set.invoke( target, new Object[]{ value } );
   }

   public Object get( Object target ) throws IllegalAccessException, InvocationTargetException
   {
      return get.invoke( target, new Object[0] );
   }

   /**
    * Returns the property with this name, or null if the class has none.
    */
   public static BeanField getBeanField( Class c, String name )
   {
      BeanField[] fields = getBeanFields( c );
      for( int i=0; i<fields.length; i++ )
         if( fields[i].name.equals( name ) )
            return fields[i];

      return null;
   }

   /**
    * Returns the read-write properties of a class, ordered by name.
    */
   public static BeanField[] getBeanFields( Class c )
   {
      Method[] methods = c.getMethods();
      Hashtable getters = new Hashtable();
      for( int i=0; i<methods.length; i++ )
      {
         Method method = methods[i];
         String name = method.getName();
         Class type = method.getReturnType();
         if( Modifier.isStatic( method.getModifiers() ) || method.getParameterTypes().length != 0 || name.equals( "getClass" ) )
            continue;

         // Keys come from Introspector.decapitalize, so getFoo gives 'foo' and getURL keeps 'URL';
         // a getX and isX pair for the same name share one key, and the later one replaces the
         // earlier.
         if( name.startsWith( "get" ) && name.length() > 3 && type != Void.TYPE )
            getters.put( Introspector.decapitalize( name.substring( 3 ) ), method );
         else if( name.startsWith( "is" ) && name.length() > 2 && type == Boolean.TYPE )
            getters.put( Introspector.decapitalize( name.substring( 2 ) ), method );
      }

      TreeMap fields = new TreeMap();
      for( Enumeration e = getters.keys(); e.hasMoreElements(); )
      {
         String name = (String) e.nextElement();
         Method get = (Method) getters.get( name );
         try
         {
            // The setter name is rebuilt from the getter's name, not the key, so getURL looks for
            // setURL; getMethod finds only public methods with exactly matching parameters, so an
            // int getter does not pair with setFoo(Object).
            Method set = c.getMethod( "set" + get.getName().substring( get.getName().startsWith( "is" )? 2: 3 ), new Class[]{ get.getReturnType() } );
            if( set.getReturnType() == Void.TYPE && !Modifier.isStatic( set.getModifiers() ) )
               fields.put( name, new BeanField( name, get, set ) );
         }
         catch( NoSuchMethodException ex )
         {
            // read-only, not a bean field
         }
      }

      // The TreeMap gives the properties in name order.
      return (BeanField[]) fields.values().toArray( new BeanField[ fields.size() ] );
   }
}
