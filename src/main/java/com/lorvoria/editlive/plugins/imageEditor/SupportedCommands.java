package com.lorvoria.editlive.plugins.imageEditor;

import com.lorvoria.collections.CaseInsensitiveSet;

import java.util.Arrays;
import java.util.Set;

/**
 * A unified place to store all of the commands supported by the Image Editor
 * Plugin.
 */
public final class SupportedCommands {

  /**
   * Case-insensitive, so "ROTATECW" and "rotateCW" both match, in line with equalsIgnoreCase in
   * raiseEvent.
   */
  static final Set<String> commands = new CaseInsensitiveSet(
    Arrays.asList(
        new String[] {
            "crop",
            "rotateCCW",
            "rotateCW",
            "flipVertical",
            "flipHorizontal",
            "reflect",
            "dropShadow",
            "roundedCorners",
        }));
}
