/*
 * Stand-in for the old com.sun.net.ssl.internal.ssl.Provider, which JDK 17 no longer has.
 * JDK 17 always registers its own SunJSSE provider, so JSSERIProvider never needs to add this one;
 * it is an empty provider under that name, there so the code compiles.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        // Unlike the real SunJSSE provider, this one offers no algorithms, and
        // Security.addProvider ignores it while the JDK's SunJSSE is installed.
        super("SunJSSE", "17", "stand-in for the JDK's SunJSSE provider");
    }
}
