/*
 * Extends a StyleSheet with its own named-style registry, CSS parsing through
 * CssDeclarationHandler and clean-up of values before attributes are stored. It also keeps a
 * record of declared rules and pending imports that writeRules hands to CssWriter. Rules reach
 * StyleSheet either as text or as selector arrays through StyleSheet's non-public addRule, which
 * addRuleAndRecord calls by reflection while recording the declarations by selector.
 * addRuleWithDeclarations also prunes StyleSheet's private cache of resolved styles, and each
 * element gets one cached ViewAttributeSet that is used for fonts. Painting code asks it for
 * change points, colours and decoration flags of operations from an optional OperationManager;
 * with no manager set, these queries report nothing.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationPaintFlags;

import app.editor.AttributeListHelper;
import app.editor.AttributeCopier;
import app.editor.AttributeKeys;
import app.editor.AttributePair;
import app.editor.AttributeSetImpl;
import app.editor.AttributeSetList;
import app.editor.BackgroundStripAttributes;
import app.editor.CachedHttpManager;
import app.editor.Callback;
import app.editor.CssColorParser;
import app.editor.CssDeclarationHandler;
import app.editor.CssShorthandExpander;
import app.editor.CssUrl;
import app.editor.CssUrlUtil;
import app.editor.ElementAttributeResolver;
import app.editor.ViewAttributeSet;
import app.editor.Enumerations;
import app.editor.Lists;
import app.editor.NoCompressionStyleSheet;
import app.editor.Mapper;
import app.editor.Strings;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class RuleSource extends NoCompressionStyleSheet {
    private static final Log log = LogFactory.getLog(RuleSource.class);
    /**
     * Shared zero-length result that getChangePoints returns when no OperationManager is set.
     */
    private static final int[] emptyRanges = new int[0];
    /**
     * Name-to-style registry filled by addStyle and read by getStyle, in place of StyleContext's
     * own table.
     */
    private Map<String, Style> namedStyles;
    /**
     * Style names in the order they were added, for getStyleNames; a name added twice appears
     * twice until removeStyle removes every copy.
     */
    private ArrayList<String> styleNameList;
    public final boolean strictCss;
    private OperationManager operationManager;
    /**
     * Stylesheet references collected by addPendingRule, in first-seen order and without
     * duplicates; writeRules passes a read-only view of this list to CssWriter.
     */
    private final List<String> pendingRules = new ArrayList<String>();
    /**
     * Sheet given at construction; it is linked through addStyleSheet and is also the sheet that
     * addRuleWithDeclarations writes to.
     */
    private StyleSheet styleSheet;
    /**
     * Only stored and returned by getScale; createDefault passes 0.0.
     */
    private final double scale;
    /**
     * Callback that downloads the URL it is given and discards the text; it is set up in the
     * static block.
     */
    public static final Callback<URL> urlLoader;
    /**
     * Declarations recorded by addRuleAndRecord, keyed by the space-joined selectors in insertion
     * order; writeRules uses this map when byName is false.
     */
    Map<String,MutableAttributeSet> declarationsByName;
    /**
     * Resolves a style name to its registered Style, for writeRules when it writes by name.
     */
    private final Mapper<String, MutableAttributeSet> styleLookup = new Mapper() {
        @Override
        public final Object apply(Object o) {
            String s = (String)o;
            return RuleSource.this.getStyle(s);
        }
    };
    /**
     * Resolves a recorded selector key to its declarations, for writeRules when it writes by
     * selector.
     */
    private final Mapper<String, MutableAttributeSet> attributeLookup = new Mapper() {
        @Override
        public final Object apply(Object o) {
            String s = (String)o;
            return RuleSource.this.declarationsByName.get(s);
        }
    };

    private RuleSource(StyleSheet styleSheet, boolean strictCss, double scale) {
        this.strictCss = strictCss;
        this.scale = scale;
        this.styleSheet = styleSheet;
        // Links the given sheet so that its rules are consulted by this one.
        addStyleSheet(styleSheet);
    }

    public static RuleSource create(StyleSheet sheet, boolean strictCss, double scale) {
        return new RuleSource(sheet, strictCss, scale);
    }

    /**
     * Wraps a new, empty StyleSheet with a scale of 0.0.
     */
    public static RuleSource createDefault(boolean strictCss) {
        return create(new StyleSheet(), strictCss, 0.0);
    }

    @Override
    public Style addStyle(String name, Style style) {
        // An unnamed style is returned without being registered. A named one replaces any earlier
        // style with that name in namedStyles, and its name is appended to styleNameList again.
        if (name == null) {
            return new StyleContext.NamedStyle(null, style);
        }
        StyleContext.NamedStyle named = new StyleContext.NamedStyle(name, style);
        ensureStyleMaps();
        namedStyles.put(name, named);
        styleNameList.add(name);
        return named;
    }

    @Override
    public void removeStyle(String name) {
        // The name is also dropped from styleNameList, so getStyleNames no longer lists it.
        ensureStyleMaps();
        namedStyles.remove(name);
        styleNameList.removeAll(Collections.singleton(name));
        // A selector recorded by addRuleAndRecord under the same text is forgotten as well.
        declarationsByName.remove(name);
    }

    @Override
    public Style getStyle(String name) {
        // Reads only namedStyles, so an unknown or null name gives null.
        ensureStyleMaps();
        Style style;
        if ((style = namedStyles.get(name)) == null) {
            return null;
        }
        return style;
    }

    /**
     * Creates all three maps together, checking only namedStyles, so the other two are non-null
     * whenever namedStyles is.
     */
    private void ensureStyleMaps() {
        if (namedStyles == null) {
            namedStyles = new HashMap<String, Style>();
            styleNameList = new ArrayList<String>();
            declarationsByName = new LinkedHashMap<String, MutableAttributeSet>();
        }
    }

    @Override
    public Enumeration<String> getStyleNames() {
        // Throws NullPointerException if no style has been added or looked up yet, because the
        // list is created lazily. A copy, so a caller may remove styles while it enumerates.
        return Collections.enumeration(new ArrayList<String>(styleNameList));
    }

    /**
     * Builds a descendant selector from the root down to the element and resolves it through
     * StyleSheet.getRule(String). For example, a p with id "intro" inside body inside html pushes
     * the p, body and html sets; popping them gives " html body p#intro".
     */
    @Override
    public Style getRule(HTML.Tag tag, Element element) {
        Stack stack = new Stack();
        AttributePair[] pairs;
        // Nested sets stored in the element's attributes under the requested tag key are pushed
        // first, so they are popped last and become the innermost parts of the selector.
        int length = (pairs = AttributeListHelper.resolveEntries(element.getAttributes())).length;
        for (int i = 0; i < length; i++) {
            AttributePair pair;
            if ((pair = pairs[i]).getKey() == tag && pair.getValue() instanceof AttributeSet) {
                stack.push((AttributeSet) pair.getValue());
            }
        }
        // The element and each of its ancestors are pushed next, so the root is popped first and
        // the selector reads from outermost to innermost.
        for (;element != null; element = element.getParentElement()) {
            stack.push(element.getAttributes());
        }
        StringBuilder builder = new StringBuilder();
        while (!stack.isEmpty()) {
            AttributeSet attrSet = (AttributeSet)stack.pop();
            builder.append(' ');
            HTML.Tag elementTag = ElementUtils.getTagFromAttributes(attrSet);
            // A set with no tag name of its own is written with the requested tag.
            builder.append(elementTag == null ? tag : elementTag);
            if (attrSet.isDefined(HTML.Attribute.ID)) {
                builder.append('#');
                builder.append(attrSet.getAttribute(HTML.Attribute.ID));
            }
            if (attrSet.isDefined(HTML.Attribute.CLASS)) {
                builder.append('.');
                builder.append(attrSet.getAttribute(HTML.Attribute.CLASS));
            }
        }
        return getRule(builder.toString());
    }

    @Override
    public AttributeSet getViewAttributes(View view) {
        // Returns a new ViewAttributeSet on every call, unlike getOrCreateStyleAttributes, which
        // caches one on the element.
        return ViewAttributeSet.create(this, view.getElement());
    }

    @Override
    public void addRule(String rule) {
        // A null rule is ignored. Parse errors are only logged at debug level, so a bad rule is
        // dropped without notice; the sheet's base URL is passed for resolving relative
        // references.
        if (rule != null) {
            CssDeclarationHandler handler = new CssDeclarationHandler(this);
            try {
                handler.parse(getBase(), new StringReader(rule), false, false);
                return;
            } catch (Exception e) {
                log.debug("Exception while parsing stylesheet rule.", e);
                return;
            }
        }
    }

    @Override
    public AttributeSet getDeclaration(String declaration) {
        // A null declaration gives a new, empty set instead of reaching the parser.
        if (declaration == null) {
            return new AttributeSetImpl();
        }
        return new CssDeclarationHandler(this).parseDeclaration(declaration);
    }

    @Override
    public void loadRules(Reader reader, URL url) throws IOException {
        // Unlike addRule, this lets parse exceptions reach the caller.
        new CssDeclarationHandler(this).parse(url, reader, false, false);
    }

    public static String downloadStylesheet(URL url) {
        String result;
        // Locks on the interned external form, so concurrent downloads of the same URL run one
        // after another while different URLs proceed in parallel. Any Throwable, Errors included,
        // is logged and gives null.
        synchronized (url.toExternalForm().intern()) {
            String content = null;
            try {
                log.debug("Downloading Stylesheet.");
                content = new CachedHttpManager().getString(url);
            } catch (Throwable e) {
                log.debug("Failed to load stylesheet.", e);
            }
            result = content;
        }
        return result;
    }

    /**
     * URLs already imported into this sheet. A URL is added only after its download succeeds,
     * before parsing, so a parse failure still marks it as imported while a failed download is
     * tried again on the next import.
     */
    private Set<URL> importedUrls = new HashSet<URL>();
    /**
     * Stays null if the reflective lookup failed; invoke in addRuleAndRecord then throws, and the
     * exception is caught and logged there.
     */
    private static Method addRuleMethod;

    static {
        Pattern.compile("\\s");
        urlLoader = new Callback() {
            @Override
            public final void accept(Object o) {
                RuleSource.downloadStylesheet((URL) o);
            }
        };
        // StyleSheet.addRule(String[], AttributeSet, boolean) is not public, so it is reached by reflection
        Method method = null;
        Class[] parameterTypes = new Class[] {String[].class, AttributeSet.class, boolean.class};
        try {
            (method = StyleSheet.class.getDeclaredMethod("addRule", parameterTypes)).setAccessible(true);
        } catch (Exception e) {
            log.fatal("Failed to retrieve StyleSheet.addRule method.", e);
        }
        addRuleMethod = method;
    }

    @Override
    public void importStyleSheet(URL url) {
        String content;
        // Does nothing for a URL that is already imported or whose download returns null; parse
        // errors are logged at debug level.
        if (!importedUrls.contains(url) && (content = downloadStylesheet(url)) != null) {
            try {
                importedUrls.add(url);
                Reader reader = new StringReader(content);
                new CssDeclarationHandler(this).parse(url, reader, false, true);
                reader.close();
                return;
            } catch (Throwable e) {
                log.debug("Failed to load stylesheet.", e);
                return;
            }
        }
    }

    @Override
    public void addCSSAttribute(MutableAttributeSet set, CSS.Attribute attribute, String value) {
        String current = value;
        // For the colour attributes, a named colour is replaced by NamedColors.lookupColor's
        // result and any other value goes through CssColorParser.expandShortHex. A value that
        // stringToColor cannot parse is not added at all.
        if (attribute == CSS.Attribute.COLOR || attribute == CSS.Attribute.BACKGROUND_COLOR
                || attribute == CSS.Attribute.BORDER_COLOR) {
            String converted;
            current = (converted = NamedColors.lookupColor(value)) == null ? CssColorParser.expandShortHex(value) : converted;
            if (stringToColor(current) == null) {
                return;
            }
        }
        // An attribute whose name CSS does not recognise is stored as the raw string, and none of
        // the handling below is applied to it.
        if (CSS.getAttribute(attribute.toString()) == null) {
            set.addAttribute(attribute, current);
            return;
        } else if ((attribute == CSS.Attribute.WIDTH || attribute == CSS.Attribute.HEIGHT)
                && current.toLowerCase().indexOf("em") > 0) {
            try {
                set.addAttribute(attribute, CssLengthFactory.createLengthValue(
                                         Float.valueOf(current.substring(0, current.length() - 2)), current));
            } catch (Exception e) {
                log.debug("Unable to parse EM CSS style", e);
            }
        } else if (attribute == CSS.Attribute.BACKGROUND) {
            int rgbIndex;
            // For example, "rgb(1, 2, 3) repeat" becomes "rgb(1,2,3) repeat": text before "rgb"
            // and from the closing parenthesis on is copied unchanged.
            if ((rgbIndex = current.indexOf("rgb")) >= 0) {
                // strip spaces inside rgb(...)
                int closeIndex = current.indexOf(41, rgbIndex);
                StringBuilder builder = new StringBuilder(current.substring(0, rgbIndex));
                for (; rgbIndex < closeIndex; rgbIndex++) {
                    char ch;
                    if ((ch = current.charAt(rgbIndex)) != ' ') {
                        builder.append(ch);
                    }
                }
                builder.append(current.substring(closeIndex, current.length()));
                current = builder.toString();
            } else {
                int hashIndex;
                // Only the first '#' in the value is examined.
                if ((hashIndex = current.indexOf(35)) >= 0 && CssColorParser.isWordAt(current, hashIndex)) {
                    // Expands a three-digit hex colour embedded in the value, such as "#abc",
                    // through CssColorParser.expandShortHex, leaving the rest of the value unchanged.
                    String hex = CssColorParser.expandShortHex(current.substring(hashIndex, hashIndex + 4));
                    current = current.substring(0, hashIndex) + hex + current.substring(hashIndex + 4);
                }
            }
        }
        // List style types are stored as the raw string instead of being passed to StyleSheet.
        if (attribute == CSS.Attribute.LIST_STYLE_TYPE) {
            set.addAttribute(attribute, current);
            return;
        }
        // The list-style shorthand is split into its parts by applyListStyle, and the shorthand
        // itself is not stored.
        if (attribute == CSS.Attribute.LIST_STYLE) {
            applyListStyle(set, current);
            return;
        }
        if (attribute == CSS.Attribute.LIST_STYLE_IMAGE) {
            // null, "none" and "inherit" are kept as strings; any other value is wrapped in a
            // CssUrl.
            if (current == null || "none".equalsIgnoreCase(current) || "inherit".equalsIgnoreCase(current)) {
                set.addAttribute(attribute, current);
                return;
            }
            set.addAttribute(attribute, new CssUrl(current));
            return;
        }
        // All remaining attributes, including colours and backgrounds normalised above, go to
        // StyleSheet's own conversion.
        if (current != null) {
            super.addCSSAttribute(set, attribute, current);
        }
    }

    @Override
    public Color stringToColor(String value) {
        // StyleSheet uses this as well as the colour check in addCSSAttribute, so one parser
        // decides both which values are accepted and which Color results.
        return CssColorParser.toColor(value);
    }

    private void applyListStyle(MutableAttributeSet set, String value) {
        // Tokens are handled left to right, and once the set holds list-style-type "none", any
        // later tokens are ignored. For example, "square inside" sets the type to square and the
        // position to inside, while in "none url(a.png)" the url is skipped.
        StringTokenizer tokenizer = new StringTokenizer(value);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (!set.containsAttribute(CSS.Attribute.LIST_STYLE_TYPE, "none")) {
                if ("outside".equalsIgnoreCase(token) || "inside".equalsIgnoreCase(token)) {
                    set.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, token);
                    continue;
                } else if ("none".equalsIgnoreCase(token)) {
                    set.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, token);
                    set.addAttribute(CSS.Attribute.LIST_STYLE_IMAGE, token);
                    set.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, token);
                    continue;
                } else if (token.toLowerCase().startsWith("url")) {
                    // Goes back through addCSSAttribute so that the token is wrapped in a CssUrl.
                    addCSSAttribute(set, CSS.Attribute.LIST_STYLE_IMAGE, token);
                    continue;
                } else if ("inherit".equalsIgnoreCase(token)) {
                    // "inherit" is stored on the shorthand attribute itself rather than on its
                    // parts.
                    set.addAttribute(CSS.Attribute.LIST_STYLE, token);
                    continue;
                } else {
                    set.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, token);
                    continue;
                }
            }
        }
    }

    @Override
    public AttributeSet addAttribute(AttributeSet set, Object key, Object value) {
        // An Alignment of 3 (StyleConstants.ALIGN_JUSTIFIED) is stored as 0 (ALIGN_LEFT); every
        // other key and value passes through unchanged.
        return super.addAttribute(set, key,
                                  key == StyleConstants.Alignment && value != null && value.equals(Integer.valueOf(3))
                                  ? Integer.valueOf(0) : value);
    }

    public final ViewAttributeSet getOrCreateStyleAttributes(Element element) {
        AttributeSetList attributeList;
        Object existing;
        // The first call stores a new ViewAttributeSet under AttributeKeys.RESOLVED_STYLE in the
        // element's AttributeSetList, and later calls return that same object.
        if ((existing = (attributeList = ElementAttributeResolver.getAttributeSetList(element.getAttributes())).getAttribute(AttributeKeys.RESOLVED_STYLE)) == null) {
            ViewAttributeSet created = ViewAttributeSet.create(this, element);
            attributeList.addAttribute(AttributeKeys.RESOLVED_STYLE, created);
            return created;
        }
        return (ViewAttributeSet) existing;
    }

    @Override
    public StyleSheet.BoxPainter getBoxPainter(AttributeSet set) {
        // StyleSheet builds the painter from the set wrapped in BackgroundStripAttributes instead
        // of from the set it was given.
        return super.getBoxPainter(new BackgroundStripAttributes(set));
    }

    public final double getScale() {
        return scale;
    }

    public final void setOperationManager(OperationManager operationManager) {
        this.operationManager = operationManager;
    }

    /**
     * Collects the starts and ends of affected ranges that lie strictly inside (start, end),
     * sorted and without duplicates through a TreeSet. For example, the range 10 to 20 with
     * operations affecting 5 to 12 and 15 to 25 gives [12, 15].
     */
    public final int[] getChangePoints(int start, int end) {
        if (operationManager != null) {
            Set points = new TreeSet();
            for (Operation operation : operationManager.getOperationsToRenderInRange(start, end)) {
                Operation op;
                int startAffectedRange = (op = operation).getStartAffectedRange();
                if (start < startAffectedRange && startAffectedRange < end) {
                    points.add(startAffectedRange);
                }
                int endAffectedRange = op.getEndAffectedRange();
                if (start < endAffectedRange && endAffectedRange < end) {
                    points.add(endAffectedRange);
                }
            }
            return toIntArray(points);
        }
        return emptyRanges;
    }

    /**
     * Unboxes in iteration order, so a TreeSet yields ascending ints.
     */
    private static int[] toIntArray(Collection<Integer> collection) {
        int[] result = new int[collection.size()];
        int index = 0;
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            result[index] = (Integer)iterator.next();
            index++;
        }
        return result;
    }

    public final Color getColorForRange(int start, int end) {
        Collection operations;
        // Only the first operation the manager returns for the range decides the colour; with no
        // manager or no operations, the result is null.
        Operation operation = operationManager != null
         && !(operations = operationManager.getOperationsToRenderInRange(start, end)).isEmpty()
         ? (Operation)operations.iterator().next() : null;
         if (operation == null) {
             return null;
         }
         return operationManager.getColorForUser(operation);
    }

    public final boolean hasUnderlineInRange(int start, int end) {
        OperationManager manager;
        // The operations are copied into a list for Lists.anyMatch; with no manager, the result is
        // false.
        if ((manager = this.operationManager) != null && Lists.anyMatch(new Mapper() {
                    @Override
                    public final Object apply(Object o) {
                        return ((Operation) o).isUnderline();
                    }
                }, new ArrayList<Operation>(manager.getOperationsToRenderInRange(start, end)))) {
            return true;
        }
        return false;
    }

    public final boolean hasDottedUnderlineInRange(int start, int end) {
        OperationManager manager;
        // The same check as hasUnderlineInRange, but with the predicate
        // OperationPaintFlags.DOTTED_UNDERLINE_PAINTED.
        if ((manager = this.operationManager) != null && Lists.anyMatch(OperationPaintFlags.DOTTED_UNDERLINE_PAINTED,
                new ArrayList<Operation>(manager.getOperationsToRenderInRange(start, end)))) {
            return true;
        }
        return false;
    }

    public final boolean hasListItemSymbolInRange(int start, int end) {
        OperationManager manager;
        // The same check with the predicate OperationPaintFlags.LIST_ITEM_SYMBOL_PAINTED.
        if ((manager = this.operationManager) != null && Lists.anyMatch(OperationPaintFlags.LIST_ITEM_SYMBOL_PAINTED,
                new ArrayList<Operation>(manager.getOperationsToRenderInRange(start, end)))) {
            return true;
        }
        return false;
    }

    public final boolean hasStrikeThroughInRange(int start, int end) {
        if (operationManager == null) {
            return false;
        }
        // Stops at the first operation that reports a strike-through.
        for (Operation operation : operationManager.getOperationsToRenderInRange(start, end)) {
            if (operation.isStrikeThrough()) {
                return true;
            }
        }
        return false;
    }

    public final void addPendingRule(String value) {
        String extracted;
        // Stores the extracted URL when CssUrlUtil finds one; otherwise stores the raw value. An
        // import read again (the page's style text is read twice on load) is kept once.
        String rule = (extracted = CssUrlUtil.extractUrl(value)) == null ? value : extracted;
        if (!pendingRules.contains(rule)) {
            pendingRules.add(rule);
        }
    }

    public final void writeRules(StringBuffer buffer, String prefix, boolean indented, boolean wrapped, String suffix,
            boolean byName) {
        List pendingList = Collections.unmodifiableList(pendingRules);
        // With byName true, registered styles are written in getStyleNames order through
        // styleLookup; with it false, recorded selector declarations are written in insertion
        // order through attributeLookup. Pending rules are passed in both cases.
        CssWriter.writeStyles(buffer, prefix, indented, wrapped, suffix, byName,
                byName? styleLookup : attributeLookup, pendingList,
                byName? Enumerations.enumerationToList(getStyleNames()) : declarationsByName.keySet());
    }

    // drops StyleSheet's private cache of resolved styles for selectors ending in the given text
    private void clearResolvedStyles(String suffix) {
        try {
            Field declaredField;
            (declaredField = StyleSheet.class.getDeclaredField("resolvedStyles")).setAccessible(true);
            Hashtable hashtable;
            // Removing entries while walking keys() is allowed because Hashtable's Enumeration is
            // not fail-fast. A selector such as "p.note" clears a cached " html body p.note"; if
            // reflection fails, the cache is left as it is.
            Enumeration enumeration = (hashtable = (Hashtable)declaredField.get(this)).keys();
            while (enumeration.hasMoreElements()) {
                String key;
                if ((key = (String)enumeration.nextElement()).endsWith(suffix)) {
                    hashtable.remove(key);
                }
            }
        } catch (Exception e) {
            log.debug("Unable to remove cached styles", e);
        }
    }

    public final void addRuleWithDeclarations(String selector, String declarations) {
        // For example, ("p", "color: red") adds "p{color: red}". Cached resolutions ending in the
        // selector are then cleared in the wrapped sheet, if it is a RuleSource, and in this one,
        // so later getRule calls are not answered from entries made before the rule.
        styleSheet.addRule(selector + '{' + declarations + '}');
        if (styleSheet instanceof RuleSource) {
            ((RuleSource) styleSheet).clearResolvedStyles(selector);
        }
        clearResolvedStyles(selector);
    }

    @Override
    public Font getFont(AttributeSet set) {
        // An Element is replaced by its cached ViewAttributeSet, so the font is taken from the
        // element's resolved style attributes.
        return super.getFont(set instanceof Element ? getOrCreateStyleAttributes((Element) set) : set);
    }

    public final void addRuleAndRecord(String[] selectors, Boolean skipRecord, MutableAttributeSet attributes) {
        // Shorthands are expanded before StyleSheet receives the rule, while declarationsByName
        // records the attributes as given. skipRecord is passed as addRule's boolean argument and,
        // when true, also stops the recording; a null skipRecord throws when it is unboxed.
        AttributeSet expanded = CssShorthandExpander.expandAttributeSet(this, attributes);
        Object[] args = new Object[] {selectors, expanded, skipRecord};
        try {
            addRuleMethod.invoke(this, args);
        } catch (Exception e) {
            log.error("Failed to add stylesheet rule.", e);
        }
        if (!skipRecord) {
            // For example, {"div", "p"} gives the key "div p". When the key is already present,
            // the new attributes are merged into the stored set and overwrite equal keys;
            // otherwise the result of AttributeCopier.copy is stored.
            String key = Strings.joinWith(" ", Arrays.asList(selectors));
            MutableAttributeSet existing;
            if ((existing = declarationsByName.get(key)) == null) {
                declarationsByName.put(key, AttributeCopier.copy(attributes));
                return;
            }
            existing.addAttributes(attributes);
        }
    }
}
