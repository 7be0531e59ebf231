/*
 * Recognizes markup constructs at the cursor by dispatching on their first character to one of
 * several static matchers shared by all instances, and passes the TextBuffer to those that take
 * one.
 */
package app.editor;

public final class MarkupScanner implements TagHandler {

    private static PrefixedElementMatcher angleRule = new PrefixedElementMatcher();
    private static StyleElementMatcher tagRule = new StyleElementMatcher();
    private static LinkRelMatcher scriptRule = new LinkRelMatcher(true);
    private static NamespacePrefixMatcher entityRule = new NamespacePrefixMatcher();
    private static StyleAttributeRule styleRule = new ListStyleAttributeRule();
    private static NamedAttrMatcher classRule = new NamedAttrMatcher("class");
    private static NamedAttrMatcher langRule = new NamedAttrMatcher("lang");

    /**
     * Holds exactly the characters that handle switches on, and getStopChars exposes them.
     */
    private static final CharSet charTable = new CharSet("<lscovwxp");

    public final boolean handle(CharCursor cc, TextBuffer tb, char first) {
        switch (first) {
            case 'c': return classRule.match(cc, tb);
            case 'p':
            case 'o':
            case 'w':
            case 'v':
            case 'x': return entityRule.match(cc, tb);
            case 's': return styleRule.matchStyleAttribute(cc, tb);
            case 'l': return langRule.match(cc, tb);
            // Three matchers are tried in order. The cursor is reset to tagStart after each
            // failure so every attempt starts at the same place, and a total miss also leaves it
            // at tagStart.
            case '<': {
                    if (angleRule.match(cc, tb)) return true;

                    cc.cursor = cc.tagStart;
                    if (tagRule.match(cc)) return true;

                    cc.cursor = cc.tagStart;
                    if (scriptRule.match(cc)) return true;

                    cc.cursor = cc.tagStart;
                    return false;
                }
            default: return false;
        }
    }

    public final boolean[] getStopChars() {
        return charTable.flags;
    }
}
