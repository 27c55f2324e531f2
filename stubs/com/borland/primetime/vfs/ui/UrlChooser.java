/*
 * Stand-in for the IDE's OpenTools API (file chooser). Not the real API: a file-open dialog over the
 * browser, limited to the added filters.
 */
package com.borland.primetime.vfs.ui;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.vfs.Url;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class UrlChooser {
    private final Browser browser;
    private final JFileChooser chooser = new JFileChooser();
    private Url url;

    /** kind 0 is an open dialog, the only kind callers use. */
    public UrlChooser(Browser browser, int kind) {
        this(browser, kind, null);
    }

    public UrlChooser(Browser browser, int kind, Url previous) {
        this.browser = browser;
        chooser.setAcceptAllFileFilterUsed(false);
        if( previous != null )
            chooser.setSelectedFile(previous.getFileObject());
    }

    public void addUrlFilter(final UrlFilter filter) {
        chooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory() || filter.accept(new Url(file));
            }

            public String getDescription() {
                return filter.getDescription();
            }
        });
    }

    /** Shows the dialog; getUrl() then gives the chosen file, or null when cancelled. */
    public void show() {
        url = (chooser.showOpenDialog(browser) == JFileChooser.APPROVE_OPTION) ? new Url(chooser.getSelectedFile()) : null;
    }

    public Url getUrl() {
        return url;
    }
}
