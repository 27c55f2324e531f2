/*
 * Holds one registry account: a name and password, publish and admin flags, the keys of the
 * businesses, services, bindings, tModels and assertions it owns, a count limit for each of those
 * kinds, and a message-size limit. Each key kind is a String array with add, remove, get and owns
 * methods: add and remove replace the array with the one ArrayUtil returns, and owns is a
 * membership test on that array. Fields are public and also reachable through bean-style getters
 * and setters. Identity rests on the name alone, as equals and hashCode show, and no method here
 * compares the key arrays against the limits.
 */
package electric.uddi.admin;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedWriter;

import java.io.IOException;

public final class User implements INamed
{
	/**
	 * Each count limit defaults to Integer.MAX_VALUE (2147483647), so a new User has no practical
	 * cap until a setter lowers it.
	 */
	private static final int DEFAULT_MAX_BUSINESSES = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_SERVICES = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_BINDINGS = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_TMODELS = Integer.MAX_VALUE;
	private static final int DEFAULT_MAX_ASSERTIONS = Integer.MAX_VALUE;
	/**
	 * 2 * 1024 * 1024 = 2,097,152, the starting value of maxMessageSize.
	 */
	private static final int DEFAULT_MAX_MESSAGE_SIZE = 2 * 1024 * 1024;

	public String name;
	public String password;
	public boolean publish;
	public boolean admin;

	/**
	 * Key arrays start empty rather than null, so getters and owns checks work on a fresh User
	 * without a null test.
	 */
	public String[] businessKeys = new String[0];
	public String[] serviceKeys = new String[0];
	public String[] bindingKeys = new String[0];
	public String[] tModelKeys = new String[0];
	public String[] assertionKeys = new String[0];
	public int maxBusinesses = DEFAULT_MAX_BUSINESSES;
	public int maxServices = DEFAULT_MAX_SERVICES;
	public int maxBindings = DEFAULT_MAX_BINDINGS;
	public int maxTModels = DEFAULT_MAX_TMODELS;
	public int maxAssertions = DEFAULT_MAX_ASSERTIONS;
	public int maxMessageSize = DEFAULT_MAX_MESSAGE_SIZE;

	// ------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------

	public User()
	{
	}

	/**
	 * Only name and password are set here; both flags stay false and every limit keeps its
	 * default.
	 */
	public User( String name, String password )
	{
		this.name = name;
		this.password = password;
	}

	// ------------------------------------------------------------------
	// Object methods
	// ------------------------------------------------------------------

	public String toString()
	{
		// Serializes this User through an EncodedWriter into a "User" element and prints that
		// element; if serialization throws IOException, the exception's own text is returned
		// instead, so toString never throws it.
		try
		{
			IWriter writer = new EncodedWriter( "User" );
			writer.writeObject( this );
			return writer.getElement().toString();
		}
		catch ( IOException e )
		{
			return e.toString();
		}
	}

	public boolean equals( Object object )
	{
		if ( this == object )
		{
			return true;
		}
		if ( !( object instanceof User ) )
		{
			return false;
		}

		// Users are equal by name alone; a null name throws NullPointerException when compared
		// against another User. hashCode is derived from the name to match.
		return name.equals( ( (User)object ).name );
	}

	public int hashCode()
	{
		// A null name hashes to 0, so a nameless User can sit in a hashed collection; equal names
		// give equal hashes, matching equals.
		return name == null ? 0 : name.hashCode();
	}

	// ------------------------------------------------------------------
	// Property methods
	// ------------------------------------------------------------------

