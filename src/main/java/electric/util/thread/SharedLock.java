package electric.util.thread;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Lock on a key that also carries properties from one holder to the next. It is not
 * re-entrant: obtaining a key that is held, even by the same thread, waits until the holder
 * calls release (which any thread may do). Every holder of a key gets the same SharedLock object.
 */
public class SharedLock {
    // key -> SharedLock; an entry goes away once nothing refers to its key any more
    private static final Map sharedLocks = new WeakHashMap();

    private final Hashtable properties = new Hashtable();
    private volatile Lock lock;

    private SharedLock() {
    }

    /**
     * Obtains the lock for the key, waiting while another holder has it.
     */
    public static SharedLock obtain(Object key) {
        // Waits for the key before taking the map's monitor, so a blocked caller does not hold up
        // obtain for other keys.
        Lock lock = Lock.obtain(key);
        SharedLock sharedLock;
        synchronized (sharedLocks) {
            sharedLock = (SharedLock) sharedLocks.get(key);
            if (sharedLock == null)
                sharedLocks.put(key, sharedLock = new SharedLock());
        }

        // The latest holder's Lock replaces the previous one; properties stay, since the object is
        // reused while its key is referenced.
        sharedLock.lock = lock;
        return sharedLock;
    }

    public void setProperty(String name, Object value) {
        // Hashtable rejects a null name or value with NullPointerException.
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Releases the lock, letting the next waiter for the key obtain it.
     */
    public void release() {
        lock.release();
    }
}
