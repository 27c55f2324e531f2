/*
 * Starts an HTTP server on a free port and publishes a Calc. It then calls the run method of
 * WebReferenceExample with the WSDL URL, a temporary project folder and the package
 * web.references, and checks that the interface and helper sources appear there. Finally it
 * compiles every generated source with the system Java compiler on the test's class path.
 */
package electric.ide.jbuilder;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Test;

import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.soap.Calc;

/**
 * The web-reference wizard, driven as the IDE drives it by the example in examples/ide, writes the
 * interface and helper of a served WSDL into the project folder. It needs a display (CI runs the
 * tests under Xvfb).
 */
public class WizardTest {
    @Test
    public void wizardWritesCompilableClassesForAServedWsdl() throws Exception {
        String root;
        try (ServerSocket socket = new ServerSocket(0)) {
            root = "http://localhost:" + socket.getLocalPort() + "/soap";
        }
        HTTP.startup(root);
        Registry.publish("calc", new Calc());
        File project = Files.createTempDirectory("project").toFile();

        // WebReferenceExample is in the unnamed package, which a class in a named package cannot
        // import, so it is reached by reflection.
        Method run = Class.forName("WebReferenceExample").getMethod("run", String.class, File.class, String.class, int.class);
        String messages = (String) run.invoke(null, root + "/calc.wsdl", project, "web.references", 0);
        // A null result means the wizard could not load the WSDL.
        assertNotNull("the wizard could not load the wsdl", messages);

        // The package web.references maps to the folder web/references under the project.
        File interfaceFile = new File(project, "web/references/ICalc.java");
        File helperFile = new File(project, "web/references/CalcHelper.java");
        assertTrue(messages, interfaceFile.exists() && helperFile.exists());
        // The returned messages must name the written helper file's path.
        assertTrue(messages, messages.contains(helperFile.getPath()));
        File classes = new File(project, "classes");
        classes.mkdir();
        // All .java files in the generated folder are compiled together, because the helper refers
        // to the interface.
        File[] sources = interfaceFile.getParentFile().listFiles((dir, name) -> name.endsWith(".java"));
        // Four slots hold -d, the output folder, -cp and the class path; the sources follow. The
        // test's class path lets generated code resolve the framework's classes.
        String[] javac = new String[sources.length + 4];
        javac[0] = "-d";
        javac[1] = classes.getPath();
        javac[2] = "-cp";
        javac[3] = System.getProperty("java.class.path");
        for (int i = 0; i < sources.length; i++)
            javac[i + 4] = sources[i].getPath();
        // The run method returns 0 only when compilation succeeds; null streams mean the standard
        // input, output and error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac));
    }
}
