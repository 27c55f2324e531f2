/*
 * Stand-in for the old com.sun.net.ssl.KeyManagerFactory, which JDK 17 no longer has.
 * Hands on to javax.net.ssl.KeyManagerFactory.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Unlike the old JSSE class, getInstance has no provider overload, and its KeyManager is a wrapper
 * class, not an interface.
 */
public class KeyManagerFactory {
    private final javax.net.ssl.KeyManagerFactory factory;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
        this.factory = factory;
    }

    public static KeyManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore, char[] password) throws GeneralSecurityException {
        factory.init(keyStore, password);
    }

    public KeyManager[] getKeyManagers() {
        javax.net.ssl.KeyManager[] managers = factory.getKeyManagers();
        KeyManager[] result = new KeyManager[managers.length];
        for( int i = 0; i < managers.length; i++ )
            result[i] = new KeyManager(managers[i]);
        return result;
    }
}
