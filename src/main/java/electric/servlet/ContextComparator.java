/*
 * Orders contexts by path, descending, so "/app/x" precedes its prefix "/app".
 */
package electric.servlet;

import electric.util.IComparator;

final class ContextComparator implements IComparator {

  public int compare( Object one, Object two ){
    return ((HTTPContext)two).getPath().compareTo( ((HTTPContext)one).getPath() );
  }

}
