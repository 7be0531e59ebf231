/*
 * A read-only TreeModel over a ConfigItem tree. A node's children are its child items in list
 * order, and leaves are items named "template" in any letter case. getTemplate returns a leaf's
 * "value" setting URL-decoded as UTF-8. Listener registration does nothing and path edits throw,
 * because the tree never changes.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TemplateTreeModel implements TreeModel {

    private static final Log log = LogFactory.getLog(TemplateTreeModel.class);
    private final ConfigItem rootItem;

    public TemplateTreeModel(final ConfigItem rootItem) {
        this.rootItem = rootItem;
    }

    /**
     * There is no bounds check, so an index out of range fails with whatever the child list
     * throws.
     */
    public Object getChild(final Object node, final int i) {
        final ConfigItem parent = (ConfigItem) node;
        return parent.getAllChildItems().get(i);
    }

    public int getChildCount(final Object node) {
        // A leaf reports zero children even if its config item has child items.
        if (isLeaf(node)) {
            return 0;
        }
        final ConfigItem parent = (ConfigItem) node;
        return parent.getAllChildItems().size();
    }

    public int getIndexOfChild(final Object parentNode, final Object child) {
        final List allChildItems = ((ConfigItem) parentNode).getAllChildItems();
        int i = 0;
        // i is advanced together with the iterator, so it is the position of the first child equal
        // to the given one; -1 means no match.
        for (Iterator iterator = allChildItems.iterator(); iterator.hasNext(); i++) {
            final ConfigItem configItem = (ConfigItem) iterator.next();
            if (configItem.equals(child))
                return i;
        }

        return -1;
    }

    public Object getRoot() {
        return rootItem;
    }

    public boolean isLeaf(final Object node) {
        final String nodeName = ((ConfigItem) node).getName();
        // For example, "Template" and "TEMPLATE" both count as leaves, while "templates" does not.
        return "template".equalsIgnoreCase(nodeName);
    }

    /**
     * Returns null for folders or for a missing value. For example, "%3Cp%3EHi%3C%2Fp%3E" decodes
     * to "<p>Hi</p>", and "+" becomes a space. If UTF-8 decoding is unsupported, the error is
     * logged and the raw value is returned.
     */
    public final String getTemplate(final Object node) {
        if (!isLeaf(node))
            return null;
        final String value = ((ConfigItem) node).getSetting("value");
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            log.error("Unable to decode template in config.", e);
        }
        return value;
    }

    /**
     * Listeners are not kept, because the model fires no change events.
     */
    public void addTreeModelListener(final TreeModelListener l) {
    }

    public void removeTreeModelListener(final TreeModelListener l) {
    }

    public void valueForPathChanged(final TreePath path, final Object newValue) {
        throw new UnsupportedOperationException("TemplateModel is immutable.");
    }
}
