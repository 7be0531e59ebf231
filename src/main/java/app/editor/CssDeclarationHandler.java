/*
 * Turns CSS parser callbacks into style rules for a RuleSource document. parse resets the per-run
 * state and hands the reader to CssParser along with this handler, whose callbacks gather selector
 * groups, fill one shared attribute set, import other stylesheets and, in endRules, record every
 * collected group with that set. The base URL and important flag from the last parse apply to all
 * callbacks until the next one.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.CssHelper;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

public class CssDeclarationHandler implements CssHandler {

    private static final Log log = LogFactory.getLog(CssDeclarationHandler.class);
    private final RuleSource htmlDocument;
    private List<String[]> declarations = new ArrayList<>();
    private List<String> pendingValues = new ArrayList<>();
    private String currentProperty;
    private MutableAttributeSet attributes = AttributeCopier.create();
    private boolean important;
    private URL base;

    private CssParser parser = CssParser.create();

    public CssDeclarationHandler(RuleSource htmlDocument) {
        this.htmlDocument = htmlDocument;
    }

    /**
     * Returns a copy of the attributes gathered from one inline declaration, or null when parsing
     * throws IOException; it parses against whatever base the previous parse stored, null if none.
     */
    public final AttributeSet parseDeclaration(String declaration) {
        AttributeSet as = null;
        try {
            StringReader sr = new StringReader(declaration);
            parse(base, sr, true, false);
            as = attributes.copyAttributes();
        } catch (IOException e) {
            log.debug("Failed to parse declaration: " + declaration, e);
        }

        return as;
    }

    public final void parse(URL base, Reader reader, boolean inline, boolean important) throws IOException {
        // record the base
        this.base = base;

        this.important = important;

        // clear out the stuff that might have been here.
        attributes.removeAttributes(attributes);
        pendingValues.clear();
        declarations.clear();
        currentProperty = null;

        parser.parse(reader, this, inline);
    }

    @Override
    public final void handleImport(String string) {
        URL url = CssUrlUtil.resolveUrlChecked(base, string);
        if (url != null) {
            htmlDocument.importStyleSheet(url);
            // Identity comparison: the import is recorded as a pending rule only when the base is
            // the very object the document returns.
            if (base == htmlDocument.getBase()) {
                htmlDocument.addPendingRule(string);
            }
        }
    }

    @Override
    public final void handleSelector(String token) {
        token = CssHelper.normalizeCase(token, false, htmlDocument.strictCss);

        StringBuilder buffer = new StringBuilder();
        char c;
        // Each comma closes the current group: for the token "h1,p" the piece "h1" forms the group
        // {"h1"} at the comma, and "p" stays pending until endRule or a later comma. Pieces are
        // not trimmed, and a leading comma yields an empty selector that endRules drops.
        for (int i = 0; i < token.length(); i++) {
            c = token.charAt(i);
            if (c == ',') {
                pendingValues.add(buffer.toString());
                addSelectorGroup();
                buffer.setLength(0);
            } else {
                buffer.append(c);
            }
        }
        if (buffer.length() > 0) {
            pendingValues.add(buffer.toString());
        }
    }

    @Override
    public final void endRule() {
        // flush the selectors collected since the last comma
        if (!pendingValues.isEmpty()) {
            addSelectorGroup();
        }
        currentProperty = null;
    }

    @Override
    public final void handlePropertyName(String name) {
        currentProperty = name.toLowerCase();
    }

    @Override
    public final void handlePropertyValue(String value) {
        // A value with no preceding property name is ignored; currentProperty is cleared after
        // use, so only the first value after a name is stored.
        if (this.currentProperty != null) {

            String name = currentProperty;

            CSS.Attribute attribute = CSS.getAttribute(name);
            if (attribute == null) {
                attribute = CssAttributes.createAttribute(name, false);
            }
            Object objectValue = value;

            // values from a stylesheet with another base get their urls rewritten
            if (base != htmlDocument.getBase()) {
                objectValue = CssUrlUtil.rewriteUrl(base, (String) objectValue);
            }

            if (caseInsensitiveProperties.contains(attribute)) {
                objectValue = ((String) objectValue).toLowerCase();
            }
            if (attribute == CSS.Attribute.BACKGROUND_IMAGE) {
                objectValue = CssUrlUtil.wrapUrl((String) objectValue);
            }
            // shorthand properties are expanded into their own attribute set
            if (attribute == CSS.Attribute.MARGIN || attribute == CSS.Attribute.PADDING
                    || attribute == CSS.Attribute.FONT || attribute == CSS.Attribute.BACKGROUND
                    || attribute == CSS.Attribute.BORDER_WIDTH || attribute == CSS.Attribute.LIST_STYLE) {
                // The shorthand text is handed to the document to fill a fresh set, and that
                // nested set, not the text, becomes the stored value.
                MutableAttributeSet as = AttributeCopier.createFor((String) objectValue);
                htmlDocument.addCSSAttribute(as, attribute, (String) objectValue);
                objectValue = as;
            }
            attributes.addAttribute(attribute, objectValue);
            currentProperty = null;
        }
    }

    private static final List<CSS.Attribute> caseInsensitiveProperties = Arrays.asList(
            CSS.Attribute.FONT_STYLE, CSS.Attribute.FONT_WEIGHT, CSS.Attribute.FONT_VARIANT,
            CSS.Attribute.TEXT_ALIGN, CSS.Attribute.TEXT_DECORATION, CSS.Attribute.VERTICAL_ALIGN);

    @Override
    public final void endRules() {
        // A group is recorded only if it has at least one selector and none is empty; every valid
        // group receives the same attribute set, gathered across the whole run.
        for (String[] names : declarations) {
            boolean validName = true;
            if (names.length > 0) {
                for (String name : names) {
                    if (name.isEmpty()) {
                        validName = false;
                        break;
                    }
                }
            } else {
                validName = false;
            }

            if (validName) {
                htmlDocument.addRuleAndRecord(names, important, attributes);
            }
        }
        // Cleared after every group has been handed over, and declarations too, so a second
        // endRules records nothing.
        attributes.removeAttributes(attributes);
        declarations.clear();
    }

    /**
     * Copies the pending selectors into a fresh array, so clearing the list leaves the stored
     * group intact.
     */
    private void addSelectorGroup() {
        String[] selectors = pendingValues.toArray(new String[pendingValues.size()]);
        declarations.add(selectors);
        pendingValues.clear();
    }
}
