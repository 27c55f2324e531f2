/*
 * Carries a user ID and credential for a get_authToken request, writing them as attributes of a
 * get_authToken element and reading them back from the same attribute names. When invoked, it
 * refuses a null or empty user ID or a null credential with E_authTokenRequired, then returns
 * whatever the server's getAuthorization yields, and it reports that no prior authorization is
 * required.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Logs the user into the server
 * <p>
 */
public final class GetAuthorization implements ISecurityPolicyCommand
{
  /**
   * Serialized as the userID attribute and must be non-null and non-empty for invoke to reach the
   * server.
   */
  public String userId;
  /**
   * Only null is rejected by invoke, so an empty credential is passed on to the server.
   */
  public String cred;

  public GetAuthorization()
  {
  }
  
  public GetAuthorization( String userId, String cred )
  {
    this.userId = userId;
    this.cred = cred;
  }
  
  public String toString()
  {
    return UDDIUtil.toString( this );
  }
  
  //-----------------------------------------------------------------------
  // ICommand  Vesion: 1.0
  //  NeedsAuthorization: false

  public String getVersion()
  {
    return "1.0";
  }
  
  public boolean needsAuthorization()
  {
    return false;
  }
  
  public Object invoke( IUDDIServer server, Authorization authorization )
    throws UDDIException
  {
    // check if null or empty
  	if ( userId == null || userId.length() == 0 || cred == null )
  	  throw new UDDIException( IUDDIConstants.E_authTokenRequired );  
  
  	// the server checks the user and password (E_unknownUser) and hands out the token
  	return server.getAuthorization( userId, cred );
  }
   
  //-----------------------------------------------------------------------
  // ISerializable implementation
  
	public void write( IWriter writer ) throws IOException 
	{
	  IWriter authTokenWriter = writer.writeElement( "get_authToken" );
	  authTokenWriter.writeAttribute( "userID", userId );
	  authTokenWriter.writeAttribute( "cred", cred );
	}
   
	public void read( IReader reader ) throws IOException 
	{
	  userId = reader.readAttributeValue( "userID" );
	  cred = reader.readAttributeValue( "cred" );
	}  
}
