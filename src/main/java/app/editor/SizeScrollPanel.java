/*
 * Wraps the editor in a fixed-width, horizontally centred scroll pane on a light grey background
 * inside a wider panel. The pane's vertical scrollbar is replaced by an invisible one that copies
 * the values of an external scrollbar, and its wheel listeners are swapped for the supplied ones.
 * Listeners keep the panel's size in step with the editor's height and refresh the caret when the
 * panel resizes.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public final class SizeScrollPanel {
  public static JComponent createScrollPanel(final EditLivePane editor, final Integer width, Maybe<MouseWheelListener> wheelListeners, final JScrollBar scrollBar) {
    final JComponent panel = new JPanel();
    panel.setLayout(new BorderLayout());
    syncWidth(width, editor, panel, scrollBar);
    final JComponent gridPanel = new JPanel(new GridBagLayout());
    gridPanel.setBackground(Color.lightGray);
    JScrollPane scrollPane = wrapWithScrollPane(editor, width, wheelListeners, scrollBar, gridPanel);
    // The panel's size depends on the editor's height, so it is recomputed on each editor resize.
    editor.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        SizeScrollPanel.syncWidth(width, editor, panel, scrollBar);
      }
    });
    GridBagConstraints constraints = new GridBagConstraints();
    // The pane is centred horizontally and stretched to full height.
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weighty = 1.0D;
    constraints.fill = GridBagConstraints.VERTICAL;
    gridPanel.add(scrollPane, constraints);
    panel.add("Center", gridPanel);
    panel.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        editor.getLorvoriaCaret().refresh();
      }
    });
    return panel;
  }

  private static void syncWidth(int width, JComponent editor, JComponent panel, JScrollBar scrollBar) {
    // Adds 100 pixels to the content width; for width 768 the panel asks for 868 pixels by the
    // editor's current height.
    Dimension oversizedWidth = new Dimension(width + 100, editor.getHeight());
    panel.setMinimumSize(oversizedWidth);
    panel.setPreferredSize(oversizedWidth);
    scrollBar.revalidate();
  }

  private static JScrollPane wrapWithScrollPane(JComponent editor, int width, Maybe<MouseWheelListener> wheelListeners, final JScrollBar scrollBar,
      final JComponent panel) {
    // The pane asks for the width plus 2 pixels, 770 for 768, with height left to the vertical
    // fill.
    int adjustedWidth = width + 2;
    JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    ComponentFactory.applyOrientation(scrollPane);
    scrollPane.setViewport(new JViewport() {
      @Override
      public void scrollRectToVisible(Rectangle rect) {
        super.scrollRectToVisible(rect);
        panel.scrollRectToVisible(rect);
      }
    });
    scrollPane.setViewportView(editor);
    scrollPane.setMinimumSize(new Dimension(adjustedWidth, 0));
    scrollPane.setPreferredSize(new Dimension(adjustedWidth, 0));
    // The replacement bar takes no space and paints nothing, yet still holds the scroll values the
    // viewport follows.
    scrollPane.setVerticalScrollBar(new ZeroSizeScrollBar());

    // Removing the pane's own wheel listeners stops it scrolling itself; only the supplied ones,
    // if any, remain.
    for (MouseWheelListener listener : scrollPane.getMouseWheelListeners()) {
      scrollPane.removeMouseWheelListener(listener);
    }

    for (MouseWheelListener listener : wheelListeners) {
      scrollPane.addMouseWheelListener(listener);
    }

    final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
    scrollBar.addAdjustmentListener(new AdjustmentListener() {
      @Override
      public void adjustmentValueChanged(AdjustmentEvent e) {
        // Each move of the external bar copies its value, extent and range into the hidden bar,
        // which scrolls this pane to match.
        verticalScrollBar.setValues(e.getValue(), scrollBar.getVisibleAmount(), scrollBar.getMinimum(), scrollBar.getMaximum());
      }
    });
    return scrollPane;
  }
}
