/*
 * Routes each dictionary call either straight to one shared PersistentDictionary or, when the
 * calling thread has a current Transaction, to a View kept for that transaction. Views are made on
 * first use by getDictionary and stay in transactionToView until removeView drops them. clear,
 * delete, load and the sync and encoding settings always act on the persistent dictionary
 * directly.
 */
package electric.util.dictionary.transactional;

import electric.transaction.Transaction;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A dictionary that is transactional on a per thread level and provides capability to have
 * each thread see its own view of the dictionary's contents.
 *
 */
public class TransactionalDictionary
extends Dictionary
  {
  private PersistentDictionary persistentDictionary;
  private Hashtable transactionToView = new Hashtable();

  public TransactionalDictionary( String root )
    {
    this( root, false );
    }

  public TransactionalDictionary( String root, boolean reset )
    {
    // noCreate is true, so a missing root folder is not made here; PersistentDictionary.put
    // creates it on the first write.
    persistentDictionary = new PersistentDictionary( root, reset, true );
    }

  public String toString()
    {
    return "TransactionalDictionary( "+persistentDictionary+", views "+transactionToView+" )";
    }

  public String getRoot()
    {
    return persistentDictionary.getRoot();
    }

  public Object get( Object key )
    {
    return getDictionary().get( key );
    }

  public Object put( Object key, Object value )
    {
    return getDictionary().put( key, value );
    }

  public Object remove( Object key )
    {
    return getDictionary().remove( key );
    }

  public int size()
    {
    return getDictionary().size();
    }

  public boolean isEmpty()
    {
    return getDictionary().isEmpty();
    }

  public Enumeration keys()
    {
    return getDictionary().keys();
    }

  public Enumeration elements()
    {
    return getDictionary().elements();
    }

  /**
   * Bypasses any view, so entries are deleted from the store even inside a transaction.
   */
  public void clear()
    {
    persistentDictionary.clear();
    }

  public void delete()
    {
    persistentDictionary.delete();
    }

  Object load( Object key )
    {
    return persistentDictionary.load( key );
    }

  public Object peek( Object key )
    {
    Dictionary dictionary = getDictionary();
    // peek is not part of Dictionary, so the target is cast to whichever of the two types
    // getDictionary returned.
    if( dictionary instanceof PersistentDictionary )
      return ((PersistentDictionary) dictionary).peek( key );
    else
      return ((View) dictionary).peek( key );
    }

  public void setSync( boolean sync )
    {
    persistentDictionary.setSync( sync );
    }

  public boolean getSync()
    {
    return persistentDictionary.getSync();
    }

  /**
   * Synchronized so that the view lookup and insert happen together, and two threads sharing a
   * transaction get one View, not two.
   */
  private synchronized Dictionary getDictionary()
    {
    Transaction transaction = Transaction.current();
    if( transaction == null )
      return persistentDictionary;

    View view = (View) transactionToView.get( transaction );
    if( view == null )
      transactionToView.put( transaction, view = new View( this, transaction ));

    return view;
    }

  void removeView( Transaction t )
    {
    transactionToView.remove( t );
    }

  public PersistentDictionary getPersistentDictionary()
    {
    return persistentDictionary;
    }

  public boolean getEncoded()
    {
    return persistentDictionary.getEncoded();
    }

  public void setEncoded( boolean encoded )
    {
    persistentDictionary.setEncoded( encoded );
    }
  }
