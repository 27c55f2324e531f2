package electric.util.dictionary.transactional;

import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Enumeration;

/**
 * An enumeration of the keys for a view.
 *
 */
final class ViewEnumeration
implements Enumeration
  {
  /**
   * Returns the persistent keys not removed in the view, then the keys put in the view that are
   * absent from the store.
   */
  private View   view;
  private PersistentDictionary dictionary;
  private boolean    persistent = true;
  private Enumeration enumeration;
  private String     key        = null;

  ViewEnumeration( View view )
    {
    this.view       = view;
    dictionary      = view.getPersistentDictionary();
    enumeration     = dictionary.keys();

    // set to first key because hasMoreElements() is the normal way to start.
    advance();
    }

  public boolean hasMoreElements()
    {
    return key != null;
    }

  public Object nextElement()
    {
    // key holds the next key in advance; null means the enumeration is finished.
    String nextKey = key;

    advance();

    return nextKey;
    }

  /**
   * Advance to the next key.
   *
   */
  private void advance()
    {
    if( persistent )
      {
      while( enumeration.hasMoreElements() )
        {
        key = (String) enumeration.nextElement();

        // test whether the key, is removed in view
        if( view.getOperation( key ) instanceof Remove )
          continue;

        return;
        }

      // switch to created keys
      persistent = false;
      // Cleared so that running out of both phases leaves key null.
      key        = null;
      enumeration = view.getOperationKeys();
      }

    while( enumeration.hasMoreElements() )
      {
      key = (String) enumeration.nextElement();

      // test whether the key, is created in the view
      if( !(view.getOperation( key ) instanceof Put) || dictionary.get( key ) != null )
        continue;

      return;
      }

    key = null;
    }
  }
