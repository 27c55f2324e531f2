package electric.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a command-line tool in a JVM of its own, as a user would, and returns what it printed and
 * its exit code; or starts one that keeps running.
 */
public final class Tools {
    public final String output;
    public final int exitCode;

    private Tools(String output, int exitCode) {
        this.output = output;
        this.exitCode = exitCode;
    }

    /**
     * Runs on this JVM's class path.
     */
    public static Tools run(String mainClass, String... args) throws Exception {
        return runWith(System.getProperty("java.class.path"), mainClass, args);
    }

    /** Runs a program on this class path, such as one that adds classes a test generated. */
    public static Tools runWith(String classPath, String mainClass, String... args) throws Exception {
        Process process = startWith(classPath, mainClass, args);
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        return new Tools(output, process.waitFor());
    }

    /** Starts a program that keeps running, such as a server; the caller ends it. */
    public static Process start(String mainClass, String... args) throws Exception {
        return startWith(System.getProperty("java.class.path"), mainClass, args);
    }

    private static Process startWith(String classPath, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", classPath,
            "-Delectric.home=" + System.getProperty("electric.home"), mainClass));
        command.addAll(Arrays.asList(args));
        // Standard error is merged in, so output holds both streams in the order written.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }
}
