package electric.util.thread;

/**
 *  A class designated to monitor a thread that either has a predetermined
 *  length of operation, or may never complete.
 */

public class Monitor implements Runnable
{
	/**
	 * Result codes returned by start.
	 */
	public static int INTERRUPTED = 1, FINISHED = 2;

	private long	milliseconds;
	private Runnable runnable;
	private Thread	parentThread;
	private boolean parentInterrupted;

	private Monitor( long milliseconds, Runnable runnable, Thread parentThread )
	{
		this.milliseconds = milliseconds;
		this.runnable = runnable;
		this.parentThread = parentThread;
	}


	/**
	 *  Starts the given runnable but only allows it to run for the given period
	 *  of time.  If the runnable finished before the time expires <code>FINISHED</code>
	 *  will be returned, or <code>INTERRUPTED</code> otherwise.
	 *
	 *  @param milliseconds	length of time runnable is allowed to run
	 */

	public static int start( long milliseconds, Runnable runnable )
	{
		// Stays FINISHED unless the worker is still alive once the sleep ends.
		int result = FINISHED;

		Monitor monitor = new Monitor( milliseconds, runnable, Thread.currentThread() );
		Thread thread = new Thread( monitor );
		boolean slept = false;

		thread.start();

		try
		{
			// The worker interrupts this thread when it finishes, which ends the sleep early.
			Thread.sleep( milliseconds );
			slept = true;
		}
		catch ( Throwable ex )	{}	//  interrupted

		synchronized( monitor )
		{
			monitor.parentThread = null;

			if ( slept && monitor.parentInterrupted )
				Thread.interrupted();
		}

		if ( thread.isAlive() )
		{
			// The interrupt only asks the runnable to stop, and it may keep running after
			// INTERRUPTED is returned.
			thread.interrupt();
			result = INTERRUPTED;
		}

		return result;
	}


	/**
	 * An exception from the runnable skips the parent interrupt, so start then sleeps the full
	 * time.
	 */
	public void run()
	{
		//  run runnable

		runnable.run();

		//  finished, interrupt parent that may be sleeping

		synchronized( this )
		{
			if ( parentThread != null )
			{
				parentThread.interrupt();
				parentInterrupted = true;
			}
		}
	}
}
