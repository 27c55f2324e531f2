/*
 * Describes a SOAP-encoded array type through its component type and per-dimension bounds, and
 * writes it into schemas and messages. Some constructors resolve the component Type from a Java
 * array class right away; others keep only a component QName, which getComponentType resolves
 * later through the namespaces and caches. getJavaClass and getJavaName build the Java array class
 * and name from the component and the number of dimensions. getArrayTypeQName builds soapenc
 * arrayType text such as "C[2,3]", and the static getComponentQName and getDimensions split such
 * text back apart. Reading and writing of values is handed to IReader and IWriter.
 */
package electric.xml.io.array;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Arrays of other complex types are maintained by this ArrayType.
 */

public class ArrayType extends Type
{
    protected String item = "i";
    protected int[] minOccurs = {0};
    /**
     * The array length is the number of dimensions. Each entry is a fixed size or -1; the default
     * is one unbounded dimension.
     */
    protected int[] maxOccurs = {-1};	// -1 denotes unbounded
    protected Type componentType;
    protected String componentQName;
    protected boolean isLiteral = false;

    /**
     * Array to handle arrays of Any Type
     */
    public ArrayType( AnyType anyType )
    {
        super( new Schema( "http://schemas.xmlsoap.org/soap/encoding/" ), "Array", null );
        componentType = anyType;
    }

    public ArrayType( Namespaces namespaces, Class javaClass ) throws SchemaException
    {
        // The name and schema depend on the component type, so placeholders go to super and are
        // set afterwards; a component named Foo gives an array named ArrayOfFoo.
        super( null, "", javaClass );

        // javaClass must be an array class, because Class.getComponentType() returns null for any
        // other class.
        componentType = namespaces.getTypeForJavaClass( javaClass.getComponentType() );
        setSchema( componentType.getSchema() );
        setDominant( true );
        setName( "ArrayOf"+componentType.getName() );
    }

    public ArrayType( Namespaces namespaces, Class javaClass, int[] maxOccurs, String namespace, String name ) throws SchemaException
    {
        super( new Schema( namespaces, namespace ), name, javaClass );
        setDominant( true );
        componentType = namespaces.getTypeForJavaClass( javaClass.getComponentType() );
        this.maxOccurs = maxOccurs;
        // One zero minimum per dimension, so minOccurs always has the same length as maxOccurs.
        minOccurs = new int[maxOccurs.length];
    }

    /**
     * Use for anonymous arrays.
     */
    public ArrayType( Namespaces namespaces, String namespace, String name, String componentQName, String componentNamespace, String minOccurs, String maxOccurs )
    {
        super( new Schema( namespaces, namespace ), name, null );
        setDominant( true );
        this.componentQName = componentQName;
        if ( minOccurs != null )
        {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
            // constructor.
            this.minOccurs = new int[] { Integer.parseInt( minOccurs ) };
        }
        // "unbounded" and "*" both keep the default {-1}, so arrays built this way always have
        // exactly one dimension.
        if ( maxOccurs != null && !maxOccurs.equals( "unbounded" ) && !maxOccurs.equals( "*" ) )
        {
            this.maxOccurs = new int[] { Integer.parseInt( maxOccurs ) };
        }
    }

    /**
     * Registration of named ArrayTypes
     */
    public ArrayType( Schema schema, String name )
    {
        super( schema, name, null );
        setDominant( true );
    }

    /**
     * Registration of named ArrayTypes
     */
    public ArrayType( Schema schema, String name, String componentQName, String componentNamespace, String minOccurs, String maxOccurs, boolean isLiteral )
    {
        super( schema, name, null );
        setDominant( true );
        this.componentQName = componentQName;
        this.isLiteral = isLiteral;
        if ( minOccurs != null )
        {
            this.minOccurs = new int[] { Integer.parseInt( minOccurs ) };
        }
        if ( maxOccurs != null && !maxOccurs.equals( "unbounded" ) && !maxOccurs.equals( "*" ) )
        {
            this.maxOccurs = new int[] { Integer.parseInt( maxOccurs ) };
        }
    }

    /**
     * Use for anonymous arrays.
     */
    public ArrayType( Namespaces namespaces, String namespace, String name, String componentQName, int[] maxOccurs )
    {
        super( new Schema( namespaces, namespace ), name, null );
        setDominant( true );
        this.componentQName = componentQName;
        this.maxOccurs = maxOccurs;
        minOccurs = new int[maxOccurs.length];
    }

    public ArrayType( Schema schema, String name, String componentQName, int[] maxOccurs )
    {
        super( schema, name, null );
        setDominant( true );
        this.componentQName = componentQName;
        this.maxOccurs = maxOccurs;
        minOccurs = new int[maxOccurs.length];
    }

