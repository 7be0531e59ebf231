/*
 * A small always-on-top tool window that lists templates from a config tree. Selecting a template
 * leaf enables Insert, and Insert or a double click puts the decoded template HTML at the bean's
 * cursor. Closing it by button, window close or the action handed to setupDialog goes back through
 * TemplateBrowser.tryInitialize, so the browser toggles visibility and updates its action instead
 * of the dialog hiding itself. The browser calls updateLayout before each showing to pin the
 * window near the top right of the editor's scroll pane and size it to the visible height.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ComponentFactory;
import app.editor.IntSize;
import app.editor.PlatformInfo;
import app.editor.GridBagConstraintsSetter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TemplateListDialog extends JDialog implements TreeSelectionListener {
    /**
     * Written only by updateLayout; during construction it is still 0, so the scroll pane's
     * preferred height starts at 0 and the real height comes from setSize in updateLayout.
     */
    private int height;
    private JButton insertButton;

    private JButton closeButton;
    private TemplateTreeModel treeModel;
    JTree tree;

    TemplateBrowser browser;
    private ActionListener insertAction;
    ActionListener closeAction;
    private final ELJBean bean;
    private static final Log log = LogFactory.getLog(TemplateListDialog.class);

    private final Translator translator = new Translator(TemplateBrowser.class);
    
    public TemplateListDialog(final Frame frame, final TemplateBrowser browser,
                              final ConfigItem configItem, final ELJBean bean,
                              final PlatformInfo theme) {
        super(frame);
        this.browser = browser;
        this.treeModel = new TemplateTreeModel(configItem);
        this.bean = bean;

        getRootPane().putClientProperty("Window.style", "small");
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.FALSE);
        getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
        // setAlwaysOnTop is looked up reflectively, and any failure is only logged at debug level;
        // the dialog still works, just not pinned above other windows.
        try {
            final Method method = Window.class.getMethod("setAlwaysOnTop", new Class[]{Boolean.TYPE});
            method.invoke(this, new Object[]{Boolean.TRUE});
        } catch (final Exception ex) {
            log.debug("Could not set dialog to be always on top.");
        }
        setTitle(translator.getString(3));

        tree = new JTree(treeModel);
        tree.setEditable(false);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        // Rows are the font size plus 10 pixels, so a 12-point font gives 22-pixel rows.
        tree.setRowHeight(tree.getFont().getSize() + 10);
        tree.setCellRenderer(new TemplateTreeCellRenderer(this.bean.getVersionManager()));
        tree.addMouseListener(new DoubleClickListener());

        ComponentFactory.applyOrientation(tree);

        final Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        GridBagConstraintsSetter gbh = new GridBagConstraintsSetter(c);
        final JScrollPane scrollpane = new JScrollPane(
                tree,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The 250-pixel width matches the width that updateLayout uses for both the position and
        // the size.
        scrollpane.setPreferredSize(new Dimension(250, height));
        gbh.configure(-1,
                -1,
                1,
                21,
                0,
                1,
                1.0,
                1.0, new Insets(5, 5, 5, 5));
        contentPane.add(scrollpane, c);

        // Closing is routed through the browser so that its dialog reference and the action's
        // selected state and label stay in step with visibility.
        closeAction = new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                browser.tryInitialize();
            }
        };

        // A null template means nothing is selected or a folder is selected, and nothing is
        // inserted.
        insertAction = new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                final String template = getSelectedTemplate();
                if (template != null) {
                    insertTemplate(template);
                }
            }
        };

        ComponentFactory.setupDialog(this, closeAction);

        addWindowListener(new WindowAdapter() {
            public final void windowClosing(final WindowEvent e) {
                // The event is passed as null, which works because closeAction never reads its
                // argument.
                closeAction.actionPerformed(null);
            }
        });

        insertButton = ComponentFactory.newButton("insert", translator.getString(4), insertAction);
        // Stays disabled until valueChanged sees a template leaf selected.
        insertButton.setEnabled(false);
        closeButton = ComponentFactory.newButton("close", translator.getString(5), closeAction);

        final JPanel buttonPanel = new JPanel();
        ComponentFactory.applyOrientation((Component) buttonPanel);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        ComponentFactory.equalizeSizes(insertButton, closeButton,
                IntSize.ofDimension(new Dimension(69, insertButton.getSize().height)));
        ComponentFactory.layoutButtons(insertButton, closeButton, buttonPanel, theme);

        gbh.configure(-1,
                -1,
                2,
                26,
                0,
                1,
                1.0,
                0.0,
                null);
        contentPane.add(buttonPanel, c);

        pack();
    }

    /**
     * Places the dialog against the bean's scroll pane when that is visible, and otherwise against
     * the text pane's grandparent, which is cast to JScrollPane and so must be one.
     * getLocationOnScreen needs the component to be showing on screen. For example, a pane at x
     * 100 that is 800 wide gives x = 100 + 800 - 250 - 10 - 25 = 615. A visible height of 500
     * gives 480, while 150 gives 130 and is raised to the 200 floor.
     */
    final void updateLayout() {
        Point location;

        JScrollPane scrollPane;
        if (bean.getScrollPane().isVisible()) {
            scrollPane = bean.getScrollPane();
            location = scrollPane.getLocationOnScreen();

        } else {
            scrollPane = (JScrollPane) (bean.getTextPane().getParent().getParent());
            location = scrollPane.getLocationOnScreen();
        }

        int x = location.x + scrollPane.getSize().width - 250 - 10 - 25;
        int y = location.y + 10;
        setLocation(x, y);

        height = scrollPane.getVisibleRect().height - 20;
        if (height < 200) {
            height = 200;
        }
        setSize(new Dimension(250, height));
    }

    /**
     * Runs on every selection change, so the Insert button is enabled only while a template leaf
     * is selected.
     */
    public void valueChanged(final TreeSelectionEvent e) {
        final String template = getSelectedTemplate();
        insertButton.setEnabled(template != null);
    }

    /**
     * Returns null when nothing is selected or when the selected node is a folder; for a leaf, the
     * model decodes the template.
     */
    final String getSelectedTemplate() {
        final TreePath selectionPath = tree.getSelectionPath();
        String template = null;
        if (selectionPath != null) {
            final Object node = selectionPath.getLastPathComponent();
            template = treeModel.getTemplate(node);
        }
        return template;
    }

    /**
     * Reacts only to a click count of exactly 2, and consumes the event only when a template was
     * actually inserted.
     */
    final class DoubleClickListener extends MouseAdapter {

        public final void mouseClicked(final MouseEvent e) {
            if (e.getClickCount() == 2) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }
                final String template = getSelectedTemplate();
                if (template != null) {
                    insertTemplate(template);
                    e.consume();
                }
            }
        }

    }

    /**
     * Inserts through the browser's bean at the current cursor position.
     */
    final void insertTemplate(final String fragment) {
        browser.getBean().insertHTMLAtCursor(fragment);
    }

}
