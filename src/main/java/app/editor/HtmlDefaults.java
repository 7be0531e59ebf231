/*
 * Puts an HtmlParser back to baseline settings: no wrap length, the given base, cleared feature
 * groups, lowercase tags and attributes, no markup output and numeric entities on. Any setting a
 * caller wants must come after this call.
 */
package app.editor;

public final class HtmlDefaults {

    /**
     * Applies default values to the parser.
     * @param theParser the parser.
     * @param theBase the base URI.
     */
    public static void applyDefaults(HtmlParser theParser, String theBase) {
        theParser.setWrapLength(0);
        // theBase may be null; configureWriter passes null and sets its own base afterwards.
        theParser.setDocumentBase(theBase);

        theParser.clearAll();
        theParser.clearLinks();
        theParser.clearLists();
        theParser.clearHead();
        theParser.clearBody();
        
        theParser.resetFormatting();
        theParser.resetDefaults();
        theParser.clearTables();

        theParser.setShowHeadings(false);
        theParser.clearMedia();
        theParser.clearFlags();
        theParser.clearEmphasis();
        theParser.clearStyles();
        theParser.setLogicalEmphasis(false);

        theParser.clearQuotes();
        theParser.clearUnknown();
        theParser.clearEncoding();
        theParser.setIndentContent(false);
        theParser.clearNames();
        theParser.clearLineWrap();
        theParser.setOutputMarkup(false);
        theParser.setSpaceAfter(false);
        theParser.setUppercaseTags(false);
        theParser.setUppercaseAttr(false);

        theParser.resetAll();

        // Set after resetAll, so this value stands whatever resetAll restores.
        theParser.setNumericEntities(true);

        theParser.clearAttributes();

        theParser.resetState();
    }
}
