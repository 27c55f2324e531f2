package electric.util.directory;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter that tests for matching file name extensions.
 * <p/>
 */
public class ExtensionFilter implements FilenameFilter
{
  private String[] extensions;
  
  /**
   * @param extensions Array of file extensions (e.g, zip, usr) without leading
   * dot.
   */
  public ExtensionFilter( String[] extensions )
  {
    this.extensions = extensions;
  }
  
  public boolean accept( File dir, String name )
  {
    String lowerName = name.toLowerCase();
    
    for( int i = 0; i < extensions.length; i++ )
    {
      // Only the name is lower-cased, so an extension given in upper case never matches. There is
      // no dot check either, so "zip" also accepts "gzip".
      if ( lowerName.endsWith( extensions[i] ) )
      {
        return true;
      }
    }
    
    return false;
  }
}
