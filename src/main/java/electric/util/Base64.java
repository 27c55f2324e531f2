package electric.util;

/**
 * Base64 conversion of byte arrays, as used in HTTP Basic authentication.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Encodes without line breaks.
     */
    public static String toBase64(byte[] bytes) {
        // Standard alphabet with '=' padding kept.
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Decodes, skipping line breaks and other characters outside the alphabet.
     */
    public static byte[] fromBase64(String string) {
        // Malformed padding throws IllegalArgumentException.
        return java.util.Base64.getMimeDecoder().decode(string);
    }
}
