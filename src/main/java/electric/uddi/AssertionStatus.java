package electric.uddi;

import electric.uddi.admin.User;
import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class AssertionStatus implements ISerializable, IUDDIConstants
{
    private Assertion assertion;
    private String status;
    private boolean ownsFromKey;
    private boolean ownsToKey;

    public AssertionStatus()
    {
    }

    public AssertionStatus( String status, Assertion assertion, User user )
    {
	this.status=status;
	this.assertion=assertion;
	
	// Ownership is fixed at construction; a null key counts as not owned, and later changes to the
	// user are not reflected.
	ownsFromKey = ((assertion.getFromKey()!=null) && user.ownsBusiness( assertion.getFromKey() ));
	ownsToKey   = ((assertion.getToKey()!=null) && user.ownsBusiness( assertion.getToKey() ));
    }

    public String toString()
    {
	 try
	 {
	     IWriter writer = new LiteralWriter( new Element( "assertionStatusItem" ));
	     write( writer );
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
	if ( this == obj )
	{
	    return true;
	}
	else if ( obj instanceof AssertionStatus )
	{
	    AssertionStatus element = (AssertionStatus) obj;

	    // Compared through Assertion.equals, which ignores user names.
	    if ( !ArrayUtil.equals( assertion, element.assertion ) )
	    {
		return false;
	    }
	    if ( !ArrayUtil.equals( status, element.status ) )
	    {
		return false;
	    }
	    if ( ownsFromKey != element.ownsFromKey )
	    {
		return false;
	    }
	    if ( ownsToKey != element.ownsToKey )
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

    // get the associated assertion.
    public Assertion getAssertion()
    {
	return assertion;
    }

    // code for status.
    public String getStatus()
    {
	return status;
    }

    /**
     * return true if we own the fromKey of the assertion.
     */
    public boolean ownsFromKey()
    {
	return ownsFromKey;
    }

    public boolean ownsToKey()
    {
	return ownsToKey;
    }

    /**
     * determine if this status is valid.
     */
    public static boolean isValidStatus( String status )
    {
	// Null is valid and means no status filter, the same way Assertion.matches treats a null
	// status.
	if ( status == null )
	{
	    return true;
	}
	else if ( status.equals( "status:complete" ) )
	{
	    return true;
	}
	else if ( status.equals( "status:fromKey_incomplete" ) )
	{
	    return true;
	}
	else if ( status.equals( "status:toKey_incomplete" ) )
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    /**
     * write this object to an IWriter object.
     */
    public void write( IWriter writer ) throws IOException
    {
	IWriter statusWriter = writer.writeElement( "assertionStatusItem" );
	statusWriter.writeAttribute( "completionStatus", status );

	// User names are left out; ownership is written in keysOwned instead.
	assertion.write( statusWriter, false );
	// keysOwned is always written, empty when the user owns neither key.
	IWriter keysOwnedWriter=statusWriter.writeElement( "keysOwned" );

	// add in appropriate key elements
	if ( ownsFromKey )
	{
	    keysOwnedWriter.writeString( "fromKey", assertion.getFromKey() );
	}
	if ( ownsToKey )
	{
	    keysOwnedWriter.writeString( "toKey", assertion.getToKey() );
	}
    }

    /**
     * read this object state from a IReader object.
     */
    public void read( IReader reader ) throws IOException
    {
       status = reader.getElement().getAttributeValue( "completionStatus" );

	IReader assertionReader = reader.getReader( "publisherAssertion" );
	assertion = new Assertion();
	assertion.read( assertionReader );

	// keysOwned must be present, as it is dereferenced directly; ownership is then taken from
	// whether fromKey and toKey children exist.
	Parent keysOwnedParent = reader.readElement( "keysOwned" );

	ownsFromKey = (keysOwnedParent.getElement(  "fromKey" ) != null );
	ownsToKey = (keysOwnedParent.getElement( "toKey" )!= null );
   }
}
