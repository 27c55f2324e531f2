/*
 * Stand-in for the IDE's OpenTools API (wizards). Not the real API: what a host needs from a wizard.
 */
package com.borland.primetime.wizard;

public interface Wizard {
    String getWizardTitle();

    /** Starts the wizard in the host and returns the page to show first. */
    WizardPage invokeWizard(WizardHost host);

    /** Called by the host when the user presses Finish. */
    void complete();
}
