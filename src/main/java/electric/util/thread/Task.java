/*
 * A scheduled job that Tasks keeps in time order by at. Its tasks field is set by Tasks.add, so
 * remove works only once the task has been added.
 */
package electric.util.thread;

public class Task
{
	String name;
	Tasks tasks;
	Runnable runnable;
	long at;
	long after;
	long period;
	boolean newThread;


	public Task( Runnable runnable, String name, long at, long after, long period, boolean newThread )
	{
		this.runnable = runnable;
		this.name = name;
		// An at of zero means run now, for example when runAfter is given 0.
		this.at = at == 0 ? System.currentTimeMillis() : at;
		this.after = after;
		this.period = period;
		this.newThread = newThread;
	}

	public String toString()
	{
		return "Task( name="+name+", runnable="+runnable+", at="+at+", after="+after+", period="+period+", newThread="+newThread+" )";
	}

	public void remove()
	{
		tasks.remove( this );
	}

	public String getName()
	{
		return name;
	}

	public Runnable getRunnable()
	{
		return runnable;
	}

	public long getAt()
	{
		return at;
	}

	public long getAfter()
	{
		return after;
	}

	public long getPeriod()
	{
		return period;
	}

	public boolean isNewThread()
	{
		return newThread;
	}

}
