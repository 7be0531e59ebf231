/*
 * Builds, for a document element, the ordered list of attribute sets that style it. These are
 * style sheet rules from a RuleSource, a built-in link look, and CSS converted from presentational
 * HTML attributes. Leaf elements other than HR walk their attribute pairs in buildRuleAttributes,
 * where each nested tag entry adds its own rules and converted attributes. All other elements go
 * through buildContainerAttributes. Both send each attribute through addHtmlAttribute, which turns
 * listed tag/attribute pairs into CSS via CssShorthandExpander and ignores the rest; results are
 * appended to a ConsList and returned in append order.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class InlineStyleResolver {
    /**
     * Blue underlined text for anchors that carry an href; the same instance is appended for every
     * such link, ahead of the anchor's style sheet rules.
     */
    private static MutableAttributeSet linkAttributes;

    static {
        MutableAttributeSet set;
        (set = new AttributeSetImpl()).addAttribute(CSS.Attribute.COLOR, "blue");
        set.addAttribute(CSS.Attribute.TEXT_DECORATION, "underline");
        linkAttributes = set;
    }

    /**
     * Collects, in order, the style sheet rules and the CSS converted from HTML attributes that apply to an element.
     */
    static List<AttributeSet> buildRuleAttributes(Element el, RuleSource styleSheet) {
        if (el == null) {
            // A null element yields an empty list, never null.
            return Collections.emptyList();
        } else {
            Object name = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
            // HR is a leaf but still takes the container path, as does every non-leaf element.
            if (el.isLeaf() && name != HTML.Tag.HR) {
                AttributeSet elementAttributes = el.getAttributes();
                HTML.Tag elementTag = ElementUtils.getTag(el);
                AttributePair[] pairs = AttributeListHelper.resolveEntries(elementAttributes);
                // The loop keeps pair order. addedStyleLookup makes the element's own rule go in
                // once. addedHtmlAttribute marks an open batch of converted non-tag pairs in
                // attributes. Example: pairs (CSS color, A with href, CSS font-size) give element
                // rule, {color}, linkAttributes, A rule, any matching link rule, A's converted
                // attributes if any, {font-size}.
                ConsList rules = ConsList.empty();
                boolean addedStyleLookup = false;
                boolean addedHtmlAttribute = false;
                AttributeSetImpl attributes = null;
                int length = pairs.length;

                for (int i = 0; i < length; ++i) {
                    Object key = pairs[i].getKey();
                    Object value = pairs[i].getValue();
                    if (key instanceof HTML.Tag) {
                        // A tag entry closes the open batch, appending it if non-empty, so plain
                        // attributes stay ahead of the tag's rules in the result.
                        if (addedHtmlAttribute) {
                            if (!attributes.isEmpty()) {
                                rules = rules.append(attributes);
                            }

                            addedHtmlAttribute = false;
                        }

                        HTML.Tag tag = (HTML.Tag) key;
                        AttributeSet tagAttributes = (AttributeSet) value;
                        boolean isLink;
                        if (isLink = tag == HTML.Tag.A && tagAttributes.isDefined(HTML.Attribute.HREF)) {
                            rules = rules.append(linkAttributes);
                        }

                        Style tagRule;
                        if ((tagRule = styleSheet.getRule(tag, el)) != null) {
                            rules = rules.append(tagRule);
                        }

                        if (isLink) {
                            // Look up the "a.class:link" (or "a:link") rule, used only if its name matches exactly.
                            StringBuilder selector = new StringBuilder();
                            selector.append('a');
                            if (tagAttributes.isDefined(HTML.Attribute.CLASS)) {
                                selector.append('.');
                                // For class nav the selector becomes a.nav:link; without a class
                                // it is a:link.
                                selector.append((String) tagAttributes.getAttribute(HTML.Attribute.CLASS));
                            }

                            selector.append(":link");
                            Style rule = styleSheet.getRule(selector.toString());
                            String selectorText = selector.toString();
                            Object ruleName;
                            for (Iterator iterator = (rule != null
                                    && (ruleName = rule.getAttribute(StyleConstants.NameAttribute)) != null
                                    && selectorText.equals(ruleName.toString())
                                    ? Maybe.some(rule) : Maybe.empty()).iterator(); iterator.hasNext();) {
                                Style linkRule = (Style) iterator.next();
                                rules = rules.append(linkRule);
                            }
                        }

                        // The tag's own attributes are converted with the tag, not the element, as
                        // context and appended only when something was converted.
                        AttributeSetImpl tagHtmlAttributes = new AttributeSetImpl();
                        addSetAttributes(tag, tagAttributes, styleSheet, tagHtmlAttributes);
                        if (!tagHtmlAttributes.isEmpty()) {
                            rules = rules.append(tagHtmlAttributes);
                        }
                    } else {
                        // The element rule is looked up at the first non-tag pair, so it follows
                        // rules of tag entries seen earlier and precedes the converted attributes.
                        if (!addedStyleLookup) {
                            Style elementRule;
                            if ((elementRule = styleSheet.getRule(elementTag, el)) != null) {
                                rules = rules.append(elementRule);
                            }

                            addedStyleLookup = true;
                        }

                        // A fresh batch starts after each tag entry, since the old one was
                        // appended or dropped when that tag was handled.
                        if (!addedHtmlAttribute) {
                            attributes = new AttributeSetImpl();
                            addedHtmlAttribute = true;
                        }

                        addHtmlAttribute(elementTag, styleSheet, attributes, key, value);
                    }
                }

                Style elementRule;
                // When every pair was a tag entry, the element rule still goes in, after all the
                // tag rules.
                if (!addedStyleLookup && (elementRule = styleSheet.getRule(elementTag, el)) != null) {
                    rules = rules.append(elementRule);
                }

                // Appends the batch still open after the last pair.
                if (addedHtmlAttribute && !attributes.isEmpty()) {
                    rules = rules.append(attributes);
                }

                return rules.toList();
            } else {
                return buildContainerAttributes(el, styleSheet);
            }
        }
    }

    private static List<AttributeSet> buildContainerAttributes(Element el, RuleSource styleSheet) {
        AttributeSet attributes = el.getAttributes();
        HTML.Tag tag = ElementUtils.getTag(el);
        AttributePair[] pairs = AttributeListHelper.resolveEntries(attributes);
        ConsList result = ConsList.empty();
        Object paddingAttr;
        // A cell takes its table's CELLPADDING as expanded padding, placed first so the cell's
        // rule and own attributes come after it.
        if (ElementUtils.isCellElement(el) && (paddingAttr = ElementUtils.findTable(el).getAttributes().getAttribute(HTML.Attribute.CELLPADDING)) != null) {
            result = result.append(CssShorthandExpander.expandPadding(styleSheet, paddingAttr.toString()));
        }

        Style rule;
        if ((rule = styleSheet.getRule(tag, el)) != null) {
            result = result.append(rule);
        }

        AttributeSetImpl htmlAttributes = new AttributeSetImpl();
        int length = pairs.length;

        // Every pair is offered, but tag keys are neither CSS nor HTML attributes, so
        // addHtmlAttribute skips them here.
        for (int i = 0; i < length; ++i) {
            Object key = pairs[i].getKey();
            Object value = pairs[i].getValue();
            addHtmlAttribute(tag, styleSheet, htmlAttributes, key, value);
        }

        if (!htmlAttributes.isEmpty()) {
            result = result.append(htmlAttributes);
        }

        return result.toList();
    }

    /**
     * Converts each attribute of a nested tag set in the set's own enumeration order, using that
     * tag as context.
     */
    private static void addSetAttributes(HTML.Tag tag, AttributeSet set, RuleSource styleSheet, AttributeSetImpl attributeSet) {
        Enumeration attributeNames = set.getAttributeNames();

        while (attributeNames.hasMoreElements()) {
            Object attributeName = attributeNames.nextElement();
            addHtmlAttribute(tag, styleSheet, attributeSet, attributeName, set.getAttribute(attributeName));
        }
    }

    /**
     * Converts a CSS attribute or a presentational HTML attribute of the given tag into CSS attributes.
     */
    private static void addHtmlAttribute(HTML.Tag tag, RuleSource styleSheet, AttributeSetImpl attributeSet, Object attributeName, Object attributeValue) {
        // Null values add nothing; every other value is also read as a string for the HTML
        // branches.
        if (attributeValue != null) {
            String attributeValueStrValue = attributeValue.toString();
            if (attributeName instanceof CSS.Attribute) {
                // CSS attributes go through expandValue with the raw value object rather than its
                // string form.
                attributeSet.addAttributes(CssShorthandExpander.expandValue(styleSheet, attributeName, attributeValue));
            } else if (attributeName instanceof HTML.Attribute) {
                if (attributeName == HTML.Attribute.HEIGHT && (tag == HTML.Tag.IMG || tag == HTML.Tag.TD || tag == HTML.Tag.TH || tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET || tag == ExtraHtmlTag.embed)) {
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.HEIGHT, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.WIDTH && (tag == HTML.Tag.TD || tag == HTML.Tag.TH || tag == HTML.Tag.TABLE || tag == HTML.Tag.IMG || tag == HTML.Tag.HR || tag == ExtraHtmlTag.embed || tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET || tag == HTML.Tag.PRE)) {
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.WIDTH, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.COLOR && isFontTag(tag)) {
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.COLOR, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.BORDER && isImageLike(tag)) {
                    // Each border width side not yet defined gets the value, so a side width set
                    // earlier wins; border 2 on an IMG with none gives all four sides 2.
                    for (CSS.Attribute borderWidthAttribute : CssShorthandExpander.borderWidthAttributes) {
                        if (!attributeSet.isDefined(borderWidthAttribute)) {
                            addCssAttribute(styleSheet, attributeSet, borderWidthAttribute, attributeValueStrValue);
                        }
                    }
                    // An image's border is a solid line unless a style is given (a table sets its own).
                    if (tag != HTML.Tag.TABLE && !attributeSet.isDefined(CssAttributes.borderTopStyle)) {
                        addCssAttribute(styleSheet, attributeSet, CSS.Attribute.BORDER_STYLE, "solid");
                    }
                } else if (attributeName == HTML.Attribute.CELLSPACING && ElementUtils.isTableTag(tag)) {
                    // CELLSPACING on table tags becomes border-spacing.
                    addCssAttribute(styleSheet, attributeSet, CssAttributes.borderSpacing, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.CLEAR && tag == HTML.Tag.BR) {
                    String clearValue = attributeValueStrValue;
                    // HTML uses all where CSS uses both; any other value, such as left, passes
                    // through as it is.
                    if ("all".equals(attributeValueStrValue)) {
                        clearValue = "both";
                    }

                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.CLEAR, clearValue);
                } else if (attributeName == HTML.Attribute.HSPACE && isImageLike(tag)) {
                    // HSPACE sets both horizontal margins to the same value, and VSPACE below does
                    // the same for the vertical ones.
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.MARGIN_LEFT, attributeValueStrValue);
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.MARGIN_RIGHT, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.VSPACE && isImageLike(tag)) {
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.MARGIN_TOP, attributeValueStrValue);
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.MARGIN_BOTTOM, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.FACE && isFontTag(tag)) {
                    addCssAttribute(styleSheet, attributeSet, CSS.Attribute.FONT_FAMILY, attributeValueStrValue);
                } else if (attributeName == HTML.Attribute.ALIGN && (tag == ExtraHtmlTag.embed || tag == HTML.Tag.IMG || tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET || tag == HTML.Tag.INPUT)) {
                    String alignValue = attributeValueStrValue;
                    // Matching ignores case, but the CSS value is always lower case: Center or
                    // middle give vertical-align middle, top and bottom stay vertical-align, left
                    // and right become float, and anything else adds nothing.
                    boolean isMiddle = "center".equalsIgnoreCase(attributeValueStrValue) || "middle".equalsIgnoreCase(attributeValueStrValue);
                    String valignVal;
                    if ((valignVal = isMiddle ? "middle" : ("top".equalsIgnoreCase(alignValue) ? "top" : ("bottom".equalsIgnoreCase(alignValue) ? "bottom" : ("left".equalsIgnoreCase(alignValue) ? "left" : ("right".equalsIgnoreCase(alignValue) ? "right" : null))))) != null) {
                        if ("top".equals(valignVal) || "middle".equals(valignVal) || "bottom".equals(valignVal)) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.VERTICAL_ALIGN, valignVal);
                        } else if ("left".equals(valignVal) || "right".equals(valignVal)) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.FLOAT, valignVal);
                        }
                    }
                } else {
                    String alignValue;
                    String textAlignValue;
                    // A caption keeps only left or right as text-align; center and other values
                    // add nothing.
                    if (attributeName == HTML.Attribute.ALIGN && tag == ExtraHtmlTag.CAPTION) {
                        alignValue = attributeValueStrValue;
                        boolean isLeft = "left".equalsIgnoreCase(attributeValueStrValue);
                        if ((textAlignValue = isLeft ? "left" : ("right".equalsIgnoreCase(alignValue) ? "right" : null)) != null) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.TEXT_ALIGN, textAlignValue);
                        }
                    } else if (attributeName == HTML.Attribute.ALIGN && (tag == HTML.Tag.P || SectionTag.isSection(tag) || ElementUtils.isHeadingTag(tag))) {
                        alignValue = attributeValueStrValue;
                        boolean isLeft = "left".equalsIgnoreCase(attributeValueStrValue);
                        // Paragraphs, sections and headings accept left, center, right and justify
                        // as text-align; any other value adds nothing.
                        if ((textAlignValue = isLeft ? "left" : ("center".equalsIgnoreCase(alignValue) ? "center" : ("right".equals(alignValue) ? "right" : ("justify".equalsIgnoreCase(alignValue) ? "justify" : null)))) != null) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.TEXT_ALIGN, textAlignValue);
                        }
                    } else if (attributeName == HTML.Attribute.ALIGN && tag == HTML.Tag.HR) {
                        alignValue = attributeValueStrValue;
                        boolean isLeft = "left".equalsIgnoreCase(attributeValueStrValue);
                        // HR accepts left, center and right as text-align.
                        if ((textAlignValue = isLeft ? "left" : ("center".equalsIgnoreCase(alignValue) ? "center" : ("right".equals(alignValue) ? "right" : null))) != null) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.TEXT_ALIGN, textAlignValue);
                        }
                    } else {
                        // SIZE on INPUT and SELECT is kept as an HTML attribute with its raw
                        // value, and nothing else is tried.
                        if (attributeName == HTML.Attribute.SIZE && (tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT)) {
                            attributeSet.addAttribute(attributeName, attributeValue);
                            return;
                        }

                        if (attributeName == HTML.Attribute.TEXT && tag == HTML.Tag.BODY) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.COLOR, attributeValueStrValue);
                        } else if (attributeName == HTML.Attribute.BGCOLOR && (tag == HTML.Tag.BODY || tag == HTML.Tag.TABLE || tag == HTML.Tag.TR || ElementUtils.isCellTag(tag))) {
                            addCssAttribute(styleSheet, attributeSet, CSS.Attribute.BACKGROUND_COLOR, attributeValueStrValue);
                        } else if (attributeName == HTML.Attribute.CELLPADDING && ElementUtils.isTableTag(tag)) {
                            // CELLPADDING stays a raw HTML attribute here; cells get padding from
                            // the table's value in buildContainerAttributes.
                            attributeSet.addAttribute(attributeName, attributeValue);
                        }
                    }
                }
            }
        }
    }

    private static void addCssAttribute(RuleSource styleSheet, AttributeSetImpl attributeSet, CSS.Attribute attributeName, String value) {
        // The string is expanded first, so one shorthand value may add several CSS attributes at
        // once.
        attributeSet.addAttributes(CssShorthandExpander.expandValue(styleSheet, attributeName, value));
    }

    private static boolean isFontTag(HTML.Tag tag) {
        return tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT;
    }

    /**
     * TABLE counts as image-like, so BORDER, HSPACE and VSPACE apply to tables as well.
     */
    private static boolean isImageLike(HTML.Tag tag) {
        return tag == HTML.Tag.IMG || tag == HTML.Tag.OBJECT || tag == HTML.Tag.TABLE;
    }
}
