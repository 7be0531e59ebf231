/*
 * Draws each template tree row as a new panel holding an icon, a 3-pixel gap and a label. Leaves
 * get the template icon. On Mac, folders use the renderer's own open and closed icons, and
 * elsewhere they use the packaged folder images. The item named "templates" shows a fixed caption,
 * and every other row shows its "name" setting. Selection colours come from the
 * DefaultTreeCellRenderer settings, but the inherited label is never returned.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.version.VersionManager;

import app.editor.ComponentFactory;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class TemplateTreeCellRenderer extends DefaultTreeCellRenderer {
    private final VersionManager versionManager;

    /**
     * Loaded once per class from resources that sit beside TemplateBrowser, and shared by every
     * renderer.
     */
    private static ImageIcon folderClosedIcon = new ImageIcon(TemplateBrowser.class.getResource("folder_closed_16.png"));
    private static ImageIcon folderOpenIcon = new ImageIcon(TemplateBrowser.class.getResource("folder_open_16.png"));
    private static ImageIcon templateIcon = new ImageIcon(TemplateBrowser.class.getResource("template_16.png"));

    public TemplateTreeCellRenderer(VersionManager versionManager) {
        this.versionManager = versionManager;
    }

    public final Component getTreeCellRendererComponent(final JTree tree,
                                                        final Object value,
                                                        final boolean sel,
                                                        final boolean expanded,
                                                        final boolean isLeaf,
                                                        final int row,
                                                        final boolean hasFocus) {
        // Assumes every node is a ConfigItem, as TemplateTreeModel supplies.
        final ConfigItem configItem = (ConfigItem) value;
        // A new panel is built on each call, so no state carries over between rows.
        final JPanel jPanel = new JPanel();
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.LINE_AXIS));

        ComponentFactory.applyOrientation((Component) jPanel);

        if (isLeaf) {
            jPanel.add(ComponentFactory.newLabel(templateIcon));
        } else {
            // Starts as the closed folder icon; off Mac, only an expanded node switches to the
            // open image.
            Icon icon = folderClosedIcon;
            if (this.versionManager.isMac()) {
                icon = expanded ? getOpenIcon() : getClosedIcon();
            } else {
                if (expanded) {
                    icon = folderOpenIcon;
                }
            }

            jPanel.add(ComponentFactory.newLabel(icon));
        }
        final JLabel label;
        // The root item gets a fixed caption instead of a name setting.
        if ("templates".equals(configItem.getName())) {
            label = ComponentFactory.newLabel("Templates");
        } else {
            label = ComponentFactory.newLabel(configItem.getSetting("name"));
        }
        jPanel.add(Box.createHorizontalStrut(3));
        jPanel.add(label);
        // A selected row changes both the label colour and the panel background; an unselected row
        // only resets the background.
        if (sel) {
            label.setForeground(getTextSelectionColor());
            jPanel.setBackground(getBackgroundSelectionColor());
        } else {
            jPanel.setBackground(getBackgroundNonSelectionColor());
        }
        return jPanel;
    }
}
