package electric.transaction;

import java.util.Vector;

/**
 * A unit of work bound to the current thread. Participants (such as the per-transaction views of
 * a transactional dictionary) join it and are told to commit or roll back when it ends.
 */
public final class Transaction
{
    /**
     * Something whose changes are applied on commit and discarded on rollback.
     */
    public interface IParticipant
    {
        void commit();

        void rollback();
    }

    /**
     * Each thread has its own transaction.
     */
    private static final ThreadLocal current = new ThreadLocal();

    /**
     * The join order is the commit order.
     */
    private final Vector participants = new Vector();

    /**
     * starts a transaction on this thread
     */
    public static void begin()
    {
        // Transactions do not nest.
        if( current.get() != null )
            throw new IllegalStateException( "a transaction is already in progress on this thread" );

        current.set( new Transaction() );
    }

    /**
     * the transaction of this thread, or null
     */
    public static Transaction current()
    {
        return (Transaction) current.get();
    }

    /**
     * ends the transaction of this thread and commits its participants in the order they joined.
     * If one fails, it and the ones after it are rolled back and the failure is thrown.
     */
    public static void commit()
    {
        // The thread's transaction is cleared first. Even if a participant fails, the thread is
        // left free to begin again.
        Transaction transaction = end();
        if( transaction == null )
            throw new IllegalStateException( "no transaction in progress on this thread" );

        // i marks the first participant not yet committed. On success it equals size, so the
        // finally block rolls nothing back.
        int i = 0;
        try
        {
            for( ; i < transaction.participants.size(); i++ )
                ( (IParticipant) transaction.participants.elementAt( i ) ).commit();
        }
        finally
        {
            // The failing participant and the ones after it are rolled back. Earlier commits
            // stand.
            for( int j = i; j < transaction.participants.size(); j++ )
                ( (IParticipant) transaction.participants.elementAt( j ) ).rollback();
        }
    }

    /**
     * ends the transaction of this thread, if any, and rolls back its participants
     */
    public static void rollback()
    {
        // Does nothing when no transaction is in progress.
        Transaction transaction = end();
        if( transaction != null )
            for( int i = 0; i < transaction.participants.size(); i++ )
                ( (IParticipant) transaction.participants.elementAt( i ) ).rollback();
    }

    /**
     * joins the participant to this transaction
     */
    public void addParticipant( IParticipant participant )
    {
        // Not deduplicated: a participant added twice is committed twice.
        participants.addElement( participant );
    }

    private static Transaction end()
    {
        Transaction transaction = (Transaction) current.get();
        current.set( null );
        return transaction;
    }
}
