/*
 * Turns Word-style list paragraphs in HTML into <ul> and <ol> markup through a fixed chain of
 * regular-expression passes. clean first drops the u-digit p tags. convertListItems then builds
 * nested bullet lists from paragraphs that carry a bullet symbol and an mso-list level.
 * convertLists turns runs of numbered or lettered paragraphs into ordered lists, and
 * MsoListCleaner handles the rest. Finally the leftover mso-list declarations and empty style
 * attributes are removed. Each pass takes the output of the one before, so the order matters:
 * paragraphs already turned into lists no longer match the later paragraph patterns.
 */
package app.editor;

import static java.util.regex.Pattern.DOTALL;
import static java.util.regex.Pattern.MULTILINE;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts MS-Word bullet and numbered lists into HTML lists.
 *
 */
public final class WordListCleaner {

  /**
   * Matches an mso-list declaration up to the first ;, " or ', and captures that terminator so it
   * can be put back.
   */
  private static final Pattern msoListPattern = Pattern.compile("mso\\-list:.*?([;\"'])",
      DOTALL);
  private static final Pattern levelPattern = Pattern.compile(
      "style=[\"'].*?mso\\-list:.*?level([0-9]+).*?[\"']",
      DOTALL);
  /**
   * Matches a list whose first item opens another list at once, which happens when the first item
   * sits deeper than level 1.
   */
  private static final Pattern nestedListPattern = Pattern.compile("<ul([^>]*)><li><ul([^>]*)>");

  public static String clean(final String html, final boolean isSpreadsheet) {
    final String cleaned = Pattern.compile("</?u[0-9]:p>", MULTILINE + DOTALL).matcher(html).replaceAll("");

    //Convert <p> paragraphs with bullet markers into <ul> lists
    final String listFixedOnce = convertListItems(cleaned,
        "<p([^>]*)>(<[^>]*>)*?(<span[^>]*?>){1,3}([·§•o-]|Ø|&middot;|<img[^>]*>)(&nbsp;)*\\s*<span[^>]*>.*?(</span>){2,3}(.*?)</p>");
    // The second pattern catches bullets whose spans close right after the symbol, with no span
    // around the text. The passes below run from the innermost call outward: digits with .&nbsp;,
    // then digits with . or ), then letters the same two ways.
    final String listFixedTwice = convertListItems(listFixedOnce,
        "<p([^>]*)>(<[^>]*>)*?(<span[^>]*?>){1,3}([·§•o-]|Ø|&middot;|<img[^>]*>)(&nbsp;)*\\s*(</span[^>]*>){1,3}(.*?)</p>");

    //Convert surviving plain list elements in <p> into <ol>
    final String intermediateHtml = convertNumberedLists(
        convertNumberedLists(
        convertBulletLists(
        convertBulletLists(listFixedTwice,
                           "<p[^>]*>(\\d+)\\.(&nbsp;)+(.*?)</p>",
                           3),
                           "<p[^>]*>(\\d+)((\\.)|(\\)))\\s*\u0160*(.*?)</p>",
                           5),
                           "<p[^>]*>([a-zA-Z])\\.(&nbsp;)+(.*?)</p>",
                           3),
                           "<p[^>]*>([a-zA-Z])((\\.)|(\\)))\\s*\u0160*(.*?)</p>",
                           5);

    //Convert MS-Word-specific list elements
    final String finalHtml = new MsoListCleaner().cleanHtml(intermediateHtml);

    final String spreadsheetHandled;
    // For spreadsheets, font-family:Symbol is removed only from spans whose text is a middot
    // followed by another span. Other Symbol spans stay as they are.
    if (isSpreadsheet) {
      //Drop the Symbol font from spans holding a middot bullet
      final Pattern symbolBullet = Pattern.compile("<span[^>]*font-family:Symbol[^>]*>·<span");
      final Pattern symbolFont = Pattern.compile("font-family:Symbol");
      final Matcher symbolMatcher = symbolBullet.matcher(finalHtml);
      final StringBuffer symbolBuffer = new StringBuffer();
      while (symbolMatcher.find()) {
        symbolMatcher.appendReplacement(symbolBuffer, symbolFont.matcher(symbolMatcher.group()).replaceAll(""));
      }
      symbolMatcher.appendTail(symbolBuffer);
      spreadsheetHandled = symbolBuffer.toString();
    }
    else {
      spreadsheetHandled = finalHtml;
    }

    // style="mso-list:l0 level1 lfo1" becomes style="" because the captured closing quote is put
    // back. The next step then removes the empty attribute, and also one holding only a ;.
    final String cleanedList = msoListPattern.matcher(spreadsheetHandled).replaceAll("$1");

    return Pattern.compile("style *?=['\"](;?)['\"]", DOTALL).matcher(cleanedList).replaceAll("");
  }


  /**
   * Used for the lettered paragraphs; ListTypeAttribute builds the attributes of the opening tag
   * from the first item's letter.
   */
  private static String convertNumberedLists(final String source,
                                                    final String patternString,
                                                    final int linePart) {
    return convertLists(source, patternString, linePart, new ListTypeAttribute());
  }

