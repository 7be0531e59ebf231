/*
 * Checks which handler callbacks the CSS parser makes for a style sheet and for a style attribute.
 * Each call becomes one line of text, so a test can compare the whole sequence with a single list.
 * The boolean passed to parse picks the mode: false reads a sheet with selectors and rules, and
 * true reads only declarations.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * What the CSS parser hands on from style sheets and style attributes.
 */
class CssParserTest {

    /** Writes each callback as a line. */
    private static final class Recorder implements CssHandler {
        /**
         * One entry per callback, kept in the order the parser makes the calls.
         */
        final List<String> calls = new ArrayList<String>();

        public void handleImport(String importValue) { calls.add("import " + importValue); }
        public void handleSelector(String selector) { calls.add("selector " + selector); }
        /**
         * endRule is written as "{" because it arrives after a rule's selectors and before its
         * declarations.
         */
        public void endRule() { calls.add("{"); }
        public void handlePropertyName(String name) { calls.add("name " + name); }
        public void handlePropertyValue(String value) { calls.add("value " + value); }
        public void endRules() { calls.add("}"); }
    }

    private static List<String> parse(String css, boolean inline) throws Exception {
        Recorder recorder = new Recorder();
        CssParser.create().parse(new StringReader(css), recorder, inline);
        return recorder.calls;
    }

    @Test
    void aSheetGivesItsImportsThenEachRule() throws Exception {
        // The expected list shows what is left out: the comment markers, the comment, the whole
        // @media block and "!important". The semicolon inside url(...) stays part of the value.
        assertEquals(List.of("import url(\"a.css\")", "selector p,", "selector div", "selector .x", "{",
                "name color", "value red", "name background", "value url(a;b.png)", "}"),
                parse("<!-- @import url(\"a.css\"); @media print { p { color: blue } }\n"
                        + "/* c */ p , div .x { color: red !important; background: url(a;b.png) } -->", false));
    }

    @Test
    void aStyleAttributeGivesDeclarationsOnly() throws Exception {
        // The quoted semicolon does not split the value. The colonless "junk" gives no callback,
        // and the last declaration counts without a closing semicolon.
        assertEquals(List.of("name font-family", "value 'A; B', serif", "name margin", "value 0"),
                parse("font-family: 'A; B', serif; junk; margin:0", true));
    }
}
