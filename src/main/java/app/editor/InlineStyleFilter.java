/*
 * Parses a CSS text into rules and rewrites HTML so that each rule's declarations sit in the style
 * attributes of the matching tags. RuleCollector receives the parser callbacks and groups
 * selectors with the declarations that follow them. getRules then flattens the result into one
 * rule per selector, with selectors that contain a dot moved to the front. applyStyles walks those
 * rules and, depending on the selector's shape, uses regular expressions to swap class attributes
 * for style attributes or to add declarations to a tag's style attribute. StyleRule reads the
 * preserveCase flag whenever a selector is added.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter that uses as input html content and a style definition and it wholly
 * moves the  style definitions  into the respective tag's style attribute.
 */
public class InlineStyleFilter {

    /**
     * One CSS rule: its selectors, and its declarations accumulated as "name: value; " pairs.
     */
    final class StyleRule {
        final private ArrayList<String> selectors;
        String declarations;

        StyleRule() {
            selectors = new ArrayList<String>();
            declarations = "";
        }

        StyleRule(String selector) {
            this();
            addSelector(selector);
        }

        final ArrayList<String> getSelectors() {
            return selectors;
        }

        /**
         * Reads the enclosing filter's preserveCase, so selectors are stored lower-cased when it
         * is false.
         */
        final void addSelector(String selector) {
            if (preserveCase)
                selectors.add(selector);
            else
                selectors.add(selector.toLowerCase());
        }
    }

    /**
     * Builds StyleRules from the parser callbacks; import, end-of-rule and end-of-sheet events are
     * ignored.
     */
    final class RuleCollector implements CssHandler {
        private List<StyleRule> rules;
        private StyleRule current;
        private String propertyName = "";

        RuleCollector() {
            rules = new ArrayList<StyleRule>();
            current = new StyleRule();
        }

        @Override
        public void handleImport(String s) {
        }

        @Override
        public void handleSelector(String selector) {
            // Cuts the selector at its first comma, so "h1," becomes "h1".
            if (selector.endsWith(","))
                selector = selector.substring(0, selector.indexOf(','));
            // While the current rule has no declarations, further selectors join it, so "h1, h2 {
            // ... }" yields one rule with two selectors. The initial rule enters the list only
            // through the first selector. Once declarations exist, the next selector starts a new
            // rule.
            if (current.declarations.isEmpty()) {
                if (rules.isEmpty())
                    rules.add(current);
                current.addSelector(selector);
                return;
            } else {
                current = new StyleRule(selector);
                rules.add(current);
                return;
            }
        }

        @Override
        public void endRule() {
        }

        @Override
        public void handlePropertyName(String name) {
            propertyName = name;
        }

        @Override
        public void handlePropertyValue(String value) {
            // Each property appends to the current rule; for example, color then red gives "color:
            // red; ".
            String css = propertyName + ": " + value;
            current.declarations = current.declarations + css + "; ";
        }

        @Override
        public void endRules() {
        }

        public List<StyleRule> getRules() {
            List<StyleRule> filtered = new LinkedList<StyleRule>();
            for (StyleRule styleRule : rules) {
                // Selectors containing a dot go to the front through addFirst, which also reverses
                // their order: .a, p, .b comes out as .b, .a, p.
                if (styleRule.getSelectors().size() == 1) {
                    if (styleRule.getSelectors().get(0).indexOf('.') >= 0)
                        ((LinkedList<StyleRule>) filtered).addFirst(styleRule);
                    else
                        filtered.add(styleRule);
                } else {
                    // a rule with several selectors is split into one rule per selector
                    Iterator<String> selectorIterator = styleRule.getSelectors().iterator();
                    do {
                        if (!selectorIterator.hasNext())
                            break;
                        String selector = selectorIterator.next();
                        StyleRule newRule = new StyleRule(selector);
                        newRule.declarations = styleRule.declarations;
                        if (selector.indexOf('.') >= 0)
                            ((LinkedList<StyleRule>) filtered).addFirst(newRule);
                        else
                            filtered.add(newRule);
                    } while (true);
                }
            }
            return filtered;
        }
    }

    private static final Log log = LogFactory.getLog(InlineStyleFilter.class);
    private final RuleCollector collector;
    final boolean preserveCase;

    /**
     * Selectors are lower-cased unless preserveCase is set.
     */
    public InlineStyleFilter(boolean preserveCase) {
        this.preserveCase = preserveCase;
        collector = new RuleCollector();
    }

