/*
 * Reads a list marker at a given position of HTML source and records its kind and its starting
 * value. The kind is a lower or upper roman numeral, a lower or upper letter, or digits. parse
 * first tries the roman patterns through matchMarker, then a single letter, then a number. It sets
 * changed when the kind differs from the one found by the previous call. The last letter seen lets
 * isAlpha decide whether a lone i, v, x, c, d, l or m continues a letter sequence rather than
 * being a numeral. ListOutput reads getType and getStart to write the list attributes, and it
 * resets start in finish.
 */
package app.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* The class for handling list markers in HTML content.
 */
public final class ListMarkerScanner {

  private String type;
  private String previousType;
  private static final Pattern lowerRomanPattern =
      Pattern
          .compile("^m{0,4}(cm|cd|d?c{0,3})(xc|xl|l?x{0,3})(ix|iv|v?i{0,3})$");
  private static final Pattern upperRomanPattern =
      Pattern
          .compile("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})$");
  private boolean changed;
  int start;
  /**
   * The last letter marker parsed, or 0 after reset, after a roman numeral or after a number.
   */
  private char letter;

  public final boolean isChanged() {
    return changed;
  }

  final void reset() {
    changed = false;
    previousType = null;
    letter = 0;
  }

  public final void clearChanged() {
    changed = false;
  }

  final String getType() {
    return type;
  }

  public final int getStart() {
    return start;
  }

  /**
   * The returned position depends on the kind: past a roman numeral, at the letter itself, or at
   * the last digit of a number. With no digits it is unchanged and start becomes 1.
   */
  final int parse(final int index, final StringBuilder source) {
    changed = false;
    int newIndex = index;
    type = null;
    int markerLength;

    if ((markerLength = matchMarker(newIndex, source, lowerRomanPattern)) > 0) {
      type = "i";
      newIndex = parseRomanNumeral(source, newIndex, markerLength);
    }
    else if ((markerLength = matchMarker(newIndex, source, upperRomanPattern)) > 0) {
      type = "I";
      newIndex = parseRomanNumeral(source, newIndex, markerLength);
    }
    else if (Character.isLowerCase(source.charAt(newIndex))) {
      parseLetter(source, newIndex, "a");
    }
    else if (Character.isLetter(source.charAt(newIndex))) {
      parseLetter(source, newIndex, "A");
    }
    else {
      type = "";
      letter = 0;

      final String after = source.substring(newIndex);
      final Matcher match = Pattern.compile("\\d+").matcher(after);
      if (match.lookingAt()) {
        final String number = match.group();
        start = Integer.parseInt(number);
        newIndex += number.length() - 1;
      }
      else {
        start = 1;
      }
    }

    // previousType is null after reset, so the first marker after a reset never counts as a
    // change.
    if (previousType != null && !previousType.equals(this.type)) {
      changed = true;
    }
    previousType = this.type;
    return newIndex;
  }

  private int parseRomanNumeral(final StringBuilder html, final int index, final int length) {
    final String roman = html.substring(index, index + length);
    start = Numerals.fromRoman(roman);
    letter = 0;
    return index + length;
  }

  private void parseLetter(final StringBuilder html, final int index, String s) {
    type = s;
    letter = html.charAt(index);
    // Position in the alphabet: letter c with base a gives 3, and C with base A also gives 3.
    start = letter - s.charAt(0) + 1;
  }

  private int matchMarker(final int start, final StringBuilder html, final Pattern pattern) {
    int end = html.indexOf(")", start);
    final int dotEnd = html.indexOf(".", start);
    final int tagEnd = html.indexOf("<", start);
    // The marker ends at the first ')' if that lies before the next '<', otherwise at the first
    // '.' if that comes before the '<'. For iv)</span> the marker is iv, and the returned length 2
    // leads to a start of 4.
    if (!(end <= 0 || end >= tagEnd)) {
      end = end;
    }
    else if (dotEnd < tagEnd) {
      end = dotEnd;
    }
    else {
      end = -1;
    }
    if (end > 0) {
      final String marker = html.substring(start, end);
      // A single character the letter sequence claims, or a marker holding &nbsp;, is not roman.
      if (isAlpha(marker) || marker.contains("&nbsp;")) {
        return -1;
      }
      final Matcher match = pattern.matcher(marker);
      // The roman patterns also match an empty string, so an empty match is rejected as no
      // numeral.
      if (match.find() && match.start() != match.end()) {
        return match.end() - match.start();
      }
    }
    return -1;
  }

  /* A single roman digit is treated as a letter when no letter came before it,
   * or when it follows on from the previous letter.
   */
  private boolean isAlpha(final String marker) {
    if (marker.length() != 1) {
      return false;
    }
    final char c = marker.charAt(0);
    // With no earlier letter, c, d, l and m in either case count as letters, so c) starts at 3
    // rather than 100, while i, v and x stay numerals.
    if (letter == 0) {
      for (final char romanDigit : new char[]{'c', 'd', 'l', 'm'}) {
        if (romanDigit == c || Character.toUpperCase(romanDigit) == Character.toUpperCase(c)) {
          return true;
        }
      }
      return false;
    }
    // After a letter, a roman digit counts as a letter only when it directly follows the previous
    // letter in the same case: h then i gives the letter i, but a then i stays a numeral.
    for (final char romanDigit : new char[]{'i', 'v', 'x', 'c', 'd', 'l', 'm'}) {
      final char previousLetter = (char) (romanDigit - 1);
      if (matchesLetter(romanDigit, previousLetter, c) ||
          matchesLetter(Character.toUpperCase(romanDigit), Character.toUpperCase(previousLetter),
              Character.toUpperCase(c))) {
        return true;
      }
    }
    return false;
  }

  private boolean matchesLetter(final char c, final char d, final char candidate) {
    return candidate == c && letter == d;
  }
}
