package electric.util.constructor;

import electric.util.reflect.Creator;
import electric.xml.Element;

/**
 * Makes the object with the no-argument constructor of a class. Descriptor form:
 * &lt;constructor&gt;&lt;class&gt;my.Service&lt;/class&gt;&lt;/constructor&gt;. The xmlIncludes
 * given to the first constructor are written back as &lt;xmlInclude&gt; elements of the root.
 */
public class Constructor implements IInstantiator
{
    String className;
    String[] xmlIncludes;
    /**
     * Transient, so it is not sent with the descriptor; it must be set again through
     * setClassLoader.
     */
    transient ClassLoader classLoader;

    /**
     * For the data binding, which rebuilds a descriptor's instantiator sent over SOAP.
     */
    public Constructor()
    {
    }

    public Constructor( String className, String[] xmlIncludes )
    {
        this.className = className;
        this.xmlIncludes = xmlIncludes;
    }

    public Constructor( Element element )
    {
        // The element form carries no xmlIncludes.
        this( element.getString( "class" ), null );
    }

    public void setClassLoader( ClassLoader loader )
    {
        classLoader = loader;
    }

    public Object newInstance() throws Throwable
    {
        return Creator.newInstance( className, classLoader );
    }

    public void writeDescriptor( Element root )
    {
        root.addElement( "constructor" ).addElement( "class" ).setText( className );
        writeIncludes( root, xmlIncludes );
    }

    static void writeIncludes( Element root, String[] xmlIncludes )
    {
        // Null xmlIncludes write nothing.
        if( xmlIncludes != null )
            for( int i = 0; i < xmlIncludes.length; i++ )
                root.addElement( "xmlInclude" ).setText( xmlIncludes[ i ] );
    }
}
