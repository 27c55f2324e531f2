package electric.xml.io.mapping;

import electric.util.directory.ExtensionFilter;
import electric.util.io.FileUtil;
import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.Mappings;
import electric.xml.io.schema.SchemaException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Loads the map files named by a ';' separated path. An entry is either a directory, whose
 * *.map files are read in name order, or a single map file; missing entries are skipped.
 */
public class MapFileLoader
{
    public void loadMapFiles( String path ) throws ParseException, IOException, SchemaException
    {
        // Entries are loaded left to right. Surrounding spaces are trimmed, and empty entries
        // between two ';' are skipped.
        for( StringTokenizer tokens = new StringTokenizer( path, ";" ); tokens.hasMoreTokens(); )
        {
            File entry = new File( tokens.nextToken().trim() );

            if( entry.isDirectory() )
            {
                File[] files = FileUtil.listFiles( entry, new ExtensionFilter( new String[]{ ".map" } ) );
                // Sorting fixes the load order, so it does not depend on the order in which the
                // file system lists files.
                Arrays.sort( files );

                for( int i = 0; i < files.length; i++ )
                    loadMapFile( files[ i ] );
            }
            else if( entry.isFile() )
            {
                // An entry that is neither a directory nor a file, for example a missing one, is
                // skipped without error.
                loadMapFile( entry );
            }
        }
    }

    /**
     * The canonical path is passed on, so one file reached through different paths is read once.
     */
    private void loadMapFile( File file ) throws ParseException, IOException, SchemaException
    {
        // The canonical path is resolved before the document is parsed.
        Mappings.readMapping( file.getCanonicalPath(), new Document( file ) );
    }
}
