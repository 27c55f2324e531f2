/*
 * Stand-in for the old com.sun.net.ssl.SSLContext, which JDK 17 no longer has.
 * Hands on to javax.net.ssl.SSLContext.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Unlike the old JSSE class, getInstance has no provider overload, and init takes only managers
 * wrapped by these factories, unwrapping each into its javax.net.ssl form.
 */
public class SSLContext {
    private final javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        this.context = context;
    }

    public static SSLContext getInstance(String protocol) throws GeneralSecurityException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    /**
     * Null arrays leave the choice to the JDK, as javax.net.ssl.SSLContext.init does.
     */
    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) throws GeneralSecurityException {
        javax.net.ssl.KeyManager[] keys = null;
        if( keyManagers != null ) {
            keys = new javax.net.ssl.KeyManager[keyManagers.length];
            for( int i = 0; i < keys.length; i++ )
                keys[i] = keyManagers[i].manager;
        }
        javax.net.ssl.TrustManager[] trusts = null;
        if( trustManagers != null ) {
            trusts = new javax.net.ssl.TrustManager[trustManagers.length];
            for( int i = 0; i < trusts.length; i++ )
                trusts[i] = trustManagers[i].manager;
        }
        context.init(keys, trusts, random);
    }

    public SSLSocketFactory getSocketFactory() {
        return context.getSocketFactory();
    }

    public SSLServerSocketFactory getServerSocketFactory() {
        return context.getServerSocketFactory();
    }
}
