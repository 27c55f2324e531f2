package electric.util.constructor;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.Reflect;
import electric.xml.Element;

/**
 * Makes the object by calling a public static no-argument method. Descriptor form:
 * &lt;factory&gt;&lt;class&gt;my.Launcher&lt;/class&gt;&lt;method&gt;create&lt;/method&gt;&lt;/factory&gt;.
 * A Factory made from a null element (a descriptor with neither &lt;constructor&gt; nor
 * &lt;factory&gt;) makes no object (null) and writes nothing. The xmlIncludes are written back as
 * in Constructor.
 */
public class Factory implements IInstantiator
{
    String className;
    String methodName;
    String[] xmlIncludes;
    transient ClassLoader classLoader;

    /**
     * For the data binding, which rebuilds a descriptor's instantiator sent over SOAP.
     */
    public Factory()
    {
    }

    public Factory( String className, String methodName, String[] xmlIncludes )
    {
        this.className = className;
        this.methodName = methodName;
        this.xmlIncludes = xmlIncludes;
    }

    public Factory( Element element )
    {
        // A null element leaves className null. newInstance then gives null, and writeDescriptor
        // writes only the includes.
        if( element != null )
        {
            className = element.getString( "class" );
            methodName = element.getString( "method" );
        }
    }

    public void setClassLoader( ClassLoader loader )
    {
        classLoader = loader;
    }

    public Object newInstance() throws Throwable
    {
        if( className == null )
            return null;

        // The empty argument array means the method is chosen as a no-argument static method.
        return Reflect.invoke( ClassLoaders.loadClass( className, classLoader ), methodName, new String[ 0 ] );
    }

    public void writeDescriptor( Element root )
    {
        if( className != null )
        {
            Element factory = root.addElement( "factory" );
            factory.addElement( "class" ).setText( className );
            factory.addElement( "method" ).setText( methodName );
        }

        // Includes are written even when there is no factory element.
        Constructor.writeIncludes( root, xmlIncludes );
    }
}
