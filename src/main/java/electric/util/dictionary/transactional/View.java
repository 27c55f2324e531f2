/*
 * Keeps one transaction's changes as Put or Remove markers in operations, over a cache of values
 * loaded from the TransactionalDictionary. Reads check the markers first, then the cache, then
 * load from the dictionary. The view registers itself with its transaction when made. Commit
 * replays every marker into the PersistentDictionary; commit and rollback both detach the view
 * from the dictionary. The keys() and elements() methods are built on ViewEnumeration and
 * DictionaryElements, so size() counts by walking the keys.
 */
package electric.util.dictionary.transactional;

import electric.transaction.Transaction;
import electric.util.dictionary.DictionaryElements;
import electric.util.dictionary.persistent.PersistentDictionary;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What one transaction sees of a TransactionalDictionary: its own puts and removes over the
 * store. Values it reads are fresh copies loaded from the store, so changing them touches nothing
 * else until they are put and the transaction commits; a rollback drops them.
 */
final class View
extends Dictionary
implements Transaction.IParticipant
  {
  private final TransactionalDictionary dictionary;
  private final Transaction transaction;
  private final Hashtable operations = new Hashtable(); // key -> Put or Remove
  private final Hashtable reads = new Hashtable(); // key -> copy loaded in this transaction

  View( TransactionalDictionary dictionary, Transaction transaction )
    {
    this.dictionary = dictionary;
    this.transaction = transaction;
    transaction.addParticipant( this );
    }

  public synchronized Object get( Object key )
    {
    Object operation = operations.get( key );
    // A Remove marker yields null, which hides any value still in the store.
    if( operation != null )
      return operation instanceof Put ? ((Put) operation).value : null;

    Object value = reads.get( key );
    // A null load is not cached, so a missing key is loaded again on each get.
    if( value == null && (value = dictionary.load( key )) != null )
      reads.put( key, value );

    return value;
    }

  public synchronized Object peek( Object key )
    {
    Object operation = operations.get( key );
    if( operation != null )
      return operation instanceof Put ? ((Put) operation).value : null;

    Object value = reads.get( key );
    // Unlike get, peek asks the store directly and caches nothing.
    return value != null ? value : getPersistentDictionary().peek( key );
    }

  public synchronized Object put( Object key, Object value )
    {
    if( !(key instanceof String) )
      throw new IllegalArgumentException( "key must be a string" );

    // The previous value comes from get, which may load it from the store and cache it.
    Object previous = get( key );
    operations.put( key, new Put( value ));
    return previous;
    }

  public synchronized Object remove( Object key )
    {
    Object previous = get( key );
    operations.put( key, Remove.REMOVE );
    // The cached copy is dropped because the Remove marker now answers every get for this key.
    reads.remove( key );
    return previous;
    }

  public int size()
    {
    int size = 0;
    // Each call walks every key, so the cost grows with the view's size.
    for( Enumeration e = keys(); e.hasMoreElements(); e.nextElement() )
      size++;

    return size;
    }

  public boolean isEmpty()
    {
    return !keys().hasMoreElements();
    }

  public Enumeration keys()
    {
    return new ViewEnumeration( this );
    }

  public Enumeration elements()
    {
    return new DictionaryElements( this );
    }

  Object getOperation( String key )
    {
    return operations.get( key );
    }

  Enumeration getOperationKeys()
    {
    return operations.keys();
    }

  PersistentDictionary getPersistentDictionary()
    {
    return dictionary.getPersistentDictionary();
    }

  public synchronized void commit()
    {
    try
      {
      PersistentDictionary store = getPersistentDictionary();
      for( Enumeration e = operations.keys(); e.hasMoreElements(); )
        {
        Object key = e.nextElement();
        Object operation = operations.get( key );
        if( operation instanceof Put )
          store.put( key, ((Put) operation).value );
        else
          store.remove( key );
        }
      }
    finally
      {
      // The finally block detaches the view even when a store put or remove throws; operations
      // already applied stay applied.
      dictionary.removeView( transaction );
      }
    }

  public void rollback()
    {
    dictionary.removeView( transaction );
    }
  }
