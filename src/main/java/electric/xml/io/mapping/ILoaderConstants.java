package electric.xml.io.mapping;

import electric.util.log.Log;
import electric.util.path.Paths;

import java.io.File;

/**
 * Constants for locating and loading map files.
 */
public interface ILoaderConstants
{
    /** the platform-wide map file with the built-in type mappings */
    String STANDARDMAP = Paths.getElectricWebInfPath() + "maps" + File.separator + "standard.map";

    /** the map path used when the electric.mappings property is not set */
    String DEFAULT_MAPPATH = "." + ";" + Paths.getElectricWebInfPath() + "maps";

    String FILE_SEPARATOR = File.separator;

    /**
     * Like the paths above, this is computed once, when the interface is first initialised.
     */
    long MAPPING_EVENT = Log.getCode( "MAPPING" );
}
