/*
 * Stand-in for the IDE's OpenTools API (wizards). Not the real API: a wizard is a title and a list
 * of pages; the host passed to invokeWizard shows the first page and calls complete() on Finish,
 * which runs finish().
 */
package com.borland.primetime.wizard;

import java.util.ArrayList;
import java.util.List;

public class BasicWizard implements Wizard {
    private final List<WizardPage> pages = new ArrayList<WizardPage>();
    private String wizardTitle;

    public void setWizardTitle(String wizardTitle) {
        this.wizardTitle = wizardTitle;
    }

    public String getWizardTitle() {
        return wizardTitle;
    }

    public void addWizardPage(WizardPage page) {
        pages.add(page);
    }

    public WizardPage invokeWizard(WizardHost host) {
        return pages.isEmpty() ? null : pages.get(0);
    }

    public void complete() {
        finish();
    }

    /** Subclasses do their work on Finish here. */
    protected void finish() {
    }
}
