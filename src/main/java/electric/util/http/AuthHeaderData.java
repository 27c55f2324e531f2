package electric.util.http;

/**
 * The data parsed from an HTTP authentication challenge (WWW-Authenticate header).
 */
public class AuthHeaderData {
    /** the realm the challenge names */
    public String realmName;
}
