/*
 * Stand-in for the old com.sun.net.ssl.TrustManager, which JDK 17 no longer has. Not the real API:
 * it only carries a javax.net.ssl.TrustManager from TrustManagerFactory to SSLContext.
 */
package com.sun.net.ssl;

public class TrustManager {
    final javax.net.ssl.TrustManager manager;

    TrustManager(javax.net.ssl.TrustManager manager) {
        this.manager = manager;
    }
}
