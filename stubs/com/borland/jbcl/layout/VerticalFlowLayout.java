/*
 * Stand-in for the IDE's component library (layouts). Not the real API: lays visible components out
 * top to bottom at their preferred heights, stretched to the container's width, with a vertical gap
 * around each.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
    private final int vgap;

    public VerticalFlowLayout() {
        this(5);
    }

    public VerticalFlowLayout(int vgap) {
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component component) {
    }

    public void removeLayoutComponent(Component component) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = vgap;
        for( Component c : parent.getComponents() ) {
            if( c.isVisible() ) {
                Dimension d = c.getPreferredSize();
                width = Math.max(width, d.width);
                height += d.height + vgap;
            }
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int y = insets.top + vgap;
        for( Component c : parent.getComponents() ) {
            if( c.isVisible() ) {
                int height = c.getPreferredSize().height;
                c.setBounds(insets.left, y, width, height);
                y += height + vgap;
            }
        }
    }
}
