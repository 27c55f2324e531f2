package electric.security.guards.path;

import electric.security.IGuard;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PathGuards implements IPathGuards
{
	/**
	 * Shared empty enumeration returned for any uri without guards, so lookups on unknown uris
	 * never return null.
	 */
	private static final Enumeration NONE = new Vector().elements();

	private Hashtable uriToGuards;

	/**
	 * construct a new PathGuards
	 */

	public PathGuards()
	{
		uriToGuards = new Hashtable();
	}

	/**
	 * 
	 * @return true if this PathGuards is empty
	 */

	public boolean isEmpty()
	{
		return uriToGuards.isEmpty();
	}

	/**
	 * get all guards to match the given uri
	 * 
	 * @param uri
	 *            the given uri
	 * @return all guards to match the given uri
	 */

	public synchronized Enumeration getGuards(String uri)
	{
		Vector guards = (Vector) uriToGuards.get(uri);
		return (guards == null) ? NONE : guards.elements();
	}

	/**
	 * add a guard for the given uri
	 * 
	 * @param uri
	 *            the name prefix
	 * @param guard
	 *            the guard
	 */

	public synchronized void addGuard(String uri, IGuard guard)
	{
		// Keys are stored with a leading slash, so "a" and "/a" share one guard list.
		if (!uri.startsWith("/"))
		{
			uri = "/" + uri;
		}

		if (uri.endsWith("*"))
		{
			uri = uri.substring(0, uri.length() - 1);
		}

		// Guards accumulate in insertion order, and adding the same guard twice keeps both
		// entries.
		Vector guards = (Vector) uriToGuards.get(uri);
		if (guards == null)
		{
			guards = new Vector();
			guards.addElement(guard);
			uriToGuards.put(uri, guards);
		}
		else
		{
			guards.addElement(guard);
		}
	}
}
