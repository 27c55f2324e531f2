package electric.util;

/**
 * Helpers that inspect the current call stack.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Returns the index in the current call stack (0 is the innermost frame) of the first frame
     * that runs in the named class, or -1 if that class is not on the stack. The frames of this
     * method and of the method that calls it are not searched.
     */
    public static int getStackTracePos(String className) {
        StackTraceElement[] frames = new Throwable().getStackTrace();
        // Starts at 2: frame 0 is this method and frame 1 its caller, which the search leaves out.
        for (int i = 2; i < frames.length; i++)
            if (frames[i].getClassName().equals(className))
                return i;

        return -1;
    }
}
