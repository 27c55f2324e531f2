package electric.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bag of named properties. A property may have several values (addProperty); getProperty
 * returns the first of them. There is one application-wide context and one context per thread.
 * Instances compare by identity, so they can be used as Hashtable keys.
 */
public class Context {
    /**
     * One instance shared by every thread.
     */
    private static final Context application = new Context();

    /**
     * Each thread gets its own empty context on its first call to thread(); child threads do not
     * inherit it.
     */
    private static final ThreadLocal threadContexts = new ThreadLocal() {
        protected Object initialValue() {
            return new Context();
        }
    };

    // name -> Vector of values, in the order they were added
    private final Hashtable properties = new Hashtable();

    /**
     * Returns the application-wide context.
     */
    public static Context application() {
        return application;
    }

    /**
     * Returns the context of the current thread.
     */
    public static Context thread() {
        return (Context) threadContexts.get();
    }

    /**
     * Looks the property up in the given context (which may be null), then in the thread context,
     * then in the application context.
     */
    public static Object getProperty(Context context, String name) {
        // The first non-null value wins, so a name in the given context shadows the same name in
        // the thread and application contexts.
        Object value = context == null ? null : context.getProperty(name);
        if (value == null)
            value = thread().getProperty(name);
        if (value == null)
            value = application.getProperty(name);

        return value;
    }

    /**
     * Returns the system property, or null if it is not set or may not be read.
     */
    public static String getSystemProperty(String name) {
        return getSystemProperty(name, null);
    }

    public static String getSystemProperty(String name, String defaultValue) {
        try {
            // Under a security manager that forbids the read, the default is returned.
            return System.getProperty(name, defaultValue);
        } catch (SecurityException e) {
            return defaultValue;
        }
    }

    /**
     * Binds a context to a service object. Nothing in this program reads the binding back, so it
     * is not kept.
     */
    public static void set(Object service, Context context) {
    }

    /**
     * Removes the context bound to a service object; see set.
     */
    public static void remove(Object service) {
    }

    /**
     * Sets the property to this one value, replacing any earlier values; a null value removes it.
     */
    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
            return;
        }

        // Room for just the one value this call stores.
        Vector values = new Vector(1);
        values.addElement(value);
        properties.put(name, values);
    }

    /**
     * Adds a value to the property, keeping the values it already has.
     */
    public synchronized void addProperty(String name, Object value) {
        // Synchronized so that two adders of a new name cannot each create a Vector and lose one
        // of the values.
        Vector values = (Vector) properties.get(name);
        if (values == null)
            properties.put(name, values = new Vector());

        values.addElement(value);
    }

    /**
     * Returns the first value of the property, or null.
     */
    public Object getProperty(String name) {
        Vector values = (Vector) properties.get(name);
        // A name mapped to an empty Vector counts as absent.
        return values == null || values.isEmpty() ? null : values.firstElement();
    }

    /**
     * Returns all values of the property; empty if it has none.
     */
    public Enumeration getProperties(String name) {
        Vector values = (Vector) properties.get(name);
        // A copy is enumerated, so values added later do not show up in this enumeration.
        return values == null ? new Vector().elements() : ((Vector) values.clone()).elements();
    }

    /**
     * Returns the property as a string (its toString()), or null.
     */
    public String getStringProperty(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public String getStringProperty(String name, String defaultValue) {
        String value = getStringProperty(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the property as an int; a Number or a numeric string is read, anything else gives
     * the default.
     */
    public int getIntProperty(String name, int defaultValue) {
        Object value = getProperty(name);
        // Numbers are truncated by intValue; for example, 2.9 gives 2.
        if (value instanceof Number)
            return ((Number) value).intValue();

        try {
            // Surrounding whitespace is ignored, so " 42 " gives 42, while "4.2" gives the
            // default.
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public Enumeration getPropertyNames() {
        return properties.keys();
    }

    /**
     * Adds every value of the other context (which may be null) after the values of this one, so
     * on a name both have, getProperty still gives this context's value.
     */
    public void addContext(Context context) {
        // Adding a context to itself would double every value, so it is skipped.
        if (context == null || context == this)
            return;

        for (Enumeration names = context.getPropertyNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            for (Enumeration values = context.getProperties(name); values.hasMoreElements(); )
                addProperty(name, values.nextElement());
        }
    }

    public String toString() {
        // For example, a property a with the single value 1 prints as Context{a=[1]}.
        return "Context" + properties;
    }
}
