package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.util.reflect.OperationLookup;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The operations of a WSDL grouped by method name. A call is matched to one of them through
 * OperationLookup, which throws NoSuchMethodException or MethodAmbiguityException.
 */
public class Operations
{
    /**
     * Shared by every unknown name, so OperationLookup gets no candidates and throws
     * NoSuchMethodException.
     */
    private static final IOperation[] NONE = new IOperation[ 0 ];

    private WSDL wsdl;
    private Hashtable nameToOperations = new Hashtable();

    public Operations( WSDL wsdl )
    {
        this.wsdl = wsdl;
    }

    public WSDL getWSDL()
    {
        return wsdl;
    }

    /**
     * Synchronized with getOperations, so two callers adding overloads of one name cannot lose
     * each other's update.
     */
    public synchronized void addOperations( IOperation[] operations )
    {
        for( int i = 0; i < operations.length; i++ )
        {
            String name = operations[ i ].getMethodName();
            // Overloads sharing a method name are gathered into one array under that name.
            nameToOperations.put( name, ArrayUtil.addElement( getOperations( name ), operations[ i ] ) );
        }
    }

    /**
     * the operation matching the method's name and parameter types
     */
    public IOperation getOperation( Method method ) throws NoSuchMethodException
    {
        // Matches against every Java parameter type, whereas the overloads below use only the
        // input arguments.
        return getOperation( method.getName(), method.getParameterTypes() );
    }

    public IOperation getOperation( String name, Class[] classes ) throws NoSuchMethodException
    {
        return OperationLookup.getOperation( getOperations( name ), name, classes );
    }

    /**
     * the operation with this name and number of input arguments
     */
    public IOperation getOperation( String name, int inArgCount ) throws NoSuchMethodException
    {
        return OperationLookup.getOperation( getOperations( name ), name, inArgCount );
    }

    /**
     * the operation matching the input argument classes, sync or async
     */
    public IOperation getOperation( String name, Class[] inArgClasses, boolean async ) throws NoSuchMethodException
    {
        return OperationLookup.getOperation( getOperations( name ), name, inArgClasses, async );
    }

    /**
     * The lookups are not synchronized themselves, but reading the array goes through here under
     * the lock.
     */
    private synchronized IOperation[] getOperations( String name )
    {
        IOperation[] operations = (IOperation[]) nameToOperations.get( name );
        return operations == null ? NONE : operations;
    }
}
