package electric.util.reflect;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects from a class name, or from an element whose "class" child names the class,
 * e.g. &lt;realm&gt;&lt;class&gt;my.Realm&lt;/class&gt;...&lt;/realm&gt;.
 */
public final class Creator
{
    /**
     * Loads through the default class loader and calls the public no-argument constructor.
     */
    public static Object newInstance( String className ) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        return ClassLoaders.loadClass( className ).newInstance();
    }

    /**
     * A null loader means the default loader (see ClassLoaders.loadClass).
     */
    public static Object newInstance( String className, ClassLoader loader ) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        return ClassLoaders.loadClass( className, loader ).newInstance();
    }

    /**
     * A class with a public constructor taking an Element is given the whole element, so it can
     * read its own settings from the other children; any other class is made with its no-argument
     * constructor. An exception thrown by the constructor is rethrown unwrapped.
     */
    public static Object newInstance( Element element, ClassLoader loader ) throws Throwable
    {
        Class type = ClassLoaders.loadClass( element.getString( "class" ), loader );
        java.lang.reflect.Constructor constructor;

        try
        {
            // getConstructor sees only public constructors, so a non-public Element constructor is
            // passed over and the no-argument one is used instead.
            constructor = type.getConstructor( new Class[]{ Element.class } );
        }
        catch( NoSuchMethodException e )
        {
            // Class.newInstance passes on even checked exceptions from the constructor as they
            // are.
            return type.newInstance();
        }

        try
        {
            return constructor.newInstance( new Object[]{ element } );
        }
        catch( InvocationTargetException e )
        {
            // The constructor's own exception reaches the caller instead of the reflection
            // wrapper.
            throw e.getTargetException();
        }
    }
}
