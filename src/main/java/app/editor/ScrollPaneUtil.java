/*
 * Sets both scroll bars of the given scroll pane to appear only when the content overflows the
 * viewport.
 */
package app.editor;

import javax.swing.JScrollPane;

public final class ScrollPaneUtil {

  public static void setScrollPolicies (final JScrollPane scrollPane) {
    scrollPane.setVerticalScrollBarPolicy(  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }
  
}
