/*
 * A fixed-capacity pool of worker threads fed from a shared queue. The tasks Vector serves both as
 * the queue and as the lock that guards every counter and the thread array. run(Runnable) starts a
 * new worker only when idle workers cannot cover the queue. Workers take runnables in FIFO order,
 * and each worker exits either when the pool is stopped or when overflow says the pool has shrunk.
 */
package electric.util.thread;

import electric.util.ArrayUtil;

import java.util.Vector;

public final class ThreadPool implements Runnable {

	private static ThreadPool SHARED;

	private static int DEFAULT_MAX_THREADS = 50;

	private boolean stop, daemons;
	/**
	 * allocated counts threads created, running counts those inside a runnable, waiting counts
	 * idle ones, and overflow counts threads still to retire after a shrink.
	 */
	private int allocated, running, waiting, overflow;
	private Vector tasks = new Vector();
	private Thread[] threads;

	static {
		initSharedThreadPool();
	}

	public ThreadPool( int maxThreads, boolean daemons )
	{
		threads = new Thread[ maxThreads ];
		this.daemons = daemons;
	}

	/**
	 * Only initSharedThreadPool reads this value, and it runs during class initialization before
	 * any call here can happen. The shared pool therefore keeps the size it was built with.
	 */
	public static void setDefaultMaxThreads( int maxThreads )
	{
		DEFAULT_MAX_THREADS = maxThreads;
	}

	public int getMaxThreads()
	{
		synchronized ( tasks )
		{
			return threads.length-overflow;
		}
	}

	public void setMaxThreads( int maxThreads )
	{
		synchronized ( tasks )
		{
			overflow = 0;
			if ( maxThreads > threads.length )
			{
				threads = (Thread[]) ArrayUtil.grow( threads, maxThreads );
			}
			else
				if ( maxThreads < threads.length )
				{
					// For example, shrinking from 50 to 30 sets overflow to 20, so getMaxThreads
					// reports 30. Twenty workers then exit at the top of their loop.
					overflow = (threads.length-maxThreads);
				}
		}
	}

	public int getAllocated()
	{
		synchronized ( tasks )
		{
			return allocated;
		}
	}

	public int getRunning()
	{
		synchronized ( tasks )
		{
			return running;
		}
	}

	public int getWaiting()
	{
		synchronized ( tasks )
		{
			return waiting;
		}
	}

	public void run( Runnable runnable )
	{
		synchronized ( tasks )
		{
			// With 1 idle worker and an empty queue, 1 <= 0 is false and no thread is started,
			// because the idle worker will take the runnable. With 0 idle and 0 queued, a new
			// thread is created if capacity allows.
			if ( !stop && waiting <= tasks.size() && allocated < threads.length )
			{
				Thread thread = new Thread( this );
				thread.setDaemon( daemons );
				threads[ allocated++ ] = thread;
				thread.start();
			}

			tasks.addElement( runnable );
			// One notify per enqueued runnable wakes one idle worker.
			tasks.notify();
		}
	}


	public void run()
	{
		while ( true )
		{
			Runnable runnable=null;

			synchronized ( tasks )
			{
				if ( stop )
					return;

				// Exiting workers are removed from the threads array, so allocated and the array
				// stay in step.
				if ( overflow > 0 )
				{
					//  time to cut down number of threads
					threads = (Thread[]) ArrayUtil.removeElementIdentity( threads, Thread.currentThread() );
					overflow--;
					allocated--;
					return;
				}

				waiting++;
				while ( !stop && tasks.isEmpty() )
					try { tasks.wait(); } catch ( InterruptedException ex ) {}

				if ( stop || tasks.isEmpty() )
					return;

				//  grab next runnable from the queue
				runnable = (Runnable) tasks.elementAt ( 0 );
				tasks.removeElementAt( 0 );
				waiting--;
				running++;
			}

			//  run runnable outside of the synch block so that other threads can run
			//  meanwhile

			try{ runnable.run(); } catch ( Throwable ex ) {}

			synchronized ( tasks )
			{
				// Anything thrown by the runnable is caught above, so the thread carries on.
				running--;
			}
		}
	}

	public void shutdown()
	{
		synchronized ( tasks )
		{
			// Interrupting each thread wakes waiting workers. They catch the interrupt, see stop
			// and return.
			stop = true;
			for ( int i=0; i<threads.length; i++ )
				if ( threads[i] != null )
					threads[i].interrupt();
		}
	}


	/////////////////////////////////////////////////////	STATIC

	private static void initSharedThreadPool() {
		SHARED = new ThreadPool( DEFAULT_MAX_THREADS, true );
	}

	public static ThreadPool getShared() {
		return SHARED;
	}

}
