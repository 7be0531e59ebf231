/*
 * Adds the Word list conversion as a last stage of the WordHtmlFilter processing. filterWith and
 * cleanHtml both run the parent's processing first, then pass its result through the Mapper from
 * listFilter via flatMap. That Mapper calls WordListCleaner.clean, turns leftover middots into
 * bullet entities and logs the content before and after the conversion.
 */
package app.editor;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclass of WordHtmlFilter that handles bulleted and numbered list conversion.
 *
 */
public final class WordListImporter
    extends WordHtmlFilter {

  final static WordListCleaner cleaner = new WordListCleaner();

  public WordListImporter(final String propertyKey,
                          final boolean showRemoteRoot,
                          final boolean mustProcessAbsoluteRootUrl) {
    super(propertyKey, showRemoteRoot, mustProcessAbsoluteRootUrl);
  }

  @Override
  final Logged<String> filterWith(final boolean importRoleAtt,
                                  final boolean fromWorks,
                                  final String html) {
    return super.filterWith(importRoleAtt, fromWorks, html)
        .flatMap(listFilter(importRoleAtt));
  }

  @Override
  public final Logged<String> cleanHtml(final boolean replace,
                               final boolean isSpreadsheet,
                               final String html) {
    return super.cleanHtml(replace, isSpreadsheet, html)
        .flatMap(listFilter(replace));
  }

  /**
   * The boolean is handed to clean as its spreadsheet flag, which decides whether the Symbol font
   * is removed from middot bullets.
   */
  private Mapper<String, Logged<String>> listFilter(final boolean isSpreadsheet) {
    return new Mapper<String, Logged<String>>() {
      public final Logged<String> apply(final String html) {
        final String before = "Content before importing MS-Word lists:\r\n" + html;
        final String noLists = cleaner.clean(html, isSpreadsheet);
        final String after = "Content after importing MS-Word lists:\r\n" + noLists;

        //Replace any remaining middot characters with a bullet entity
        final Pattern solitaryMiddot = Pattern.compile("\u00b7");
        final Matcher matcher = solitaryMiddot.matcher(noLists);
        // Middots that were not turned into list markers become the bullet entity &#8226;.
        final String fixed = matcher.find() ? matcher.replaceAll("&#8226;") : noLists;

        // Both snapshots go into the log as two entries, with the content before conversion first.
        return Logged.withLog(fixed, Arrays.asList(before, after));
      }
    };
  }
}
