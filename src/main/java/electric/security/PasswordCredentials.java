package electric.security;

/**
 * A user name and password presented by a client.
 */
public class PasswordCredentials
{
    public String user;
    public String password;

    /**
     * Both values are kept exactly as passed; either may be null.
     */
    public PasswordCredentials( String user, String password )
    {
        this.user = user;
        this.password = password;
    }
}
