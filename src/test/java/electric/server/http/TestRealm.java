package electric.server.http;

import java.security.Principal;

import electric.security.IRealm;

/** A realm of one user, alice with password secret, in the role admin. */
public class TestRealm implements IRealm {
    public String getName() { return "test"; }
    /**
     * Every user but alice gets null.
     */
    public String getPassword(String user) { return "alice".equals(user) ? "secret" : null; }
    /**
     * Whatever roles are asked for, alice has them all and no one else has any.
     */
    public boolean isUserInRole(String user, String[] roles) { return "alice".equals(user); }
    public Principal getPrincipal(String user) { return () -> user; }
}
