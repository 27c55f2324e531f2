/*
 * Stand-in for the IDE's OpenTools API (main window). Not the real API: a frame showing the active
 * project's tree above the message view; it also hosts wizards, each in a dialog with a Finish button.
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Project;
import com.borland.primetime.wizard.Wizard;
import com.borland.primetime.wizard.WizardHost;
import com.borland.primetime.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class Browser extends JFrame implements WizardHost {
    private static Browser activeBrowser;

    private final ProjectView projectView = new ProjectView();
    private final MessageView messageView = new MessageView();

    /** The newest browser becomes the active one. */
    public Browser() {
        super("Browser");
        activeBrowser = this;
        getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(projectView), new JScrollPane(messageView)));
        setSize(500, 400);
    }

    public static Browser getActiveBrowser() {
        return activeBrowser;
    }

    /** The browser holding the context (a component inside it, or a window it owns), else the active one. */
    public static Browser findBrowser(Object context) {
        for( Object c = context; c instanceof Component; c = (c instanceof Window) ? ((Window) c).getOwner() : ((Component) c).getParent() ) {
            if( c instanceof Browser )
                return (Browser) c;
        }
        return activeBrowser;
    }

    public void setActiveProject(Project project) {
        projectView.setActiveProject(project);
    }

    public Project getActiveProject() {
        return projectView.getActiveProject();
    }

    /** Every project opened here is a user project. */
    public Project getActiveUserProject() {
        return getActiveProject();
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public ProjectView getProjectView() {
        return projectView;
    }

    /** Shows the wizard's first page in a dialog; Finish completes the wizard and closes the dialog. */
    public void runWizard(final Wizard wizard) {
        final JDialog dialog = new JDialog(this, wizard.getWizardTitle());
        WizardPage page = wizard.invokeWizard(this);
        JButton finish = new JButton("Finish");
        finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wizard.complete();
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(finish);
        dialog.getContentPane().add(new JLabel("<html><b>" + page.getPageTitle() + "</b><br>" + page.getInstructions(), page.getSmallIcon(), JLabel.LEFT), BorderLayout.NORTH);
        dialog.getContentPane().add(page.getPageComponent(), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(560, 420);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}
