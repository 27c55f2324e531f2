package electric.uddi.server;

import electric.transaction.Transaction;
import electric.uddi.Authorization;
import electric.uddi.DeleteBusinesses;
import electric.uddi.DeleteTModels;
import electric.uddi.IUDDIConstants;
import electric.uddi.UDDIException;
import electric.uddi.admin.IAdmin;
import electric.uddi.admin.User;
import electric.util.Base64;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Class implementing the admin api.
*/
public final class UDDIAdmin implements IAdmin, IUDDIConstants
    {
    private static final SecureRandom random = new SecureRandom();

    private UDDIServer server;
    private UDDIDictionary users;
    private Hashtable authorizations = new Hashtable(); // token -> { user name, password }

    /**
    * Create an admin object.
    * @param users a dictionary of users
    */
    public UDDIAdmin( UDDIServer server, UDDIDictionary users )
        {
        this.server = server;
        this.users = users;
        }

    /**
    * Generate a new authorization.
    * @param user username
    * @param pswd password
    * @param info optional info
    * @return a new authorization
    */
    public synchronized Authorization getAuthorization( String user, String pswd, String info )
        throws UDDIException
        {
        User userObject = null;

        try
        {
            userObject = getUser( user );
        }
        catch( UDDIException e )
        {
            throw new UDDIException( E_unknownUser );
        }

        if ( !userObject.getPassword().equals( pswd ) )
            throw new UDDIException( E_unknownUser );

        // the token is random, so it tells nothing of the password and only this server knows it
        byte[] bytes = new byte[ 20 ];
        random.nextBytes( bytes );
        String token = Base64.toBase64( bytes );
        authorizations.put( token, new String[]{ userObject.getName(), userObject.getPassword() } );
        return new Authorization( token );
        }

    /**
    * Discard an authorization.
    * @param authorization the authorization to discard
    * @param adminPassword admin password
    */
    public synchronized void discardAuthorization( Authorization authorization, String adminPassword )
        throws UDDIException
        {
        // an authorization is valid until it is discarded, its user's password changes or the server
        // stops
        authorizations.remove( authorization.getToken() );
        }
        
    /**
    * Get the list of users.
    * @return the users
    */
    public synchronized User[] getUsers()
        throws UDDIException
        {
        int i = 0;
        User[] result = new User[users.size()];
        Enumeration enumeration = users.elements();
        while( enumeration.hasMoreElements() )
            {
            result[i++] = (User)enumeration.nextElement();
            }
        
        return result;
        }
        
    /**
    * Add a new user.
    * @param user the user to add
    */
    public synchronized void putUser( User user )
        throws UDDIException
        {
        if ( user.getBusinessKeys().length > user.getMaxBusinesses() )
            throw new UDDIException( E_accountLimitExceeded );
        else if ( user.getServiceKeys().length > user.getMaxServices() )
            throw new UDDIException( E_accountLimitExceeded );
        else if ( user.getBindingKeys().length > user.getMaxBindings() )
            throw new UDDIException( E_accountLimitExceeded );
        else if ( user.getTModelKeys().length > user.getMaxTModels() )
            throw new UDDIException( E_accountLimitExceeded );
        else if ( user.getAssertionKeys().length > user.getMaxAssertions() )
            throw new UDDIException( E_accountLimitExceeded );
        
        users.put( user.getName(), user );
        }
            
    /**
    * Get a particular user.
    * @return the user
    */
    public synchronized User getUser( String name )
        throws UDDIException
        {
        return (User)users.get( name );
        }
        
    /**
    * Delete a particular user.
    * @param name the user name
    */
    public synchronized void deleteUser( String name )
        throws UDDIException
        {
        User user = getUser( name );

        try
        {
            Transaction.begin();
        
            deleteUser( user );
        
            Transaction.commit();
        }
        catch( UDDIException e )
        {
            Transaction.rollback();
        
            throw e;
        }
        catch( Throwable t )
        {
            Transaction.rollback();

            throw new UDDIException( t );
        }
        }
        
    /**
    * Delete ALL users.
    */
    public synchronized void deleteUsers()
        throws UDDIException
        {
        User[] list = getUsers();

        try
        {
            Transaction.begin();

            for( int i=0; i<list.length; i++ )
                deleteUser( list[i] );
            
            Transaction.commit();
        }
        catch( UDDIException e )
        {
            Transaction.rollback();
        
            throw e;
        }
        catch( Throwable t )
        {
            Transaction.rollback();
        
            throw new UDDIException( t );
        }
        }

    /**
    * Delete the given user and all the users data.
    * @param user the user to delete
    */
    public synchronized void deleteUser( User user )
        throws UDDIException
        {
        String[] businessKeys = user.getBusinessKeys();
        for( int i=0; i<businessKeys.length; i++ )
            {
            DeleteBusinesses.deleteBusiness( server, businessKeys[i], user );
            }

        String[] tModelKeys = user.getTModelKeys();
        for( int i=0; i<tModelKeys.length; i++ )
            {
            DeleteTModels.deleteTModel( server, tModelKeys[i], user );
            }

        users.remove( user.getName() );
        }

    /**
    * Save changes made to a user.
    * @param user the user
    * @return the saved user
    */
    public synchronized User saveUser( User user )
        throws UDDIException
        {
        putUser( user );
        return user;
        }
    
    /**
    * Get a publisher associated with the given authorization.
    * @param authorization an authorization
    * @return the associated user
    * @throws UDDIException if authorization is invalid
    */
    public synchronized User getPublisher( Authorization authorization )
        throws UDDIException
        {
        String[] userAndPassword = authorization.getToken() == null ? null : (String[])authorizations.get( authorization.getToken() );

        User publisher = userAndPassword == null ? null : getUser( userAndPassword[ 0 ] );
        if ( publisher!=null && userAndPassword[ 1 ].equals( publisher.getPassword() ) )
            {
            checkPublish( publisher );
            return publisher;
            }
		  
		  throw new UDDIException( E_authTokenRequired );
        }
     
    /**
    * Make sure the user is allowed to publish new information.
    * @param user the user to check
    * @throws UDDIException if publishing is turned off for this user
    */
    public synchronized void checkPublish( User user )
        throws UDDIException
        {
        if ( !user.getPublish() )
            throw new UDDIException( E_authTokenRequired );
        }
    }
