/*
 * Builds a toolbar panel from three levels of nested action entries. Each outer list becomes one
 * segment toolbar, whose groups ButtonGroups turns into components. createToolbarPanel picks a
 * bordered floating panel or a docked column panel from the configured dock mode and installs an
 * orientation listener. It then calls populateSegments, which creates each segment with
 * createToolbar and copies the panel's background onto toggle buttons. When orientation flips
 * between left-to-right and right-to-left, the listener swaps the first and last segment-position
 * client properties.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class SegmentedToolbars {

  /**
   * Background of the docked panel when the capsule style applies; populateSegments then copies it
   * to the toggle buttons.
   */
  public static final Color highlightColor = new Color(0xe2e2e2);

  public static JPanel createToolbarPanel(
    final List<List<List<ActionEntry>>> commands,
    final ConfigSettings settings, final PlatformInfo context,
    final Effect<IntRect> boundsListener,
    final boolean isSemi
  ) {
    final DockMode toolbarDisplay = settings.getToolbarDisplay();
    final JPanel panel;
    final StyleSettings style = StyleFactory.fromConfig(settings.getRootItem(), context);
    if (toolbarDisplay == DockMode.floating) {
      final XPanel floatingPanel = XPanel.create(WrappingLayoutStrategy.of(Allocation.of(3, 5, 1, 5)));
      ComponentFactory.applyOrientation(floatingPanel);
      floatingPanel.setBorder(BorderFactory.createLineBorder(ToolbarStyles.borderColor));
      floatingPanel.setBackground(ToolbarStyles.backgroundColor);
      floatingPanel.addListener(boundsListener);
      panel = floatingPanel;
    } else {
      final JPanel m = new JPanel();
      ComponentFactory.applyOrientation(m);
      m.setLayout(LayoutDelegate.of(ColumnLayoutStrategy.of(Allocation.of(0, 0, 0, 0))));
      m.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
      // The opaque highlight is used only with the capsule style, and then only on Mac or when
      // isSemi is false.
      if (style.useCapsuleStyle && (EditorUtils.isMac(context) || ! isSemi)) {
        m.setBackground(highlightColor);
        m.setOpaque(true);
      }
      panel = m;
    }
    panel.setCursor(Cursor.getDefaultCursor());
    panel.addPropertyChangeListener(new PropertyChangeListener() {
      private JPanel owner;
      {
        owner = panel;
      }
      public void propertyChange(final PropertyChangeEvent event) {
        if ("componentOrientation".equalsIgnoreCase(event.getPropertyName())) {
          // swap the segment positions
          final ComponentOrientation oldValue = (ComponentOrientation) event.getOldValue();
          final ComponentOrientation newValue = (ComponentOrientation) event.getNewValue();
          // Orientation can change without the left-to-right flag changing, and swapping then
          // would reverse positions that are already right, so only a real flip swaps.
          if (oldValue.isLeftToRight() != newValue.isLeftToRight()) {
            // Only two levels are searched: JPanel children of the panel and their direct
            // children. Components nested deeper or under non-JPanel children keep their position.
            for (final Component m : owner.getComponents()) {
              if (m instanceof JPanel) {
                for (final Component cc : ((JPanel) m).getComponents()) {
                  if (cc instanceof JComponent) {
                    final JComponent cci = (JComponent) cc;
                    final Object pos = cci.getClientProperty("JButton.segmentPosition");
                    if ("first".equals(pos))
                      cci.putClientProperty("JButton.segmentPosition", "last");
                    else if ("last".equals(pos))
                      cci.putClientProperty("JButton.segmentPosition", "first");
                  }
                }
              }
            }
          }
        }
      }
    });
    populateSegments(panel, commands, style, context);
    return panel;
  }

  public static JComponent createToolbar(final boolean segmented) {
    final JComponent result = ComponentFactory.newToolBar(segmented);
    result.setLayout(LayoutDelegate.of(WrapLayoutEngine.create()));
    ComponentFactory.applyOrientation(result);
    result.setName("toolbar");
    result.setBorder(BorderFactory.createEmptyBorder());
    result.setOpaque(false);
    return result;
  }

  private static void populateSegments(
    final JPanel container, final List<List<List<ActionEntry>>> nested, final StyleSettings style, final PlatformInfo context
  ) {
    // Read before any segments are added, so the buttons receive the background the caller set on
    // the panel, whether the floating colour or the docked highlight.
    final Color bg = container.getBackground();
    final CapsuleScheme capsules = CapsuleScheme.getDefault();
    final boolean setAquaCyclic = EditorUtils.isMac(context);
    for (final List segment : nested) {
      final List<JComponent> segmentsItems = ButtonGroups.buildGroups(segment, true, style, capsules, SegmentStyle.SEGMENTED_CAPSULE, setAquaCyclic, context);
      final JComponent segmentComponent = SegmentedToolbars.createToolbar(style.useCapsuleStyle);
      for (final Component segmentsItem : segmentsItems) {
        applyBackground(bg, segmentsItem);
        segmentComponent.add(segmentsItem);
      }
      container.add(segmentComponent);
    }
    // Components are added to a panel that may already be showing, so layout and painting are
    // requested again.
    container.revalidate();
    container.repaint();
  }

  /**
   * Recurses into containers until reaching ToolbarToggleButton leaves; containers themselves keep
   * their own background.
   */
  private static void applyBackground(final Color bg, final Component segmentsItem) {
    if (segmentsItem instanceof ToolbarToggleButton)
      segmentsItem.setBackground(bg);
    else {
      if (segmentsItem instanceof Container) {
        for (final Component child : ((Container) segmentsItem).getComponents()) {
          applyBackground(bg, child);
        }
      }
    }
  }
}