    public String toString()
    {
       try
       {
           // getComponentType may resolve the QName here and fail, which is why the exception is
           // caught. maxOccurs {-1,3} shows as "dimensions=[,3]".
           return "ArrayType( name="+getNamespace()+":"+name+", componentType="+getComponentType()+", dimensions=["+getDimensionsAsString()+"] )";
       }
       catch ( SchemaException e )
       {
           return "ArrayType( "+e+" )";
       }
    }

    /**
     * Returns true if this array type has no namespaces.
     */
    public boolean isStandard()
    {
        return getNamespaces() == null;
    }

    public void addDependencies( Vector vector ) throws SchemaException
    {
        vector.addElement( getComponentType() );
    }

    public String getComponentQName()
    {
        return componentQName;
    }

    public synchronized Type getComponentType() throws SchemaException
    {
        if ( componentType == null )
        {
            // Requires getNamespaces() and componentQName to be set. The result is cached, so the
            // QName is resolved at most once after a successful lookup.
            componentType = getNamespaces().getTypeWithQName( componentQName );
        }
        return componentType;
    }

    public synchronized Class getJavaClass()
    {
        if ( javaClass == null )
        {
            try
            {
                Class component = getComponentType().getJavaClass();
                // The resulting class depends only on how many dimensions there are, so maxOccurs
                // {-1,3} and {2,3} both give component[][]; only the class of the throwaway array
                // is kept.
                if ( ArrayUtil.indexOf( -1, maxOccurs ) != -1 )
                // arrays with unknown dimensions cannot be directly created from
                // reflection, so create with 0 for those dimensions
                {
                    Object array = Array.newInstance( component, new int[maxOccurs.length] );
                    javaClass = array.getClass();
                }
                else
                {
                    Object array = Array.newInstance( component, maxOccurs );
                    javaClass = array.getClass();
                }
            }
            catch ( Exception e )
            {
            }
        }
        // On any failure javaClass stays null, so this returns null and the next call tries again.
        return javaClass;
    }

    public synchronized String getJavaName() throws SchemaException
    {
        if ( javaName != null )
        {
            return javaName;
        }
        StringBuffer buffer = new StringBuffer();
        // For example, a component Java name of "int" with two dimensions gives "int[][]", and
        // that string is cached in javaName.
        buffer.append( getComponentType().getJavaName() );
        for ( int i=0; i<maxOccurs.length; i++ )
        {
            buffer.append( "[]" );
        }
        javaName = buffer.toString();
        return javaName;
    }

    public int[] getMaxOccurs()
    {
        return maxOccurs;
    }

    private String getDimensionsAsString()
    {
        StringBuffer buffer = new StringBuffer();
        for ( int i=0; i<maxOccurs.length; i++ )
        {
            if ( i>0 )
            {
                buffer.append( "," );
            }
            // Unbounded dimensions leave an empty slot, so {-1,3} becomes ",3".
            if ( maxOccurs[i]>=0 )
            {
                buffer.append( maxOccurs[i] );
            }
        }
        return buffer.toString();
    }