	public void setName( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPublish( boolean publish )
	{
		this.publish = publish;
	}

	public boolean getPublish()
	{
		return publish;
	}

	public void setAdmin( boolean admin )
	{
		this.admin = admin;
	}

	public boolean getAdmin()
	{
		return admin;
	}

	/**
	 * Assigns the array returned by ArrayUtil.addElement back to businessKeys; callers holding the
	 * old array from getBusinessKeys do not see the change through this field.
	 */
	public void addBusinessKey( String businessKey )
	{
		businessKeys = (String[])ArrayUtil.addElement( businessKeys,
				businessKey );
	}

	public void removeBusinessKey( String businessKey )
	{
		businessKeys = (String[])ArrayUtil.removeElement( businessKeys,
				businessKey );
	}

	public String[] getBusinessKeys()
	{
		return businessKeys;
	}

	public int getMaxBusinesses()
	{
		return maxBusinesses;
	}

	public void setMaxBusinesses( int maxBusinesses )
	{
		this.maxBusinesses = maxBusinesses;
	}

	/**
	 * Membership test on businessKeys through ArrayUtil.contains; the other owns methods do the
	 * same on their own arrays.
	 */
	public boolean ownsBusiness( String businessKey )
	{
		return ArrayUtil.contains( businessKey, businessKeys );
	}

	/**
	 * The service, binding, tModel and assertion methods below follow the same add, remove, get,
	 * limit and owns pattern as the business methods.
	 */
	public void addServiceKey( String serviceKey )
	{
		serviceKeys = (String[])ArrayUtil.addElement( serviceKeys, serviceKey );
	}

	public void removeServiceKey( String serviceKey )
	{

		serviceKeys = (String[])ArrayUtil.removeElement( serviceKeys,
				serviceKey );
	}

	public String[] getServiceKeys()
	{
		return serviceKeys;
	}

	public int getMaxServices()
	{
		return maxServices;
	}

	public void setMaxServices( int maxServices )
	{
		this.maxServices = maxServices;
	}

	public boolean ownsService( String serviceKey )
	{
		return ArrayUtil.contains( serviceKey, serviceKeys );
	}

	public void addBindingKey( String bindingKey )
	{
		bindingKeys = (String[])ArrayUtil.addElement( bindingKeys, bindingKey );
	}

	public void removeBindingKey( String bindingKey )
	{

		bindingKeys = (String[])ArrayUtil
				.removeElement( bindingKeys, bindingKey );
	}

	public String[] getBindingKeys()
	{
		return bindingKeys;
	}

	public int getMaxBindings()
	{
		return maxBindings;
	}

	public void setMaxBindings( int maxBindings )
	{
		this.maxBindings = maxBindings;
	}

	public boolean ownsBinding( String bindingKey )
	{
		return ArrayUtil.contains( bindingKey, bindingKeys );
	}

	public void addTModelKey( String tModelKey )
	{
		tModelKeys = (String[])ArrayUtil.addElement( tModelKeys, tModelKey );
	}

	public void removeTModelKey( String tModelKey )
	{

		tModelKeys = (String[])ArrayUtil.removeElement( tModelKeys, tModelKey );
	}

	public String[] getTModelKeys()
	{
		return tModelKeys;
	}

	public int getMaxTModels()
	{
		return maxTModels;
	}

	public void setMaxTModels( int maxTModels )
	{
		this.maxTModels = maxTModels;
	}

	public boolean ownsTModel( String tModelKey )
	{
		return ArrayUtil.contains( tModelKey, tModelKeys );
	}

	public void addAssertionKey( String assertionKey )
	{
		assertionKeys = (String[])ArrayUtil.addElement( assertionKeys,
				assertionKey );
	}

	public void removeAssertionKey( String assertionKey )
	{

		assertionKeys = (String[])ArrayUtil.removeElement( assertionKeys,
				assertionKey );
	}

	public String[] getAssertionKeys()
	{
		return assertionKeys;
	}

	public int getMaxAssertions()
	{
		return maxAssertions;
	}

	public void setMaxAssertions( int maxAssertions )
	{
		this.maxAssertions = maxAssertions;
	}

	public boolean ownsAssertion( String assertionKey )
	{
		return ArrayUtil.contains( assertionKey, assertionKeys );
	}

	public int getMaxMessageSize()
	{
		return maxMessageSize;
	}

	/**
	 * Only stored and returned here; a value set here replaces the 2,097,152 default.
	 */
	public void setMaxMessageSize( int maxMessageSize )
	{
		this.maxMessageSize = maxMessageSize;
	}
}
