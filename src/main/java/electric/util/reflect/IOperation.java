package electric.util.reflect;

/**
 * An operation that can be selected by name and argument classes (see OperationLookup).
 */
public interface IOperation
{
   String getMethodName();

   /**
    * Operations passes a sync or async choice to OperationLookup, which can select on this flag.
    */
   boolean isAsync();

   int getInArgCount();

   Class[] getArgClasses() throws ClassNotFoundException;

   Class[] getInArgClasses() throws ClassNotFoundException;
}
