/*
 * Builds a scroll pane whose viewport is an EditorViewport created from the controller and whose
 * view is the given component. The constructor is private, so every instance comes from create.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.ComponentFactory;
import app.editor.EditorViewport;
import app.editor.ScrollPaneUtil;
import com.lorvoria.editlive.common.EditorController;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public final class BorderedScrollPane extends JScrollPane {

  public static BorderedScrollPane create(Component component, EditorController controller) {
    BorderedScrollPane toBuild = new BorderedScrollPane();
    ComponentFactory.applyOrientation(toBuild);
    EditorViewport docViewport = EditorViewport.create(controller);
    // An empty border draws nothing, so this only adds one pixel of space on each side of the
    // viewport.
    toBuild.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    docViewport.setView(component);
    toBuild.setViewport(docViewport);
    ScrollPaneUtil.setScrollPolicies(toBuild);
    return toBuild;
  }

  private BorderedScrollPane() {
  }
}
