package electric.util;

/**
 * Splits a string into tokens separated by blanks (spaces and tabs), as in an HTTP request line.
 */
public class Tokenizer {
    private final String string;
    private int position;

    public Tokenizer(String string) {
        this.string = string;
    }

    /**
     * Returns the next token, or null when there are no more.
     */
    public String nextToken() {
        int length = string.length();
        // Only space and tab are blanks; a CR or other whitespace stays inside a token.
        while (position < length && isBlank(string.charAt(position)))
            position++;

        // A string that is empty or holds only blanks gives null on the first call.
        if (position == length)
            return null;

        int start = position;
        while (position < length && !isBlank(string.charAt(position)))
            position++;

        return string.substring(start, position);
    }

    private static boolean isBlank(char ch) {
        return ch == ' ' || ch == '\t';
    }
}
