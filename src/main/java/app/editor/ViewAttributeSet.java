/*
 * Computed style of one document element, read from the rule sets InlineStyleResolver builds for
 * it and combined through CompositeAttributeSet. The resolve parent is the style set the editor's
 * RuleSource gives for the parent element, so inheritance and font sizes walk up the element tree.
 * getAttribute maps a few StyleConstants keys to CSS keys, inherits when shouldInherit says so,
 * then converts the raw value: colors, alignment constants, font size in points, joined text
 * decoration, and widths and heights. getOwnAttribute and getInheritedAttribute skip that
 * conversion.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ViewAttributeSet extends CompositeAttributeSet {
    /**
     * Source of the parent's style set, the root font size and CSS value conversion.
     */
    private final RuleSource editor;
    private final Element element;

    /**
     * Keys whose px and em values getAttribute turns into plain numbers before conversion.
     */
    private static final List<Object> sizeAttributes = Arrays.asList(CSS.Attribute.WIDTH, CSS.Attribute.HEIGHT);

    /**
     * Keys whose string values normalizeValue drops to null when the style sheet can't convert
     * them.
     */
    private static final Set<Object> nonInheritable;

    public static ViewAttributeSet create(RuleSource styleSheet, Element element) {
        // The rule sets are built once here, while getResolveParent asks the editor for the
        // parent's set on every call.
        return new ViewAttributeSet(styleSheet, element, InlineStyleResolver.buildRuleAttributes(element, styleSheet));
    }

    private ViewAttributeSet(RuleSource editor, Element element, List<AttributeSet> attrs) {
        super(attrs);
        this.editor = editor;
        this.element = element;
    }

    private double resolveFontSize(final Object key) {
        // An em in font-size is measured against the parent's size, with the editor's getScale()
        // used at the root; an em in width or height is measured against this element's own size.
        if (key == CSS.Attribute.FONT_SIZE) {
            final ViewAttributeSet parentSet = (ViewAttributeSet) getResolveParent();
            if (parentSet == null) {
                return editor.getScale();
            }
            return parentSet.currentFontSize();
        } else {
            return currentFontSize();
        }
    }

    private double currentFontSize() {
        ViewAttributeSet cur = this;
        Object fontSizeValue;
        // Walks from this set up through its ancestors until one has its own font-size; if none
        // has one, 16 is used.
        while (((fontSizeValue = cur.getOwnAttribute(CSS.Attribute.FONT_SIZE)) == null) && ((cur = (ViewAttributeSet) cur.getResolveParent()) != null)) {
        }
        // Converted by the set that holds the value, so a relative size there is measured against
        // that set's parent.
        return fontSizeValue == null ? 16d : cur.toPoints(fontSizeValue);
    }

    public final Object getInheritedAttribute(Object key) {
        ViewAttributeSet cur = this;
        // Uses raw own values and no key mapping. Returns the first value shouldInherit rejects,
        // or, when the chain ends, the topmost set's value, which may be null or "inherit".
        while(true) {
            Object value = cur.getOwnAttribute(key);
            if (!cur.shouldInherit(key, value)) {
                return value;
            } else {
                cur = (ViewAttributeSet)cur.getResolveParent();
                if (cur == null) {
                    return value;
                }
            }
        }
    }

    public final int getPixelFontSize() {
        // Rounded up, so 12.3 becomes 13.
        return (int) Math.ceil(currentFontSize());
    }

    public Object getAttribute(final Object _key) {
        Object key = _key;
        // These three Swing keys are read from their CSS counterparts, while _key is kept so the
        // result comes back in the Swing form.
        if (key == StyleConstants.Foreground) {
            key = CSS.Attribute.COLOR;
        } else if (key == StyleConstants.Background) {
            key = CSS.Attribute.BACKGROUND_COLOR;
        } else if (key == StyleConstants.Alignment) {
            key = CSS.Attribute.TEXT_ALIGN;
        }

        final Object value = super.getAttribute(key);
        final ViewAttributeSet parent;

        // * Weld child css attributes to parent's css attributes * //
        if (shouldInherit(key, value) && (parent = (ViewAttributeSet) getResolveParent()) != null) {
            return parent.getAttribute(_key);
        } else if (value != null) {

            if (_key == StyleConstants.Foreground || _key == StyleConstants.Background) {
                return CssColorParser.toColor(value);
            } else if (_key == StyleConstants.Alignment) {
                // Any value other than right, center or justify, including left or an unknown
                // word, gives ALIGN_LEFT.
                if ("right".equals(value.toString())) {
                    return StyleConstants.ALIGN_RIGHT;
                } else if ("center".equals(value.toString())) {
                    return StyleConstants.ALIGN_CENTER;
                } else if ("justify".equals(value.toString())) {
                    return StyleConstants.ALIGN_JUSTIFIED;
                } else {
                    return StyleConstants.ALIGN_LEFT;
                }
            } else if (key == CSS.Attribute.FONT_SIZE) {
                // The computed size is rounded up to whole points before conversion, so 13.2
                // becomes "14pt".
                return normalizeValue(key, ((int) Math.ceil(toPoints(value))) + "pt");
            } else if ((key == CSS.Attribute.TEXT_DECORATION)) {
                // This element's decoration is joined to the parent's with a space, and the
                // parent's answer is built the same way. For example, "underline" under a parent
                // with "line-through" gives "underline line-through".
                final AttributeSet pattrs = getResolveParent();
                Object pv = normalizeValue(key, value);
                if (pattrs != null) {
                    final Object parentValue = pattrs.getAttribute(key);
                    if (parentValue != null) {
                        pv = pv + " " + normalizeValue(key, parentValue);
                    }
                }
                return pv;
            } else if (sizeAttributes.contains(key)) {
                String s = value.toString().trim();
                // A px suffix is dropped, and an em value is multiplied by the font size and
                // rounded up, so "2em" with a size of 16 becomes "32". Other units pass through
                // unchanged.
                if (s.endsWith("px")) {
                    s = s.substring(0, s.length() - 2);
                } else if (s.endsWith("em")) {
                    double emsize = resolveFontSize(key);
                    s = Integer.toString((int) Math.ceil(Double.parseDouble(s.substring(0, s.length() - 2)) * emsize));
                }
                final Object normalized = normalizeValue(key, s);
                // normalizeValue returns its input string when the style sheet gives no converted
                // value, so a String here means the size counts as unset.
                if (normalized instanceof String) {
                    return null;
                } else {
                    return normalized;
                }
            } else {
                return normalizeValue(key, value);
            }
        } else {
            return null;
        }
    }

    private double toPoints(Object val) {
        return CssLengthParser.parse(val, fontDefined).evaluate(fontSize);
    }

    private boolean shouldInherit(Object key, Object value) {
        // A missing value inherits only for CSS keys marked inherited, except color on an hr
        // element and text-align on a table. A present value inherits only when it reads
        // "inherit", in any case.
        if (value == null) {
            return key instanceof CSS.Attribute && ((CSS.Attribute)key).isInherited() && !(key == CSS.Attribute.COLOR && ElementUtils.getTag(element) == HTML.Tag.HR) &&
                    !(key == CSS.Attribute.TEXT_ALIGN && ElementUtils.isTable(element));
        } else {
            return "inherit".equalsIgnoreCase(value.toString());
        }
    }

    public AttributeSet getResolveParent() {
        // Null for a set with no element or for the root element. Callers cast the result to
        // ViewAttributeSet, so getOrCreateStyleAttributes must return one.
        if (element == null) {
            return null;
        }
        Element parent = element.getParentElement();
        if (parent == null) {
            return null;
        }

        return editor.getOrCreateStyleAttributes(parent);
    }

    private Object normalizeValue(Object key, Object value) {
        // An empty string counts as no value.
        if (value instanceof String && ((String)value).length() == 0) {
            return null;
        } else {
            // StyleConstants keys pass through unchanged; any other key must be a CSS.Attribute,
            // or the cast below throws.
            if (!(key instanceof StyleConstants)) {
                Object v = CssValueCache.cssValue(editor, (CSS.Attribute)key, value.toString());
                if (v != null) {
                    return v;
                } else if (nonInheritable.contains(key) && value instanceof String) {
                    return null;
                }
            }
            return value;
        }
    }

    public String toString() {
        return "ViewAttributeSet for " + element;
    }

    // Raw value from the rule sets, without key mapping or inheritance: a font size as it was
    // given, where getAttribute gives the pixels it is drawn at
    public final Object getOwnAttribute(Object key) {
        return super.getAttribute(key);
    }

    /**
     * Tells the length parser whether this element's own attributes include a font tag, checked
     * only when get is called.
     */
    private final Thunk<Boolean> fontDefined = new Thunk<Boolean>() {
        public Boolean get() {
            return element.getAttributes().isDefined(HTML.Tag.FONT);
        }
    };
    /**
     * Supplies the size that relative lengths are measured against, which is the parent's font
     * size, computed only when get is called.
     */
    private final Thunk<Double> fontSize =
            new Thunk<Double>() {
                public Double get() {
                    return resolveFontSize(CSS.Attribute.FONT_SIZE);
                }
            };

    static {
        final Object[] nonInheritableArray = new Object[]{
                CSS.Attribute.MARGIN_LEFT, CSS.Attribute.MARGIN_RIGHT, CSS.Attribute.MARGIN_TOP, CSS.Attribute.MARGIN_BOTTOM,
                CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM,
                CSS.Attribute.VERTICAL_ALIGN, CSS.Attribute.FONT_WEIGHT, CSS.Attribute.FONT_FAMILY, CSS.Attribute.FONT_SIZE,
                CSS.Attribute.LIST_STYLE_TYPE, CSS.Attribute.BACKGROUND_POSITION, CSS.Attribute.BACKGROUND_IMAGE, CSS.Attribute.BACKGROUND_REPEAT,
                CSS.Attribute.COLOR, CSS.Attribute.BACKGROUND_COLOR,
        };
        // Built once when the class loads, and unmodifiable afterwards.
        nonInheritable = Collections.unmodifiableSet(new HashSet<Object>(Arrays.asList(nonInheritableArray)));
    }
}
