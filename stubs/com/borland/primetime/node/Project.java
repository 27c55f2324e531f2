/*
 * Stand-in for the IDE's OpenTools API (projects). Not the real API: a project folder and the files
 * added to it.
 */
package com.borland.primetime.node;

import com.borland.primetime.vfs.Url;

import java.util.ArrayList;
import java.util.List;

public class Project {
    private final Url projectPath;
    private final List<Url> nodes = new ArrayList<Url>();

    public Project(Url projectPath) {
        this.projectPath = projectPath;
    }

    public Url getProjectPath() {
        return projectPath;
    }

    /** The project's node for the url; a url not yet in the project is added. */
    public Url getNode(Url url) {
        int i = nodes.indexOf(url);
        if( i >= 0 )
            return nodes.get(i);
        nodes.add(url);
        return url;
    }

    public List<Url> getNodes() {
        return nodes;
    }
}
