/*
 * Stand-in for the IDE's OpenTools API (Java projects). Not the real API: a project with a set of
 * paths.
 */
package com.borland.jbuilder.node;

import com.borland.jbuilder.paths.PathSet;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

public class JBProject extends Project {
    private final PathSet paths = new PathSet();

    public JBProject(Url projectPath) {
        super(projectPath);
    }

    public PathSet getPaths() {
        return paths;
    }
}
