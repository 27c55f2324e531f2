/*
 * Stand-in for the old com.sun.net.ssl.KeyManager, which JDK 17 no longer has. Not the real API:
 * it only carries a javax.net.ssl.KeyManager from KeyManagerFactory to SSLContext.
 */
package com.sun.net.ssl;

public class KeyManager {
    final javax.net.ssl.KeyManager manager;

    KeyManager(javax.net.ssl.KeyManager manager) {
        this.manager = manager;
    }
}
