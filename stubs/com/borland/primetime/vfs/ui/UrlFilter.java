/*
 * Stand-in for the IDE's OpenTools API (file chooser). Not the real API: a filter offered in a
 * UrlChooser.
 */
package com.borland.primetime.vfs.ui;

import com.borland.primetime.vfs.Url;

public interface UrlFilter {
    boolean accept(Url url);

    String getDescription();
}
