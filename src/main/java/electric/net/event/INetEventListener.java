package electric.net.event;

/**
 * Listens to the events recorded by NetLog.
 */
public interface INetEventListener
{
    public void addedEvent( NetEvent event );

    public void removedEvent( NetEvent event );

    public void clearedEvents();
}
