package electric.uddi;

import electric.uddi.admin.User;
import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Relates two businesses by key through a keyedReference; it is complete once a user has asserted
 * each side, as recorded in fromUserName and toUserName.
 */
public final class Assertion implements ISerializable, IUDDIConstants 
{
    private String fromKey;
    private String toKey;
    private Identifier keyedReference;
    private String fromUserName;
    private String toUserName;
    	
    
    public Assertion()
    {
    }

    public Assertion( Business fromBusiness, Business toBusiness, Identifier keyedReference )
    {
	// Both businesses must be non-null; only their keys are kept.
	this( fromBusiness.getBusinessKey(), toBusiness.getBusinessKey(), keyedReference );
    }

    public Assertion( String fromKey, String toKey, Identifier keyedReference )
    {
	this.fromKey = fromKey;
	this.toKey = toKey;
	this.keyedReference = keyedReference;
    }

    public String toString()
    {
	 try
	 {
	     IWriter writer = new LiteralWriter( new Element( "publisherAssertion" ));
	     write( writer, true );
	     // Writes into a scratch root, then returns its first child, which is the
	     // publisherAssertion element with user names.
	     return writer.getElement().getFirstElement().toString();
	 }
	 catch ( IOException e)
	 {
	     return e.toString();
	 }
    }

    /**
     * check whether the attribute of this class are equal to the attributes of the passed obj.
     * 
     * @param obj
     *                   object to comparetion to.
     * @return true if the obj passed is equal to this object, false otherwise.
     */
    public boolean equals( Object obj )
    {
	// Equality covers the two keys and the keyedReference only; assertions that differ only in
	// user names are equal.
	if ( this == obj )
	{
	    return true;
	}
	else if ( obj instanceof Assertion )
	{
	    Assertion element = (Assertion) obj;

	    if ( !ArrayUtil.equals( fromKey, element.fromKey ) )
	    {
		return false;
	    }
	    if ( !ArrayUtil.equals( toKey, element.toKey ) )
	    {
		return false;
	    }
	    if ( !ArrayUtil.equals( keyedReference, element.keyedReference ) )
	    {
		return false;
	    }
	    return true;
	}
	else
	{
	    return false;
	}
    }

    /**
     * Set the fromKey for this assertion
     */
    public void setFromKey( String fromKey )
    {
	this.fromKey = fromKey;
    }

    /**
     * Get the fromKey for this assertion
     */
    public String getFromKey()
    {
	return fromKey;
    }

    /**
     * Set the toKey for this assertion
     */
    public void setToKey( String toKey )
    {
	this.toKey = toKey;
    }

    /**
     * Get the toKey for this assertion
     */
    public String getToKey()
    {
	return toKey;
    }

    /**
     * @return the other key.
     */
    public String getRelatedKey( String key )
    {
	// The key must be non-null. If fromKey and toKey are equal, toKey is returned. A key matching
	// neither end gives null.
	if ( key.equals( fromKey ))
        {
	     return toKey;
        }
	else if ( key.equals( toKey ))
	{
	    return fromKey;
	}
	else
	{
	   return null;
	}
    }

    /**
     * Get the keyedReference control identifier for this assertion
     */
    public Identifier getKeyedReference()
    {
	return keyedReference;
    }

    /**
     * Set the keyedReference control identifier for this assertion
     */
    public void setKeyedReference( Identifier keyedReference )
    {
	this.keyedReference = keyedReference;
    }

    /**
     * Since there is no identity to assertion, just caclulate it.
     */
    public String getAssertionKey()
    {
        // Built by plain concatenation with no separator, e.g. fromKey "A", toKey "B", name "n",
        // value "v", tModelKey "t" gives "ABnvt". keyedReference must be non-null.
        return fromKey + toKey + keyedReference.getName() + keyedReference.getValue() + keyedReference.getTModelKey();
    }

    /**
     * set the person publishing the assertion for the toKey.
     */
    public void setToUserName( String toUserName )
    {
	this.toUserName = toUserName;
    }

    /**
     * return the person associated with the toKey.
     */
    public String getToUserName()
    {
	return toUserName;
    }

    /**
     * set the person publishing the assertion for the fromKey.
     */
    public void setFromUserName( String fromUserName )
    {
	this.fromUserName = fromUserName;
    }

    /**
     * return the person assoicated with the fromKey.
     */
    public String getFromUserName()
    {
	return fromUserName;
    }	

