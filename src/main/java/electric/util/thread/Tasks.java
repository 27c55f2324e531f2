/*
 * A single scheduler thread keeps its tasks sorted by due time. getNextTask waits until the head
 * is due, then removes it and returns it. run either executes the task inline or passes it to the
 * thread pool, then re-adds a recurring task with its next due time. add, remove and the
 * rescheduling step all lock this object, and current with currentRemoved lets a task cancel
 * itself while it is running.
 */
package electric.util.thread;

import electric.util.ArrayUtil;

public class Tasks extends Thread
{
	private static Tasks shared;

	private ThreadPool threadPool;
	/**
	 * Kept in ascending order of at. A task with an equal time goes after the existing ones,
	 * because every comparison is a strict less-than.
	 */
	private Task[] tasks = new Task[ 0 ];
	private boolean shutdown;
	/**
	 * When remove finds the task missing from the array, it matches against current and sets
	 * currentRemoved, which stops the task from being rescheduled.
	 */
	private Task current;
	private boolean currentRemoved;



	public Tasks()
	{
		this( ThreadPool.getShared() );
	}



	public Tasks( ThreadPool threadPool )
	{
		this.threadPool = threadPool;
	}



	public Task runAt( Runnable runnable, long at, String name, long period, boolean newThread  )
	{
		if ( at == 0 )
			at = System.currentTimeMillis();

		// An after of -1 marks a task scheduled by absolute time.
		Task task = new Task( runnable, name, at, -1, period, newThread );
		add( task );
		return task;
	}



	public Task runAt( Runnable runnable, long at )
	{
		return runAt( runnable, at, "unnamed", 0, false );
	}



	public Task runAfter( Runnable runnable, long after, String name, long period, boolean newThread )
	{
		// For example, after=500 at time 1000 gives at=1500.
		Task task = new Task( runnable, name, after+System.currentTimeMillis(), after, period, newThread );
		add( task );
		return task;
	}



	public Task runAfter( Runnable runnable, long after )
	{
		return runAfter( runnable, after, "unnamed", 0, false );
	}





	public synchronized void add( Task task )
	{
		task.tasks = this;

		if ( tasks.length == 0 )
		{
			tasks = new Task[]{ task };
			// A new head changes how long getNextTask must wait, so the scheduler is woken to
			// recompute its sleep.
			notify();
		}
		else
			if ( task.at < tasks[ 0 ].at )
			{
				tasks = (Task[]) ArrayUtil.insertElement( tasks, task );
				notify();
			}
			else
				if ( task.at < tasks[ tasks.length-1 ].at )
				{
					//  new task goes somwhere in the middle

					for ( int i=1; i<tasks.length; i++ )
						if ( task.at < tasks[ i ].at )
						{
							tasks = (Task[]) ArrayUtil.insertElementAt( tasks, task, i );
							return;
						}
				}
				else
					//  will be the last task
					tasks = (Task[]) ArrayUtil.addElement( tasks, task );
	}


	public synchronized void remove( Task task )
	{
		int indexOf = ArrayUtil.indexOf( task, tasks );

		if ( indexOf == -1 ) {
			if ( task == current )
				currentRemoved = true;
			return;
		}

		tasks = (Task[]) ArrayUtil.removeElementAt( tasks, indexOf );

		//  if removing first element, notify so that the wait is re-evaluated

		if ( indexOf == 0 )
			notify();
	}




	public void run()
	{
		while ( true )
		{
			Task task = getNextTask();
			if ( task == null )
				return;

			if ( task.newThread  ) {
				threadPool.run( task.runnable );
			}
			else
				try
				{
					task.runnable.run();
				}
				catch (Throwable ignore) {}

			//  check if recurring

			synchronized ( this ) {
				// The period counts from when the run ends. For a task passed to the pool it
				// counts from the handoff instead. With a period of 1000 and a finish at 5000, the
				// task is re-added with an at of 6000.
				if ( task.period > 0 && !currentRemoved ) {
					task.at = System.currentTimeMillis() + task.period;
					add( task );
				}
				current = null;
			}
		}
	}



	public synchronized Task getNextTask() {
		while ( true )
		{
			if ( shutdown )
				return null;

			if ( tasks.length == 0 )
				try
				{
					wait();
				}
				catch (InterruptedException ignore) {}
			else
			{
				Task task = tasks[ 0 ];
				// If the head is at 1500 and the time is 1200, the thread waits 300 ms or until
				// add, remove or shutdown notifies it. It then loops and checks again.
				long sleep = task.at - System.currentTimeMillis();

				if ( sleep <= 0 )
				{
					remove( task );
					current = task;
					currentRemoved = false;
					return task;
				}

				try
				{
					//  wait until current top task is ready to run.  we'll wait less if
					//  another task gets added as the top task
					wait( sleep );
				}
				catch (InterruptedException ignore) {}
			}
		}
	}


	public synchronized void shutdown() {
		shutdown = true;
		notify();
	}


	/**
	 * The class lock ensures only one shared daemon scheduler is created and started.
	 */
	public static synchronized Tasks getShared() {
		if ( shared != null )
			return shared;

		shared = new Tasks();
		shared.setDaemon( true );
		shared.start();
		return shared;
	}

}
