package app.editor;

public final class VersionParser {
  public static Version parse(final String input) {
    final int[] version = new int[4];

    // Splits on dot, underscore or hyphen: "1.6.0_20" gives 1, 6, 0, 20; parts past the fourth are
    // ignored, missing ones stay 0.
    final String[] version_s = input.split("[._-]");

    for (int i = 0; i < 4 && i < version_s.length; ++i) {
      // negative or non-numeric parts count as 0
      version[i] = IntParser.parseNonNegative(version_s[i]);
    }

    return Version.of(version[0], version[1], version[2], version[3]);
  }
}
