/*
 * Plays the IDE's part for the web-reference wizard (electric.ide.jbuilder), with the stand-in of
 * the IDE's OpenTools API in stubs/com/borland: a Browser whose active project has the given folder
 * as its source path fires the wizard's action, which shows WebReferencePage in a wizard dialog
 * (invokeWizard with the Browser as host). The page is then used as a user would: WSDL URL and
 * package are typed in, the application home is set to the install's common/ (whose config starts
 * the runtime and whose maps are read when Map Path is left empty), the map output goes to the
 * project folder; Load fetches the WSDL over HTTP, Add Web Reference runs WSDL2Java into
 * <project folder>/<package as folders>, and Finish saves the preferences.
 * Not part of the Maven build; the wizard and the stand-in are (the page's icon is
 * src/main/resources/tmelogo.png, a blank placeholder). From the project root, after mvn package:
 *   javac -cp 'target/classes:target/lib/*' -d /tmp/ide-example examples/ide/WebReferenceExample.java
 *   java -Delectric.home=home -cp "/tmp/ide-example:target/classes:target/lib/*" WebReferenceExample \
 *       http://localhost:8004/soap/calc.wsdl /tmp/calcproject calc.client [seconds to pause after Load]
 */
import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.vfs.Url;

import electric.ide.jbuilder.WebReferenceWizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class WebReferenceExample {
    static Browser browser;
    static Container wizard;

    public static void main(String[] args) throws Exception {
        // An optional fourth argument is the number of seconds to pause after Load; without it
        // there is no pause.
        String messages = run(args[0], new File(args[1]), args[2], args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.print(messages);
        // A failed Load gives exit status 1, and any messages give 0.
        System.exit(messages == null ? 1 : 0);
    }

    /**
     * Runs the wizard for the WSDL at url into the project folder; returns the IDE's messages,
     * or null when Load failed.
     */
    public static String run(final String url, File project, final String pkg, int pause) throws Exception {
        final File folder = project.getAbsoluteFile();
        // invokeAndWait runs each group of Swing steps on the event thread and returns only after
        // it has finished.
        onEDT(new Runnable() { public void run() {
            browser = new Browser();
            JBProject jbProject = new JBProject(new Url(folder));
            jbProject.getPaths().setSourcePath(new Url[] { new Url(folder) });
            browser.setActiveProject(jbProject);
            browser.setVisible(true);
            // update sets the action's enabled state from the browser's active project, so it must
            // come after setActiveProject.
            WebReferenceWizard.WIZARD_WebReference.update(browser);
            if( !WebReferenceWizard.WIZARD_WebReference.isEnabled() )
                throw new IllegalStateException("wizard action disabled");
            WebReferenceWizard.WIZARD_WebReference.actionPerformed(new ActionEvent(browser, ActionEvent.ACTION_PERFORMED, null));
            // The wizard dialog must be the first window the browser owns once the action has run.
            wizard = browser.getOwnedWindows()[0];
            type("An URL or local filename pointing to a WSDL", url);
            type("The package used to store web service files", pkg);
            type("The root of your install directory. Defaults to the current project.", System.getProperty("electric.home") + "/common");
            // An empty Map Path makes the wizard read its maps from the application home.
            type("The path to read map files from", "");
            type("The directory to write the map file to", folder.getPath());
            press("Load");
        }});
        // Add Web Reference stays disabled after a failed Load, and the WSDL field then holds the
        // error text.
        if( !((AbstractButton) find(wizard, "Add Web Reference")).isEnabled() ) {
            System.out.println(((JTextComponent) find(wizard, "WSDL from the URL or the local file system")).getText());
            return null;
        }
        Thread.sleep(1000L * pause);
        final String[] messages = new String[1];
        onEDT(new Runnable() { public void run() {
            press("Add Web Reference");
            press("Finish");
            // The messages are read before dispose.
            messages[0] = browser.getMessageView().getText();
            browser.dispose();
        }});
        return messages[0];
    }

    static void onEDT(Runnable step) throws Exception {
        SwingUtilities.invokeAndWait(step);
    }

    static void type(String toolTip, String text) {
        ((JTextComponent) find(wizard, toolTip)).setText(text);
    }

    static void press(String label) {
        ((AbstractButton) find(wizard, label)).doClick();
    }

    /** The component with this tool tip, or the button with this label. */
    static JComponent find(Container container, String key) {
        // Depth-first search in component order; the first match wins.
        for( Component c : container.getComponents() ) {
            if( c instanceof JComponent ) {
                JComponent j = (JComponent) c;
                // A tool tip match is checked before a button label match.
                if( key.equals(j.getToolTipText()) || (j instanceof AbstractButton && key.equals(((AbstractButton) j).getText())) )
                    return j;
            }
            if( c instanceof Container ) {
                JComponent found = find((Container) c, key);
                if( found != null )
                    return found;
            }
        }
        // Callers cast the result without a check, so a missing component ends in a
        // NullPointerException.
        return null;
    }
}
