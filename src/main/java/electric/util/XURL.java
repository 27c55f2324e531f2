package electric.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;

/**
 * A URL value: protocol://host:port/file#reference, for any protocol (http, https, tcp, ssl,
 * file, ...). Two XURLs are equal when protocol, host (both ignoring case), effective port, file
 * and reference are equal. http and https have the default ports 80 and 443; a missing port of
 * any other protocol is 0.
 */
public class XURL {
    private final String protocol;
    private final String host;
    /**
     * -1 tells an absent port from a given one, so toString prints only given ports while getPort
     * fills in the default.
     */
    private final int port; // as given; -1 when absent
    private final String file;
    private final String reference;

    /**
     * Parses text such as "http://host:8004/app/x.wsdl#ref", "file:/a/b.xml" or
     * "thismessage:/part".
     */
    public XURL(String url) throws MalformedURLException {
        if (!hasProtocol(url))
            throw new MalformedURLException("no protocol: " + url);

        // hasProtocol has checked that this first colon sits at index 2 or later.
        int colon = url.indexOf(':');
        protocol = url.substring(0, colon);
        String rest = url.substring(colon + 1);

        int hash = rest.indexOf('#');
        reference = hash == -1 ? null : rest.substring(hash + 1);
        if (hash != -1)
            rest = rest.substring(0, hash);

        // Without "//" there is no host: "file:/a/b.xml" has file "/a/b.xml", host null and port
        // -1.
        if (!rest.startsWith("//")) {
            host = null;
            port = -1;
            file = rest;
            return;
        }

        int end = 2;
        while (end < rest.length() && "/?".indexOf(rest.charAt(end)) == -1)
            end++;

        String authority = rest.substring(2, end);
        file = rest.substring(end);

        int portColon = authority.lastIndexOf(':');
        // A colon before the last ']' is part of an IPv6 address: "[::1]" has no port, "[::1]:80"
        // has port 80, and the host keeps its brackets.
        if (portColon == -1 || portColon < authority.lastIndexOf(']')) {
            host = authority;
            port = -1;
            return;
        }

        host = authority.substring(0, portColon);
        String portText = authority.substring(portColon + 1);
        try {
            // "host:" with nothing after the colon counts as no port.
            port = portText.length() == 0 ? -1 : Integer.parseInt(portText);
        } catch (NumberFormatException e) {
            throw new MalformedURLException("invalid port in " + url);
        }
    }

    /**
     * @param protocol the protocol, may be null
     * @param port the port, -1 for none (the default of the protocol); 0 asks for any free port
     * @param file the path and query, may be null
     * @param reference the part after '#', may be null
     */
    public XURL(String protocol, String host, int port, String file, String reference) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.file = file;
        this.reference = reference;
    }

    /**
     * Returns true if the text starts with a protocol name of two or more characters followed by
     * ':', e.g. "http:", "file:", "cid:". A Windows drive such as "c:" is not a protocol.
     */
    public static boolean hasProtocol(String url) {
        int colon = url.indexOf(':');
        // colon < 2 rejects one-letter names such as "c:"; the name must start with a letter.
        if (colon < 2 || !Character.isLetter(url.charAt(0)))
            return false;

        for (int i = 1; i < colon; i++) {
            char ch = url.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '+' && ch != '-' && ch != '.')
                return false;
        }

        return true;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns the port, or the default of the protocol when none was given (80 for http, 443 for
     * https, otherwise 0).
     */
    public int getPort() {
        if (port != -1)
            return port;
        else if ("http".equalsIgnoreCase(protocol))
            return 80;
        else if ("https".equalsIgnoreCase(protocol))
            return 443;
        else
            return 0;
    }

    /**
     * Returns the path and query, "" for a parsed URL without a path.
     */
    public String getFile() {
        return file;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Returns the address of the host, or null if it cannot be resolved.
     */
    public InetAddress getHostAddress() {
        try {
            // Any failure, including an unknown host, gives null.
            return InetAddress.getByName(host);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true if the host is empty or is an address of this machine (loopback, wildcard or
     * the address of one of its network interfaces).
     */
    public boolean hasLocalHost() {
        if (host == null || host.length() == 0)
            return true;

        InetAddress address = getHostAddress();
        if (address == null)
            return false;

        if (address.isLoopbackAddress() || address.isAnyLocalAddress())
            return true;

        try {
            // A failure while looking up the interfaces counts as not local.
            return NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an XURL of the host alone, without protocol and port.
     */
    public XURL getHostXURL() {
        return new XURL(null, host, -1, null, null);
    }

    /**
     * Returns an XURL of the host and the effective port, without protocol.
     */
    public XURL getHostAndPortXURL() {
        // getPort fills in the default, so an http URL without a port gives 80 here.
        return new XURL(null, host, getPort(), null, null);
    }

    public boolean equals(Object object) {
        if (!(object instanceof XURL))
            return false;

        XURL other = (XURL) object;
        return equalsIgnoreCase(protocol, other.protocol) && equalsIgnoreCase(host, other.host)
            && getPort() == other.getPort() && asText(file).equals(asText(other.file))
            && asText(reference).equals(asText(other.reference));
    }

    public int hashCode() {
        // Uses the lower-cased host and the effective port to agree with equals; leaving out
        // protocol and reference keeps it consistent.
        return asText(host).toLowerCase().hashCode() * 31 + getPort() * 17 + asText(file).hashCode();
    }

    /**
     * Returns the URL text; the port appears only when one was given.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (protocol != null)
            buffer.append(protocol).append(host == null ? ":" : "://");
        if (host != null)
            buffer.append(host);
        if (port != -1)
            buffer.append(':').append(port);
        if (file != null)
            buffer.append(file);
        if (reference != null)
            buffer.append('#').append(reference);

        return buffer.toString();
    }

    private static boolean equalsIgnoreCase(String one, String two) {
        return asText(one).equalsIgnoreCase(asText(two));
    }

    private static String asText(String string) {
        return string == null ? "" : string;
    }
}