    /**
     * Overwrites the entries of the given maxOccurs array with the sizes it observes, so callers
     * pass a clone to keep the type's own bounds unchanged. Each dimension is measured on the
     * array, then the walk descends into that array's first non-null element to measure the next
     * dimension.
     */
    public String getArrayTypeQName( Object array, electric.xml.Element element, int[] maxOccurs ) throws IOException
    {
        Type componentType;
        try
        {
            componentType = getComponentType();
        }
        catch ( SchemaException e )
        {
            // passed on unchanged, although not declared
            throw sneakyThrow( e );
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        Object realObject = array;
        for ( int i=0; i<maxOccurs.length; i++ )
        {
            if ( i>0 )
            {
                buffer.append( "," );
            }
            if ( realObject != null )
            {
                int length = Array.getLength( realObject );
                if ( maxOccurs[i]==-1 || maxOccurs[i] >= length )
                {	// observed size is fine; use that
                    // An empty dimension is recorded as 0, and every deeper dimension is treated
                    // as having no object to measure.
                    if ( length == 0 )
                    {
                        maxOccurs[i] = 0;
                        realObject = null;
    
                    }
                    else
                    {
                        Object component = Array.get( realObject, 0 );
                        // Finds the first non-null element to probe the next dimension. If every
                        // element is null, realObject becomes null and the deeper dimensions go
                        // unmeasured.
                        for ( int j=0; j<length && component == null; j++ )
                        {
                            component = Array.get( realObject, j );
                        }
                        // For {{1,2,3},{4,5,6}} with maxOccurs {-1,-1}, the entries become {2,3}
                        // and the buffer holds "[2,3".
                        maxOccurs[i] = length;
                        realObject = component;
                    }
                }
                else
                {	// observed size is bigger than given dimensions; reject
                    // A fixed bound smaller than the observed length is rejected; for example,
                    // maxOccurs 2 with 3 elements throws.
                    throw new IOException( "array too large for the dimensions specified in the wsdl." );
                }
            }
            else
            {
                // Without an object, for example when writeSchema passes null, unbounded
                // dimensions become 0 while fixed sizes are kept, so {-1,3} is written as "[,3]".
                if ( maxOccurs[i] == -1 )
                {
                    // reset array type size
                    maxOccurs[i] = 0;
                }
            }
            // Zero is written as an empty slot, so an empty array gives "[]", not "[0]".
            if ( maxOccurs[i] != 0 )
            {
                buffer.append( maxOccurs[i] );
            }
    	}
        if ( componentType instanceof ArrayType )
        {
            // A nested array type puts its own text in front, measured on the innermost probed
            // element. An inner "C[3]" with outer dimensions "[2" ends as "C[3][2]".
            buffer.insert( 0, ((ArrayType)componentType).getArrayTypeQName( realObject, element, ((ArrayType)componentType).getMaxOccurs().clone() ) );
        }
        else
        {
            buffer.insert( 0, componentType.getName( element ) );
        }
        buffer.append( "]" );
        return buffer.toString();
    }

    public static String getComponentQName( String arrayQName )
    {
	    int start = arrayQName.lastIndexOf( '[' );
        // Drops the last bracket group: "C[3][2]" gives "C[3]", and text with no '[' gives null.
        return start == -1 ? null : arrayQName.substring( 0, start );
    }

    public static int[] getDimensions( String arrayQName )
        throws IllegalArgumentException, NumberFormatException
    {
        int start = arrayQName.lastIndexOf( '[' );
        int end = arrayQName.lastIndexOf( ']' );
        // Rejects text with no '[' or whose last ']' comes before the last '[', such as "a]b[".
        if ( start == -1 || end < start )
        {
            throw new IllegalArgumentException( "malformed arrayQName "+arrayQName );
        }

        int k=-1;
        int[] dims = new int[0];
        // Splits the last bracket group at commas; an empty entry means unbounded. "C[3][2,]"
        // gives {2,-1}, "C[]" gives {-1}, and a non-numeric entry throws NumberFormatException.
        for ( int i=start; i!=end ; i=k )
        {
            k = arrayQName.indexOf( ',', i+1 );
            if ( k==-1 )
            {
                k = end;
            }
            String dim = arrayQName.substring( i+1, k ).trim();
            dims = ArrayUtil.addElement( dims, dim.equals("") ? -1 : Integer.parseInt(dim) );
        }
        return dims;
    }

    public void writeSchema( electric.xml.Element schemaElement ) throws SchemaException
    {
        String soapenc = Namespaces.getPrefix( schemaElement, "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
        String wsdl = Namespaces.getPrefix( schemaElement, "http://schemas.xmlsoap.org/wsdl/", "wsdl" );
        String xsd = Namespaces.getPrefix( schemaElement, SchemaProperties.getDefaultSchema(), "xsd" );

        // The SOAP encoding namespace is always imported; the component's namespace is imported
        // only when it differs from this type's namespace.
        appendImport( schemaElement, "http://schemas.xmlsoap.org/soap/encoding/", null );

        if ( !getComponentType().getNamespace().equals( getNamespace() ) )
        {
            appendImport( schemaElement, getComponentType().getNamespace(), null );
        }

        electric.xml.Element complexTypeElement = schemaElement.addElement( xsd, "complexType" );
        complexTypeElement.setAttribute( "name", getName() );
        electric.xml.Element complexContentElement = complexTypeElement.addElement( xsd, "complexContent" );
        electric.xml.Element restrictionElement = complexContentElement.addElement( xsd, "restriction" );
        restrictionElement.setAttribute( "base", soapenc+":Array" );

        electric.xml.Element attributeElement = restrictionElement.addElement( xsd, "attribute" );
        attributeElement.setAttribute( "ref", soapenc+":arrayType" );
        try
        {
            // Passing no array writes the declared bounds with unbounded dimensions left empty,
            // and the clone keeps maxOccurs unchanged. A SchemaException from the component lookup
            // skips this catch and leaves writeSchema unchanged.
            String dimQName = getArrayTypeQName( null, schemaElement, getMaxOccurs().clone() );
            attributeElement.setAttribute( wsdl, "arrayType", dimQName );
        }
        catch ( IOException e )
        {
            throw new SchemaException( "array type failed with exception: "+e.getMessage() );
        }
    }

    public void writeType( IWriter writer ) throws IOException
    {
        String prefix = Namespaces.getPrefix( writer.getElement(), "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
        // Only the generic soapenc:Array type name is written here; the component and dimensions
        // are not part of it.
        writer.writeType( prefix+":Array" );
    }

    public void writeObject( IWriter writer, Object object ) throws IOException
    {
        // Passes this array type so the writer has the component type and dimensions available.
        writer.writeArray( this, object );
    }

    public void readObject( IReader reader, Value value ) throws IOException
    {
        reader.readArray( this, value );
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as it is without
     * being declared. The RuntimeException return type lets callers write "throw sneakyThrow(e)",
     * and the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }
}
