/*
 * Stand-in for the IDE's OpenTools API (wizards). Not the real API: a wizard page is a panel that
 * keeps the title, instructions and icon its host shows above it.
 */
package com.borland.primetime.wizard;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

public class BasicWizardPage extends JPanel implements WizardPage {
    private int pageStyle;
    private Icon smallIcon;
    private String instructions;
    private String pageTitle;

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public void setSmallIcon(Icon smallIcon) {
        this.smallIcon = smallIcon;
    }

    public Icon getSmallIcon() {
        return smallIcon;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public Component getPageComponent() {
        return this;
    }
}
