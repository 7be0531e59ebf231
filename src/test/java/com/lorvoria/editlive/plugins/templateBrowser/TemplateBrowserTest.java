/*
 * Opens an editor whose configuration loads the template browser at once and defines one folder
 * holding one template, opens the browser through the toolbar action, selects that template in the
 * dialog's tree and clicks insert. The test passes once the body shows the template's text.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import app.editor.BeanWindow;

import java.util.concurrent.Callable;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The template browser, loaded by the configuration, inserts the template chosen in its
 * dialog at the cursor.
 */
class TemplateBrowserTest {

    @Test
    void chosenTemplateIsInserted() throws Exception {
        final BeanWindow window = BeanWindow.open("<plugins><plugin name=\"templateBrowser\" "
                + "class=\"com.lorvoria.editlive.plugins.templateBrowser.TemplateBrowser\" loadMode=\"immediate\"/></plugins>"
                + "<templates><folder name=\"Letters\"><template name=\"Greeting\" value=\"%3Cp%3EHello%20there%3C%2Fp%3E\"/></folder></templates>",
                "<toolbarButton name=\"InsertTemplate\"/>", null);
        try {
            window.setBody("<p>Start</p>");
            window.perform("InsertTemplate");
            final TemplateListDialog dialog = BeanWindow.window(TemplateListDialog.class);
            // The tree is a Swing component, so the selection is made on the event dispatch
            // thread.
            BeanWindow.onEdt(new Callable<Void>() {
                public Void call() {
                    JTree tree = BeanWindow.find(dialog.getContentPane(), JTree.class);
                    Object root = tree.getModel().getRoot();
                    Object folder = tree.getModel().getChild(root, 0);
                    // The selection path must run from the root through the folder to the
                    // template; child 0 at each level is the only folder and the only template
                    // configured.
                    tree.setSelectionPath(new TreePath(new Object[] {root, folder, tree.getModel().getChild(folder, 0)}));
                    return null;
                }
            });
            BeanWindow.click(dialog, "insert");
            // The body is polled until the text appears, not checked once.
            BeanWindow.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return window.body().contains("Hello there");
                }
            });
        } finally {
            // Closing in finally releases the window even when a lookup or wait fails.
            window.close();
        }
    }
}
