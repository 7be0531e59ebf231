/*
 * Cleans office-style HTML from the clipboard for HtmlImporter. get maps the display mode to a
 * cleanup mode and runs one of two filters, chosen by the excel urn. It forwards the filter's log
 * lines to HtmlImporter's debug log, then hands the filtered HTML and the editor style sheet to
 * PasteProcessor.cleanWordHtml.
 */
package app.editor;

import javax.swing.text.html.StyleSheet;

final class OfficeImportTask extends Thunk<String> {
    private HtmlImporter importer;
    private DisplayMode displayMode;
    private String clipboardData;
    private boolean docTemplateVersion;
    private PasteProcessor processor;
    private StyleSheet styleSheet;

    OfficeImportTask(
            HtmlImporter importer,
            DisplayMode displayMode,
            String clipboardData,
            boolean docTemplateVersion,
            PasteProcessor processor,
            StyleSheet styleSheet) {
        this.importer = importer;
        this.displayMode = displayMode;
        this.clipboardData = clipboardData;
        this.docTemplateVersion = docTemplateVersion;
        this.processor = processor;
        this.styleSheet = styleSheet;
    }

    @Override
    public String get() {
        // HTML_CLEAN, the two styled modes and PLAIN_TEXT each map to their own cleanup mode; any
        // other mode leaves an empty Maybe for getOrDie.
        final CleanupMode cleanupMode = (displayMode == DisplayMode.HTML_CLEAN
                ? Maybe.some(CleanupMode.CLEAN)
                : displayMode == DisplayMode.HTML_STYLED_EMBEDDED
                ? Maybe.some(CleanupMode.MERGE_EMBEDDED_STYLES)
                : displayMode == DisplayMode.HTML_STYLED_INLINE
                ? Maybe.some(CleanupMode.MERGE_INLINE_STYLES)
                : displayMode == DisplayMode.PLAIN_TEXT
                ? Maybe.some(CleanupMode.PLAIN_TEXT)
                : Maybe.<CleanupMode>empty())
                        .getOrDie();
        // Styles are kept for every cleanup mode except CLEAN, plain text included.
        final boolean keepStyles = cleanupMode != CleanupMode.CLEAN;
        // Data without the excel urn goes to WordListImporter and data with it to WordHtmlCleaner;
        // both receive the same style and docTemplateVersion flags.
        final Logged<String> result = (!clipboardData.contains("urn:schemas-microsoft-com:office:excel")
                ? new WordListImporter(clipboardData, keepStyles, docTemplateVersion)
                : new WordHtmlCleaner(clipboardData, keepStyles, docTemplateVersion)
        ).filter();
        for (final String msg : result.getLog()) {
            HtmlImporter.log.debug(msg);
        }
        return processor.cleanWordHtml(displayMode, styleSheet, result.getValue());
    }
}
