/*
 * Defines the six width presets in menu order, from 320 to 1440 pixels, each with a resource
 * string name and an icon.
 */
package app.editor;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public final class SizePresets {
  public static final List<SizePreset> PRESETS = Arrays.asList(
      createPreset(1663, IconLibrary.getSmartphonePortraitIcon(), 320),
      createPreset(1664, IconLibrary.getSmartphoneLandscapeIcon(), 480),
      createPreset(1665, IconLibrary.getTabletPortraitIcon(), 768),
      createPreset(1666, IconLibrary.getTabletLandscapeIcon(), 1024),
      createPreset(1667, IconLibrary.getMonitorIcon(), 1280),
      createPreset(1668, IconLibrary.getMonitorWidescreenIcon(), 1440));

  /**
   * Builds a two-line HTML label: the resource string, then the width in grey below it, so size
   * 320 gives a second line reading 320px.
   */
  private static SizePreset createPreset(int stringId, Icon icon, int size) {
    // @formatter:off
    return SizePreset.of(new StringBuilder()
        .append("<html>")
        .append(ResourceStrings.getString(stringId))
        .append(" <br> <font color='#808080'>")
        .append(size).append("px")
        .append("</font>")
        .toString(), icon, size);
    // @formatter:on
  }
}
