/*
 * Stand-in for the IDE's OpenTools API (wizards). Not the real API: the window that shows a
 * wizard's pages and passes itself to Wizard.invokeWizard.
 */
package com.borland.primetime.wizard;

public interface WizardHost {
}
