/*
 * Stand-in for the IDE's OpenTools API (wizards). Not the real API: a menu action that the IDE
 * updates with its context (update decides whether it is enabled) and that, when fired, has the
 * browser of the event's source run a fresh wizard.
 */
package com.borland.primetime.wizard;

import com.borland.primetime.ide.Browser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class WizardAction extends AbstractAction {
    public WizardAction(String shortText, char mnemonic, String longText) {
        super(shortText);
        putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
        putValue(SHORT_DESCRIPTION, longText);
    }

    public abstract void update(Object context);

    protected abstract Wizard createWizard();

    public void actionPerformed(ActionEvent event) {
        Browser.findBrowser(event.getSource()).runWizard(createWizard());
    }
}
