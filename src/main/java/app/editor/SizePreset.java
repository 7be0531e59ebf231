/*
 * Immutable menu entry data: the HTML label shown, its icon and the pixel size it selects.
 */
package app.editor;

import javax.swing.Icon;

public final class SizePreset {
  public final String label;
  public final Icon icon;
  public final Integer size;

  public static SizePreset of(String label, Icon icon, Integer size) {
    return new SizePreset(label, icon, size);
  }

  private SizePreset(String label, Icon icon, Integer size) {
    this.label = label;
    this.icon = icon;
    this.size = size;
  }
}
