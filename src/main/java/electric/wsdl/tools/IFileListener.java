package electric.wsdl.tools;

/**
 * Told about each file written by WSDL2Java.
 */
public interface IFileListener
{
    /**
     * Called once for each written file, with its name and directory.
     */
    void written( String fileName, String directory );
}
