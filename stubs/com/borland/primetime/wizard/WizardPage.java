/*
 * Stand-in for the IDE's OpenTools API (wizards). Not the real API: what a host shows of a page.
 */
package com.borland.primetime.wizard;

import java.awt.Component;

import javax.swing.Icon;

public interface WizardPage {
    Component getPageComponent();

    String getPageTitle();

    String getInstructions();

    Icon getSmallIcon();
}
