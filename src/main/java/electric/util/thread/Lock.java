package electric.util.thread;

import java.util.Hashtable;

/**
 * One Lock per key at a time, held in a shared table; release must be called or waiters block
 * forever.
 */
public class Lock
{
	//  used by Lock to ensure only 1 thread has a lock for any given key

	private static final Hashtable keyToLock = new Hashtable();

	private Object key;



	/**
	 *  Obtain a lock for the given key or wait until one already obtained by
	 *  another thread is released.
	 *
	 *  @param key	objected used for obtaining the lock
	 */

	public static Lock obtain( Object key )
	{
		// Retries because another waiter may take the key first after the same notifyAll.
		while ( true )
		{
			Lock lock;

			synchronized ( keyToLock )
			{
				lock = (Lock) keyToLock.get( key );
				if ( lock == null )
				{
					keyToLock.put( key, lock = new Lock(key) );
					return lock;
				}
			}

			// A release between leaving the table lock and this wait is seen by checking the
			// table again before waiting, and the loop then tries again.
			synchronized ( lock )
			{
				if ( keyToLock.get(key) != lock )
					continue;

				//  wait for the lock to be released

				try
				{
					// An interrupt is swallowed and the loop tries again.
					lock.wait();

					//  now try to obtain lock

					synchronized ( keyToLock )
					{
						if ( !keyToLock.containsKey(key) )
						{
							// The old Lock object is put back and reused for the new holder.
							keyToLock.put( key, lock );	//  set lock for key
							return lock;
						}
					}
				}
				catch ( InterruptedException ex )
				{
				}
			}
		}
	}



	/**
	 *  constructor
	 */

	private Lock( Object key )
	{
		this.key = key;
	}


	/**
	 *  release the lock aquired for key.
	 */

	public synchronized void release()
	{
		// Removing the key before notifyAll lets a woken waiter see the key as free.
		keyToLock.remove( key );
		notifyAll();
	}
}
