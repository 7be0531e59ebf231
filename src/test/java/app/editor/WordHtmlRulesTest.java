/*
 * Runs WordHtmlRules.clean over one word-processor HTML sample, once with the second argument 0
 * and once with 1. The tests check which markup is removed and which is kept in each run.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The clean-up rules that pasted word-processor HTML goes through.
 */
class WordHtmlRulesTest {

    /**
     * The sample holds head markup that only the word processor reads: a file-list link, a
     * font-face rule and a conditional xml block. It also has a class rule made only of mso-
     * properties, o:p tags and an empty span, so each rule has something to remove.
     */
    private static final String WORD = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\">\n<head>\n"
            + "<link rel=File-List href=\"file:///C:/x/filelist.xml\">\n<style>\n<!--\n /* Font Definitions */\n"
            + " @font-face\n\t{font-family:Calibri;}\n p.MsoNormal\n\t{margin:0in;\n\tmso-pagination:widow-orphan;}\n"
            + " p.MsoFoo\n\t{mso-style-name:foo;}\n-->\n</style>\n<!--[if gte mso 9]><xml>\n <o:shapedefaults v:ext=\"edit\"/>\n"
            + "</xml><![endif]-->\n</head>\n<body lang=EN-US style='tab-interval:.5in'>\n"
            + "<p class=MsoFoo style='margin:0in;mso-list:l0 level1 lfo1'><span style='font-size:12.0pt'>Hello <b>world</b>"
            + "<o:p></o:p></span></p>\n<p class=MsoNormal><span></span>x</p>\n</body></html>";

    @Test
    void fragmentsLoseWhatOnlyWordReads() {
        // With 0 the style block stays and MsoNormal keeps its rule, but font-face, mso-
        // properties and the tab-interval style are dropped.
        String clean = WordHtmlRules.clean(WORD, 0);
        assertFalse(clean.contains("<xml"), clean);
        assertFalse(clean.contains("File-List"), clean);
        assertFalse(clean.contains("@font-face"), clean);
        assertFalse(clean.contains("mso-pagination"), clean);
        assertFalse(clean.contains("tab-interval"), clean);
        // the rule of MsoFoo held only Word properties, so the class goes with it; MsoNormal stays
        assertFalse(clean.contains("class=MsoFoo"), clean);
        assertTrue(clean.contains("class=MsoNormal"), clean);
        assertTrue(clean.contains("p.MsoNormal"), clean);
        assertFalse(clean.contains("<o:p>"), clean);
        assertFalse(clean.contains("<span></span>"), clean);
        // A span with a real style keeps its text and bold; only the empty o:p inside it goes.
        assertTrue(clean.contains("<span style='font-size:12.0pt'>Hello <b>world</b></span>"), clean);
    }

    @Test
    void wholeDocumentsKeepOnlyTheirListProperties() {
        // With 1, the style element, every class and lang attribute and the namespace declaration
        // go. In style attributes only mso-list survives, so font-size is dropped.
        String clean = WordHtmlRules.clean(WORD, 1);
        assertFalse(clean.contains("<style"), clean);
        assertFalse(clean.contains("class="), clean);
        assertFalse(clean.contains("lang="), clean);
        assertFalse(clean.contains("xmlns:o"), clean);
        assertTrue(clean.contains("style='mso-list:l0 level1 lfo1'"), clean);
        assertFalse(clean.contains("font-size"), clean);
    }
}
