/*
 * Stand-in for the old com.sun.net.ssl.TrustManagerFactory, which JDK 17 no longer has.
 * Hands on to javax.net.ssl.TrustManagerFactory.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Unlike the old JSSE class, getInstance has no provider overload, and its TrustManager is a
 * wrapper class, not an interface.
 */
public class TrustManagerFactory {
    private final javax.net.ssl.TrustManagerFactory factory;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
        this.factory = factory;
    }

    public static TrustManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore) throws GeneralSecurityException {
        factory.init(keyStore);
    }

    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
        TrustManager[] result = new TrustManager[managers.length];
        for( int i = 0; i < managers.length; i++ )
            result[i] = new TrustManager(managers[i]);
        return result;
    }
}