  /**
   * linePart is the group that holds the item text, which is 3 or 5 depending on the pattern.
   */
  private static String convertLists(final String source, final String patternString, final int linePart, final AttributeMaker attr) {
    // At least two consecutive matching paragraphs are needed, so a single one is left alone.
    final Pattern listPattern = Pattern.compile("(" + patternString + "\\s*){2,}", DOTALL);
    final Matcher matcher = listPattern.matcher(source);

    final StringBuffer buffer = new StringBuffer();

    while (matcher.find()) {
      final Pattern lineRegExp = Pattern.compile(patternString, DOTALL);
      String list = matcher.group();

      // Skipping appendReplacement leaves the run unchanged, and the next appendReplacement or
      // appendTail copies it through.
      if (!list.contains("mso-list")) {
        // Lists without mso-list are left as they are
        continue;
      }

      final Matcher linesMatcher = lineRegExp.matcher(list);
      final StringBuffer listBuffer = new StringBuffer();
      // The first paragraph opens the list with attributes made from its number or letter, and
      // each later paragraph becomes an <li>.
      if (linesMatcher.find()) {
        final String start = attr.make(linesMatcher.group(1));
        list = escapeReplacement(BackslashEscaper.escapeBackslashes(linesMatcher.group(linePart)));
        linesMatcher.appendReplacement(listBuffer, "<ol" +start + "><li>" + list + "</li>");
      }

      while (linesMatcher.find()) {
        final String line = escapeReplacement(BackslashEscaper.escapeBackslashes(linesMatcher.group(linePart)));
        linesMatcher.appendReplacement(listBuffer, "<li>" + line + "</li>");
      }
      // The closing tag goes in before appendTail, which adds only the whitespace after the last
      // paragraph of the run.
      listBuffer.append("</ol>");
      linesMatcher.appendTail(listBuffer);
      // appendReplacement has already used up the escapes in the item text, so the built list is
      // escaped again before it goes into the outer buffer.
      matcher.appendReplacement(buffer, escapeReplacement(BackslashEscaper.escapeBackslashes(listBuffer.toString())));
    }
    matcher.appendTail(buffer);
    return buffer.toString();
  }

  /**
   * Used for the numbered paragraphs; ListStartAttribute builds the attributes of the opening tag
   * from the first item's number.
   */
  private static String convertBulletLists(final String source,
                                                  final String patternString,
                                                  final int linePart) {
    return convertLists(source, patternString, linePart, new ListStartAttribute());
  }

  private static String convertListItems(final String source, final String patternString) {
    final Pattern listPattern = Pattern.compile("(" + patternString + "\\s*)+", DOTALL);
    final Matcher listMatcher = listPattern.matcher(source);

    final StringBuffer mainBuff = new StringBuffer();

    String line;

    while (listMatcher.find()) {

      final String list = listMatcher.group();
      final Pattern itemPattern = Pattern.compile(patternString, DOTALL);
      final Matcher itemRegExp = itemPattern.matcher(list);
      final StringBuffer buffer = new StringBuffer();

      // Levels nest by their difference. Levels 1, 2, 1 give
      // <ul><li>A<ul><li>B</li></ul></li><li>C, and the final closingTags(1, 0) adds </li></ul>.
      int previousLevel = 0;
      int level = 1;
      while (itemRegExp.find()) {
        final String attributes = itemRegExp.group(1);
        final Matcher levelMatcher = levelPattern.matcher(attributes);
        // A paragraph without a level in its style gets no replacement and stays as it is.
        if (levelMatcher.find()) {
          final String type;
          final String symbol = itemRegExp.group(4);
          // § maps to square and o to circle, while other symbols use the default bullet. The type
          // goes on each <ul> opened for this item.
          if (symbol.equals("§")) {
            type = " type=\"square\"";
          }
          else if (symbol.equals("o")) {
            type = " type=\"circle\"";
          }
          else {
            type = "";
          }
          final Matcher levelNumber = levelPattern.matcher(attributes);
          level = levelNumber.find() ? Integer.parseInt(levelNumber.group(1)) : level;

          final String startingTags;
          if (level > previousLevel) {
            startingTags = TextUtils.repeat("<ul" + type + "><li>", level - previousLevel);
          }
          else {
            startingTags = closingTags(previousLevel, level) + "</li><li>";
          }
          line = escapeReplacement(BackslashEscaper.escapeBackslashes(itemRegExp.group(7)));
          previousLevel = level;
          itemRegExp.appendReplacement(buffer, startingTags + line);
        }
      }
      buffer.append(closingTags(previousLevel, 0));
      itemRegExp.appendTail(buffer);

      final String listOfItems = buffer.toString();

      final String nestedList;
      final Matcher elementRegExp = nestedListPattern.matcher(listOfItems);
      // A list that starts below level 1 begins with <ul><li><ul>, so that outer item gets
      // list-style: none and shows no bullet of its own.
      if (elementRegExp.find()) {
        final String first = elementRegExp.group(1);
        final String second = elementRegExp.group(2);
        nestedList = elementRegExp.replaceAll("<ul" + first + "><li style='list-style: none;'><ul" + second + '>');
      }
      else {
        nestedList = listOfItems;
      }
      final String safeList = escapeReplacement(BackslashEscaper.escapeBackslashes(nestedList));
      listMatcher.appendReplacement(mainBuff, safeList);
    }
    return listMatcher.appendTail(mainBuff).toString();
  }

  /**
   * @param level current level
   * @param target level to reach
   * @return string containing the required closing tags
   */
  private static String closingTags(final int level, final int target) {
    // Each level closed adds one </li></ul>, so going from level 3 to level 1 adds two of them.
    return TextUtils.repeat("</li></ul>", level - target);
  }

  /**
   * Escapes $ so the text can be used as a regex replacement, and trims it, which drops the
   * leading and trailing whitespace of each item.
   */
  private static String escapeReplacement(final String replacement) {
    return replacement.replaceAll("\\$", "\\\\\\$").trim();
  }

}