    /**
     * @return Transformed html code.
     */
    public final String applyStyles(String style, String html) {
       try {
            // A fresh collector per call means rules from one call are not seen by the next.
            RuleCollector collector = new RuleCollector();
            CssParser.create().parse(new StringReader(style), collector, false);
            Iterator ruleIterator = collector.getRules().iterator();
            while (ruleIterator.hasNext()) {
                StyleRule rule = (StyleRule) ruleIterator.next();
                Iterator selectorIterator = rule.getSelectors().iterator();
                while (selectorIterator.hasNext()) {
                    String selector = (String) selectorIterator.next();
                    // Because of the ordering in getRules, class rules run before tag rules. A tag
                    // rule then finds the style attribute produced from a class and prepends to
                    // it, so within one attribute the later, class-derived declarations take
                    // precedence under CSS.
                    if (selector.startsWith("."))//class only styles
                    {
                        // Every class="note" anywhere becomes style="..." with the rule's
                        // declarations, whatever the tag.
                        String cls = selector.substring(1);
                        Pattern classPattern = Pattern.compile("class=\"" + Pattern.quote(cls) + '"');
                        Matcher m = classPattern.matcher(html);
                        if (m.find()) {
                            html = m.replaceAll(Matcher.quoteReplacement("style=\"" + rule.declarations + '"'));
                        }
                    } else if (selector.indexOf('.') > 0)//mixed class and tag style for eg  p.fifi
                    {
                        String tag = selector.substring(0, selector.indexOf('.'));
                        String cls = selector.substring(selector.indexOf('.') + 1);
                        StringBuffer sbuf = new StringBuffer();
                        // A match requires the tag name, a space, and attributes that include that
                        // exact class value. Within each match, only the first class attribute is
                        // swapped.
                        Pattern tagClassPattern = Pattern.compile("<" + Pattern.quote(tag) + " [^>]*class=\"" + Pattern.quote(cls) + "\"[^>]*>");
                        Pattern classStyle = Pattern.compile("class=\"" + Pattern.quote(cls) + '"');
                        Matcher matcher = tagClassPattern.matcher(html);
                        while (matcher.find()) {
                            Matcher classMatch = classStyle.matcher(matcher.group());
                            matcher.appendReplacement(sbuf, Matcher.quoteReplacement(classMatch.replaceFirst(Matcher.quoteReplacement("style=\"" + rule.declarations + '"'))));
                        }
                        matcher.appendTail(sbuf);
                        html = sbuf.toString();
                    } else {
                        //tag level style
                        StringBuffer sbuf = new StringBuffer();
                        Pattern tagPattern = Pattern.compile("<" + Pattern.quote(selector) + " [^>]*>");
                        Matcher matcher = tagPattern.matcher(html);
                        while (matcher.find()) {
                            // Since a matched tag starts with '<', any style= in it is found after
                            // index 0.
                            if (matcher.group().indexOf("style=") > 0)//if there is a style just add our parts to the style string
                            {
                                String z = matcher.group();
                                // Adding 6 moves past "style=", and one more skips an opening
                                // quote, so <p style="margin: 0"> with color: red; becomes <p
                                // style="color: red; margin: 0">.
                                int start = z.indexOf("style=") + 6;
                                if (z.charAt(start) == '"' || z.charAt(start) == '\'')
                                    start++;
                                if (start < 0)
                                    continue;
                                matcher.appendReplacement(sbuf, Matcher.quoteReplacement(z.substring(0, start) + rule.declarations + z.substring(start)));
                            } else//not there so insert "style of our parts"
                            {
                                String z = matcher.group();
                                // A tag without a style gets one before its '>'; for example, <p
                                // align="x"> becomes <p align="x" style="color: red; ">.
                                matcher.appendReplacement(sbuf, Matcher.quoteReplacement(z.substring(0, z.indexOf('>')) + " style=\"" + rule.declarations + "\">"));
                            }
                        }
                        matcher.appendTail(sbuf);
                        html = sbuf.toString();
                        // The pattern above needs a space after the tag name, so bare tags such as
                        // <p> are handled here.
                        Pattern onlytags = Pattern.compile("<" + Pattern.quote(selector) + '>');
                        Matcher bareTagMatcher = onlytags.matcher(html);
                        if (bareTagMatcher.find())
                            html = bareTagMatcher.replaceAll(Matcher.quoteReplacement("<" + selector + " style=\"" + rule.declarations + "\">"));
                    }
                }
            }
        } catch (Exception ex) {
            // html is reassigned rule by rule, so after an exception the rewrites already done are
            // still returned.
            log.error("Unable to parse styles for inline filtering.", ex);
        }
        return html;
    }
}
