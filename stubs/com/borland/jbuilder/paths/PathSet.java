/*
 * Stand-in for the IDE's OpenTools API (project paths). Not the real API: holds a project's source
 * folders.
 */
package com.borland.jbuilder.paths;

import com.borland.primetime.vfs.Url;

public class PathSet {
    private Url[] sourcePath = new Url[0];

    public Url[] getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(Url[] sourcePath) {
        this.sourcePath = sourcePath;
    }
}
