/*
 * Stand-in for the IDE's OpenTools API (project pane). Not the real API: a tree of the active
 * project and the files added to it.
 */
package com.borland.primetime.ide;

import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ProjectView extends JTree {
    private Project project;

    ProjectView() {
        super(new DefaultTreeModel(new DefaultMutableTreeNode("(no project)")));
    }

    void setActiveProject(Project project) {
        this.project = project;
        refreshTree();
    }

    public Project getActiveProject() {
        return project;
    }

    /** Rebuilds the tree from the project's current files. */
    public void refreshTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(project == null ? "(no project)" : project.getProjectPath());
        if( project != null ) {
            for( Url url : project.getNodes() )
                root.add(new DefaultMutableTreeNode(url));
        }
        setModel(new DefaultTreeModel(root));
    }
}
