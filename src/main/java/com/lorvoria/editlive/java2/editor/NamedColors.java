/*
 * Maps lower-case color names to hex strings. lookupColor is a plain map get, so matching is exact
 * and case-sensitive. For example, "coral" gives "#FF7F50", but "Coral" gives null.
 */
package com.lorvoria.editlive.java2.editor;

import app.editor.Maps;
import app.editor.Pair;

import java.util.Arrays;
import java.util.Map;

public final class NamedColors {
  /**
   * No trimming or lower-casing is done here, so callers must normalise the name first. Common
   * names that are not keys, such as "red", "blue" or "black", return null.
   */
  public static String lookupColor(String color) {
    return namedColors.get(color);
  }

  /**
   * The table is private, and the shown code only reads it after it is built. This is what the
   * suppressed query-and-update inspection reports. Not every value is hex: "windowtext" yields
   * the name "black", so callers may receive a color name instead of a hex code.
   */
  private static @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
  Map<String, String> namedColors =
      Maps.toMap(Arrays.asList(
          Pair.of("aliceblue", "#F0F8FF"),
          Pair.of("antiquewhite", "#FAEBD7"),
          Pair.of("aquamarine", "#7FFFD4"),
          Pair.of("azure", "#F0FFFF"),
          Pair.of("beige", "#F5F5DC"),
          Pair.of("bisque", "#FFE4C4"),
          Pair.of("blanchedalmond", "#FFEBCD"),
          Pair.of("blueviolet", "#8A2BE2"),
          Pair.of("brown", "#A52A2A"),
          Pair.of("burlywood", "#DEB887"),
          Pair.of("cadetblue", "#5F9EA0"),
          Pair.of("chartreuse", "#7FFF00"),
          Pair.of("chocolate", "#D2691E"),
          Pair.of("coral", "#FF7F50"),
          Pair.of("cyan", "#00FFFF"),
          Pair.of("darkblue", "#00008B"),
          Pair.of("darkcyan", "#008B8B"),
          Pair.of("darkgoldenrod", "#B8860B"),
          Pair.of("darkgray", "#A9A9A9"),
          Pair.of("darkgreen", "#006400"),
          Pair.of("darkkhaki", "#BDB76B"),
          Pair.of("darkmagenta", "#8B008B"),
          Pair.of("darkolivegreen", "#556B2F"),
          Pair.of("darkorange", "#FF8C00"),
          Pair.of("darkorchid", "#9932CC"),
          Pair.of("darkred", "#8B0000"),
          Pair.of("darksalmon", "#E9967A"),
          Pair.of("darkseagreen", "#8FBC8F"),
          Pair.of("darkslateblue", "#483D8B"),
          Pair.of("darkslategray", "#2F4F4F"),
          Pair.of("darkturquoise", "#00CED1"),
          Pair.of("darkviolet", "#9400D3"),
          Pair.of("deeppink", "#FF1493"),
          Pair.of("deepskyblue", "#00BFFF"),
          Pair.of("lightblue", "#ADD8E6"),
          Pair.of("lightcoral", "#F08080"),
          Pair.of("lightcyan", "#E0FFFF"),
          Pair.of("lightgoldenrodyellow", "#FAFAD2"),
          Pair.of("lightgreen", "#90EE90"),
          Pair.of("lightgrey", "#D3D3D3"),
          Pair.of("lightpink", "#FFB6C1"),
          Pair.of("lightsalmon", "#FFA07A"),
          Pair.of("lightseagreen", "#20B2AA"),
          Pair.of("lightskyblue", "#87CEFA"),
          Pair.of("lightslategray", "#778899"),
          Pair.of("lightsteelblue", "#B9C4DE"),
          Pair.of("lightyellow", "#FFFFE0"),
          Pair.of("limegreen", "#32CD32"),
          Pair.of("magenta", "#FF00FF"),
          Pair.of("orange", "#FFA500"),
          Pair.of("pink", "#FAAFBE"),
          Pair.of("", "black"),
          Pair.of("windowtext", "black")
      ));

}