    /** 
     *  Checks assertion against user.
     */
    public void assertUser( User user ) throws UDDIException
    {
       // check that we own one of the keys.
        if ( !user.ownsBusiness( fromKey )  && !user.ownsBusiness( toKey ) )
        {
             // The user must own at least one end of the assertion.
             throw new UDDIException( E_userMismatch );
        }

	// set the username for the key.
       if ( user.ownsBusiness( fromKey ) )
        {
            // A user owning both businesses fills in both names, completing the assertion in one
            // call.
            fromUserName=user.getName();
        }
        if ( user.ownsBusiness( toKey ) )
        {
          toUserName=user.getName(); 
        }
	// owned by this user.
	user.addAssertionKey( getAssertionKey() );	
    }

    public void unassertUser( User user ) throws UDDIException
    {

            // check that we have a valid assertionkey.
        if( ! user.ownsAssertion( getAssertionKey() ) )
        {
            // Only a user who recorded this assertion key through assertUser may withdraw it.
            throw new UDDIException( E_assertionNotFound );
        }
    	// check that we own one of the keys.
        if ( !user.ownsBusiness( fromKey ) && !user.ownsBusiness( toKey ) )
        {
            throw new UDDIException( E_userMismatch );
        }

	// remove user from the key.
        if ( user.ownsBusiness( fromKey ) )
        {
	    // Clearing only the owned side(s) keeps the other publisher's claim; once both are null,
	    // hasNoUsers returns true.
	    fromUserName=null;
        }
        if ( user.ownsBusiness( toKey ) )
        {
            toUserName=null;
        }

	user.removeAssertionKey( getAssertionKey() );
    }

    /**
     * return the status for this assertion.
     */
    public String getStatus()
    {
	// see if the assertion is complete.
        if ( fromUserName == null )
        {
            // fromKey is checked first, so an assertion with neither name set reports
            // fromKey_incomplete.
            return "status:fromKey_incomplete";
        }
        else if ( toUserName == null )
        {
            return "status:toKey_incomplete";
        }
	else
	{
	    return "status:complete";
	}
    }

    /**
     *  This tests whether the assertion is freely removeable.  
     */
    public boolean hasNoUsers()
    {
	return ( fromUserName == null && toUserName == null );
    }

    /**
     * compute whether the passed arguments match this assertion.
     * @return true if this assertion matches the passed arguments, false otherwise.
     */
    public boolean matches( String status, String[] keys, Identifier filterIdentifier )
    {
	// A null status matches any status.
	if ( (status!=null) && ! status.equals( getStatus() ))
	{
	    return false;
	}
	// see if the keys match.
	for( int i=0; i<keys.length; i++ )
	{
	    // Every given key must be one of the two ends; an empty array matches any assertion, but
	    // keys itself must not be null.
	    if ( keys[i].equals( fromKey ) || keys[i].equals( toKey ) )
	    {
		continue;
	    }
	    else
	    {
		return false;
	    }
	}
	// A null filterIdentifier matches any keyedReference.
	if ( (filterIdentifier!=null) && !filterIdentifier.equals(keyedReference ))
	{
	    return false;
	}
	return true;
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	write( writer, true );
    }
 
    /**
     * includeUserNames is false when AssertionStatus writes the assertion, since it reports
     * ownership in keysOwned instead.
     */
    public void write( IWriter writer, boolean includeUserNames ) throws IOException
    {

	 IWriter assertionWriter=writer.writeElement( "publisherAssertion" );
        // just write the data as is.
	assertionWriter.writeString( "fromKey", getFromKey() );
	assertionWriter.writeString( "toKey", getToKey() );

	// keyedReference must be non-null here.
	keyedReference.write( assertionWriter );

        if ( includeUserNames )
        {
            // only add username if it exists.
            if ( fromUserName != null )
            {
                assertionWriter.writeString( "fromUser", fromUserName );
            }
            if ( toUserName != null )
            {
                assertionWriter.writeString( "toUser", toUserName );
            }
        }
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
	fromKey = reader.readString( "fromKey" );
	toKey = reader.readString( "toKey" );

	IReader keyedReferenceReader = reader.getReader( "keyedReference" );
	keyedReference = new Identifier();
	keyedReference.read( keyedReferenceReader );

        // read any usernames.
        fromUserName = reader.readString( "fromUser" );
        toUserName = reader.readString( "toUser" );
    }
}
