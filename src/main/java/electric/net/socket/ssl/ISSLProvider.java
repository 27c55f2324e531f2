package electric.net.socket.ssl;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Supplies the SSL socket factories used by SSLSocketFactory.
 */
public interface ISSLProvider
{
    /**
     * prepares the factories; called before either getter
     */
    public void initialize() throws Exception;

    /**
     * Written fully qualified to tell it apart from the SSLSocketFactory that uses this provider.
     */
    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory();

    public SSLServerSocketFactory getSSLServerSocketFactory();
}
