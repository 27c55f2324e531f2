/*
 * Orders configs by ascending load-on-startup value for startup sorting.
 */
package electric.servlet;

import electric.util.IComparator;

final class ConfigComparator implements IComparator {

  public int compare( Object one, Object two ){
    return ((Config)one).getLoadOnStartup() - ((Config)two).getLoadOnStartup();
  }
  
}
