package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import app.editor.ArgumentCheck;
import app.editor.AttributeCopier;
import app.editor.AttributeFilter;
import app.editor.AttributeListHelper;
import app.editor.AttributePair;
import app.editor.AttributeSetImpl;
import app.editor.ExtraHtmlTag;
import app.editor.Enumerations;
import app.editor.Maybe;
import app.editor.StyleUtil;
import app.editor.TagAttributeStack;
import app.editor.Callback;
import app.editor.ThrowingFunction;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.Option;

// HTMLWriter that turns off line wrapping and keeps a stack of the embedded tags seen so
// that it can write them out again when it encounters a tag inside embedded tags that is not there.

public class EditLiveWriter extends HTMLWriter
{
    private static final Log log = LogFactory.getLog(EditLiveWriter.class);
    private Callback<HTML.Tag> embeddedTagFilter = new ClosingTagCallback(this);

    // Where we store a stack of embedded tags so that the writer can write out embedded tags when it needs to
    private TagAttributeStack embeddedTagTracker = new TagAttributeStack(embeddedTagFilter);

    private boolean inPreformatted;
    private boolean wroteHead;
    private final int caretPosition;
    private boolean endsWithSpace;
    private static CssDeclarations cssStyler = new CssDeclarations();
    private boolean lastInBlock;
    // Normalizes attributes before embedded tags are written
    private final AttributeFilter attributeHelper = AttributeFilter.getInstance();


    /**
     * Flag to know whether the writer is writing attributes.
     * This is never true when the writer is outputting text and only
     * to protect attributes from having spaces replaced with &nbsp;
     */
    private boolean writingAttributes;

    private final ConfigSettings config;


    /**
     * Factory method to create a EditLiveWriter optionally with a caret marker.
     */
    public static EditLiveWriter create(final Writer writer, final HTMLDocument doc, final int pos, final int len, final ConfigSettings config, final Maybe<Integer> caretPosition) {
        // The Maybe holds at most one value, so this loop checks the caret at most once.
        for (Integer caretPos : caretPosition) {
            if (caretPos < 0) {
                throw new IllegalArgumentException("Caret position cannot be negative. Pass Optional.none() if you want to indicate no caret markers.");
            }
        }

        // -1 is the internal marker for "no caret", which is why negative positions are rejected
        // above.
        return new EditLiveWriter(writer, doc, pos, len, config, caretPosition.orValue(-1));
    }

    private EditLiveWriter(final Writer writer, final HTMLDocument doc, final int pos, final int len, final ConfigSettings config, final int caretPosition) {
        super(writer, doc, pos, len);
        this.config = config;
        this.caretPosition = caretPosition;
    }

    /**
     * Returns a function which can be used to convert an Element into a text String.
     * @param document EditorDocument the Element is relative to.
     * @return function producing the inner HTML of an Element
     */
    public static ThrowingFunction<Element,String,Exception> elementToText(final EditorDocument document) {
        return new ThrowingFunction<Element,String,Exception>() {@Override public String apply(Element element) throws Exception {
            return elementInnerHtml(document, element);
        }};
    }

    /**
     * Line wrapping is always turned off.
     */
    @Override
    protected void setCanWrapLines(boolean newValue) {
        // The argument is ignored, so every caller, including the superclass, gets wrapping turned
        // off.
        super.setCanWrapLines(false);
    }

    // Line separators are only written inside preformatted content
    @Override
    protected void writeLineSeparator() throws IOException {
        // Outside pre and textarea no line separators are written, so the output contains no added
        // newlines.
        if(this.inPreformatted) {
            super.writeLineSeparator();
        }
    }

    /**
     * Writes an option tag, making sure the selected attribute matches the option's state.
     */
    @Override
    protected void writeOption(Option value) throws IOException
    {
        write("<option");
        MutableAttributeSet clonedAtts = new AttributeSetImpl();
        clonedAtts.addAttributes(value.getAttributes());

        /*
         * If the <option> tag is not "selected", make sure we don't write "selected" as an
         * attribute of the tag.
         */
        if(!value.isSelected())
        {
            clonedAtts.removeAttribute(HTML.Attribute.SELECTED);
        }
        else if(!value.getAttributes().isDefined(HTML.Attribute.SELECTED))
        {
            write(" selected");
        }
        writeAttributes(clonedAtts);
        write(">");
        if (value.getLabel() != null) {
            // The label is text and is escaped as text elsewhere is.
            write(value.getLabel().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        if (this.inPreformatted) {
            writeLineSeparator();
        }
    }

    /**
     * Indentation is turned off.
     */
    @Override
    protected int getIndentLevel() {
        return 0;
    }

    @Override
    protected void indent() throws IOException {
        // do nothing to turn off indenting of first line of output
    }

    @Override
    protected void writeAttributes(final AttributeSet attrs) {
        final String attr = attributesToString(attrs, this.config);
        this.writingAttributes = true;
        this.write(attr);
        this.writingAttributes = false;
    }

    public static String attributesToString(final AttributeSet source, final ConfigSettings config) {
        final MutableAttributeSet mutatedAttrs = new AttributeSetImpl();
        EditLiveWriter.copyAttributes(source, mutatedAttrs);

        // We need the mutated attributes for outputting our attributes, since the keys may differ
        final MutableAttributeSet attrs = mutatedAttrs;

        // Now output it according to the copied atts
        final StringBuffer bufferedWriter = new StringBuffer();
        final Enumeration names = attrs.getAttributeNames();
        while(names.hasMoreElements()) {
            final Object name;
            // Tag keys and style attributes are not written as name=value pairs.
            if(!((name = names.nextElement()) instanceof HTML.Tag) && !StyleUtil.isStyleAttribute(name)) {
                bufferedWriter.append(' ');
                bufferedWriter.append(name);
                bufferedWriter.append('=');

                // Values of href, data and src are only escaped when there is no config, or when
                // XML or indented CSS output is on. In every other case they take the raw branch
                // below.
                if(!(isHrefAttribute(name) || name == HTML.Attribute.DATA || name == HTML.Attribute.SRC) ||
                        config == null || config.isOutputXML() || config.isCssIndented()) {

                    boolean inAsp = false;
                    boolean inPhp = false;
                    boolean seenQuestionInHRef = false;
                    boolean ampersandReplaced = false;

                    String value = attrs.getAttribute(name).toString();
                    // The parser gives a valueless attribute the DTD does not declare (controls,
                    // disabled) the value "#DEFAULT"; it is written as the declared ones are, checked="checked".
                    if(value.equals("#DEFAULT")) {
                        value = name.toString();
                    }

                    // Double quotes are the default delimiter. A value with '"' but no '\'' is
                    // wrapped in single quotes and its '"' is left raw. Otherwise
                    // ampersandReplaced is set, so every '"' outside ASP/PHP is written as
                    // "&#34;". For example, a"b gives 'a"b', and a"b'c gives "a&#34;b'c".
                    char delimiter = '"';
                    // If we have " but no ', then we will use ' instead
                    if(value.indexOf('"') >= 0 && value.indexOf('\'') < 0) {
                        delimiter = '\'';
                    } else {
                        ampersandReplaced = true;
                    }

                    bufferedWriter.append(delimiter);

                    for(int index = 0; index < value.length(); index++) {
                        final char ch;

                        // Once a '?' is seen in an href, later '&'s belong to the query string and
                        // are no longer written as %26.
                        if((ch = value.charAt(index)) == '?' && isHrefAttribute(name)) {
                            // We don't care about &'s after a question mark in href attributes
                            seenQuestionInHRef = true;
                        }

                        // A bare '&' becomes "&#38;". An '&' that already starts "&amp;", "&#38;"
                        // or "&quot;" is copied as is, so escaping twice does not grow the value.
                        // Inside ASP or PHP blocks nothing is escaped.
                        if(ch == '&' && !value.substring(index).startsWith("&amp;") && !(value.substring(index).startsWith("&#38;"))
                                && !value.substring(index).startsWith("&quot;") && !inAsp && !inPhp) {
                            appendAmpersand(bufferedWriter, name, seenQuestionInHRef, "&#38;");
                        } else if(ch == '<' && !inAsp && !inPhp) {
                            bufferedWriter.append("&#60;");
                        } else if(ch == '>' && !inAsp && !inPhp) {
                            bufferedWriter.append("&#62;");
                        } else if(index - 1 >= 0 && ch == '%' && !inAsp && value.charAt(index - 1) == '<') {
                            inAsp = true;

                            appendPhpOpen(bufferedWriter, ch);
                        } else if(index + 1 < value.length() && ch == '%' && inAsp && value.charAt(index + 1) == '>') {
                            inAsp = false;

                            appendPhpClose(bufferedWriter, ch);
                            // Advance the cursor
                            index++;
                        } else if(index - 1 >= 0 && ch == '?' && !inPhp && value.charAt(index - 1) == '<'
                                && index + 3 < value.length()
                                && value.charAt(index + 1) == 'p' && value.charAt(index + 2) == 'h'
                                && value.charAt(index + 3) == 'p') {
                            inPhp = true;

                            appendPhpOpen(bufferedWriter, ch);

                            bufferedWriter.append('p');
                            bufferedWriter.append('h');
                            bufferedWriter.append('p');

                            // Advance the cursor
                            index += 3;
                        } else if(index + 1 < value.length() && ch == '?' && inPhp && value.charAt(index + 1) == '>') {
                            inPhp = false;

                            appendPhpClose(bufferedWriter, ch);
                            // Advance the cursor
                            index++;
                        } else if(ampersandReplaced && ch == '"' && !inAsp && !inPhp) {
                            bufferedWriter.append("&#34;");
                        } else {
                            bufferedWriter.append(ch);
                        }
                    }
                    bufferedWriter.append(delimiter);
                } else {
                    if("href".equals(name.toString())) {
                        appendHrefValue(attrs, bufferedWriter, name);
                    } else {
                        final String value = attrs.getAttribute(name).toString();
                        // A value with '"' but no '\'' (JSON data, say) is wrapped in single quotes,
                        // as the escaping branch does. Otherwise any '"' is written as "&#34;".
                        final char delimiter = value.indexOf('"') >= 0 && value.indexOf('\'') < 0 ? '\'' : '"';
                        bufferedWriter.append(delimiter);

                        bufferedWriter.append(delimiter == '"' ? value.replace("\"", "&#34;") : value);
                        bufferedWriter.append(delimiter);
                    }
                }
            }
        }

        return bufferedWriter.toString();
    }

    private static void appendHrefValue(final MutableAttributeSet attrs, final StringBuffer bufferedWriter, final Object name) {
        boolean seenQuestionInHRef = false;
        // For the href value we don't want to replace '&'s with '&#38;'
        final String value = attrs.getAttribute(name).toString();
        // check whether we should be single quoting here...
        final char delimiter = value.indexOf('"') == -1 ? '"' : '\'';

        bufferedWriter.append(delimiter);

        for(int index = 0; index < value.length(); index++) {
            final char ch;
            if((ch = value.charAt(index)) == '&') {
                appendAmpersand(bufferedWriter, name, seenQuestionInHRef, "&");
            } else {
                // The '?' is appended before the flag is set, so the flag only affects '&'s that
                // come after it.
                bufferedWriter.append(ch);
                if(ch == '?') {
                    seenQuestionInHRef = true;
                }
            }
        }
        bufferedWriter.append(delimiter);
    }

    private static void appendAmpersand(final StringBuffer bufferedWriter, final Object name, final boolean seenQuestionInHRef, final String replacement) {
        // In an href, an '&' before any '?' is percent-encoded as "%26". After the '?' the
        // caller's replacement is used instead.
        if(isHrefAttribute(name) && !seenQuestionInHRef) {
            bufferedWriter.append("%26");
        } else {
            bufferedWriter.append(replacement);
        }
    }

    // Replaces the escaped '<' written just before with a raw '<' followed by ch
    private static void appendPhpOpen(final StringBuffer bufferedWriter, final char ch) {
        // The '<' before the '%' or '?' was already escaped as "&#60;", which is exactly 5
        // characters. Deleting them and writing a raw '<' puts the opening marker back intact. For
        // "<%x" the buffer goes from "&#60;" to "<%".
        bufferedWriter.delete(bufferedWriter.length() - 5, bufferedWriter.length());
        bufferedWriter.append('<');
        bufferedWriter.append(ch);
    }

    private static void appendPhpClose(final StringBuffer bufferedWriter, final char ch) {
        bufferedWriter.append(ch);
        bufferedWriter.append('>');
    }

    private static boolean isHrefAttribute(final Object name) {
        return name == HTML.Attribute.HREF;
    }

    @Override
    protected void writeEmbeddedTags(AttributeSet attr) {
        // Normalize the attributes
        attr = AttributeFilter.filterTags(attr);

        // Write out each tag and push it on the stack. The tags are not text, so a space after
        // them still follows the text before.
        final boolean spaceBefore = this.endsWithSpace;
        AttributePair[] tagAttributes = this.embeddedTagTracker.getTagAttributes(attr);
        for (AttributePair tagAttribute : tagAttributes) {
            final Object key = tagAttribute.getKey();
            Object value = tagAttribute.getValue();
            if (key instanceof HTML.Tag) {
                HTML.Tag t = (HTML.Tag) key;
                final AttributeSet tagAttrs = (AttributeSet) value;
                // The tag is pushed before it is written, so closeOutUnwantedEmbeddedTags can
                // later close it in stack order.
                this.embeddedTagTracker.pushTag(t, tagAttrs);
                this.write("<");
				ArgumentCheck.requireNonNull(t);
				this.write(String.valueOf(t));
                this.writeAttributes(tagAttrs);
                this.write(">");
            }
        }
        this.endsWithSpace = spaceBefore;
    }

    @Override
    protected void emptyTag(final Element elem) throws BadLocationException, IOException
    {
        super.emptyTag(elem);
        if(ElementUtils.getTag(elem) == HTML.Tag.BR) {
            // A space following a <br> is written as a non-breaking space
            this.endsWithSpace = true;
        }
    }

    @Override
    protected void startTag(final Element elem) throws IOException, BadLocationException
    {
        final HTML.Tag main = ElementUtils.getTag(elem);
        if(main == HTML.Tag.PRE || main == HTML.Tag.TEXTAREA) {
            this.inPreformatted = true;
        }
        // Form controls first close and reopen their embedded tags, so that inline formatting
        // surrounds the control.
        if(isFormControl(ElementUtils.getTag(elem))) {
            final AttributeSet elemAttrs = elem.getAttributes();
            this.closeOutUnwantedEmbeddedTags(elemAttrs);
            this.writeEmbeddedTags(elemAttrs);
        }
        // Write a head when the body is reached without one, or when the head itself is reached
        if((!this.wroteHead && ElementUtils.getTag(elem) == HTML.Tag.BODY && this.getStartOffset() == 0) ||
                (ElementUtils.getTag(elem) == HTML.Tag.HEAD)) {
            final boolean writingKnownHead = ElementUtils.getTag(elem) == HTML.Tag.HEAD;
            if(writingKnownHead) {
                this.closeOutUnwantedEmbeddedTags(elem.getAttributes());
            }
            this.write("<head");
            if(writingKnownHead) {
                this.writeAttributes(elem.getAttributes());
            }
            this.write(">");

            // A synthesized head has no element of its own, so the style sheet and closing tag are
            // written straight away.
            if(!writingKnownHead) {
                this.writeStyleSheet();
                this.write("</head>");
            }

            this.wroteHead = true;
            try {
                // Set a flag that we wrote head since internal HTMLWriter logic relies on this
                final Field field = HTMLWriter.class.getDeclaredField("wroteHead");
                field.setAccessible(true);
                field.setBoolean(this, true);
            } catch (final Exception e) {
                EditLiveWriter.log.error("Failed to set wroteHead", e);
            }
        }

        // The head tag was already written above
        if (ElementUtils.getTag(elem) != HTML.Tag.HEAD) {
            super.startTag(elem);
        }
        // After any start tag except select or textarea, a following leading space is treated as a
        // repeat and becomes a non-breaking space.
        if(!isFormControl(ElementUtils.getTag(elem))) {
            this.endsWithSpace = true;
        }
    }

    private static boolean isFormControl(final HTML.Tag tag) {
        return tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA;
    }

    /**
     * @see javax.swing.text.html.HTMLWriter
     */
    @Override
    protected void text(final Element elem) throws BadLocationException, IOException
    {
        // The caret marker goes before the text element whose range holds the caret. The start
        // offset is inclusive and the end offset exclusive. A value of -1 means no marker.
        if(this.caretPosition != -1 && elem.getStartOffset() <= this.caretPosition &&
                elem.getEndOffset() > this.caretPosition) {
            this.write("<!--@@ELJ_CARET_POSITION@@-->");
        }
        // need to know whether we're the last element in a paragraph
        final Element parent = elem.getParentElement();
        if (!ElementUtils.isImplied(parent)) {
            Element last = parent.getElement(parent.getElementCount() - 1);
            this.lastInBlock = last == elem;
            if (parent.getElementCount() > 1) {
                // If the last child is a single character long, its previous sibling also counts
                // as last in the block.
                if (parent.getElement(parent.getElementCount() - 2) == elem
                        && last.getStartOffset() + 1 == last.getEndOffset()) {
                    lastInBlock = true;
                }

                int elemIndex = ElementUtils.getIndexInParent(elem);
                // A text element directly followed by a <br> sibling also ends its line, so it
                // counts as last. This only applies when it is not one of the final two children.
                if(elemIndex < parent.getElementCount() - 2) {
                    Element nextSibling = parent.getElement(elemIndex + 1);
                    if(ElementUtils.getTag(nextSibling) == HTML.Tag.BR) {
                        lastInBlock = true;
                    }
                }
            }
        }
        super.text(elem);
        // The flag applies only to this one element's text and is reset for the next write.
        this.lastInBlock = false;
    }

    /**
     * Writes the end tag, adding the style sheet and base inside the head.
     */
    @Override
    protected void endTag(final Element elem) throws IOException
    {
        // Synthesized elements have no end tag of their own.
        if (synthesizedElement(elem)) {
            return;
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) {
            this.inPreformatted = false;
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TEXTAREA)) {
            this.inPreformatted = false;
        }

        // The style sheet and any changed base are written just before </head>, so they end up
        // inside the head.
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.HEAD)) {
            this.writeStyleSheet();
            final EditorDocument doc = (EditorDocument) this.getDocument();
            if(doc.getBase() != null && doc.isChanged()) {
                this.write("<base href=\"");
                this.write(doc.getBase().toString());
                this.write("\" >");
            }
        }
        super.endTag(elem);
    }

    private void writeStyleSheet() throws IOException {
        final HTMLDocument doc = (HTMLDocument) this.getDocument();
        final StringBuffer bufferedWriter = new StringBuffer();
        // With no config, the style sheet is written unformatted and unindented.
        final boolean formatted = this.hasConfig() && this.config.isCssFormatted();
        final boolean indented = this.hasConfig() && (this.config.isCssIndented() || this.config.isOutputXML());
        final RuleSource styleSheet;
        if((styleSheet = (RuleSource) doc.getStyleSheet()) != null) {
            styleSheet.writeRules(bufferedWriter, this.getLineSeparator(), formatted, indented, "  ", false);
        }
        final char[] characters = new char[bufferedWriter.length()];
        bufferedWriter.getChars(0, bufferedWriter.length(), characters, 0);
        this.output(characters, 0, characters.length);
    }

    private boolean hasConfig() {
        return this.config != null;
    }

    static public void copyAttributes(final AttributeSet source, final MutableAttributeSet target) {
        if(source != null) {
            mapCssToStyle(source, target);
        }
    }

    /**
     * If there are any 'diff' like CSS styles such as font-size, this method will
     * construct a STYLE attribute only containing the entries which differ from the ancestor
     * FONT tag
     * @param attrs    Attributes to map css to style
     * @param mutated  AttributeSet to copy attributes from Attributes too
     */
    static public void mapCssToStyle(final AttributeSet attrs, final MutableAttributeSet mutated) {
        // The target's keys are taken before the loop, and only CSS keys the target does not hold
        // yet are turned into style declarations.
        final List oldKeySet = Enumerations.toList(mutated.getAttributeNames());
        final StringBuilder newStyles = new StringBuilder();

        for(final Object key : Enumerations.toList(attrs.getAttributeNames())) {
            // don't include BiDi attributes
            if(StyleUtil.isBidiAttribute(key)) {
                // skip this attribute ...

            } else {
                if (key instanceof CSS.Attribute) {
                    // The key is a CSS attribute before mapping...
                    if(!oldKeySet.contains(key)) {
                        final boolean diffs;
                        if(key == CSS.Attribute.FONT_SIZE) {
                            diffs = differsFromFont(key, attrs, HTML.Attribute.SIZE);
                        } else if(key == CSS.Attribute.FONT_FAMILY) {
                            diffs = differsFromFont(key, attrs, HTML.Attribute.FACE);
                        } else if(key == CSS.Attribute.FONT_STYLE) {
                            boolean fontStyleDiffs = differsFromFont(key, attrs, HTML.Attribute.STYLE);
                            // Test whether an ancestor specified style
                            if(fontStyleDiffs && (attrs.isDefined(HTML.Tag.I) || attrs.isDefined(HTML.Tag.EM))) {
                                fontStyleDiffs = false;
                            }
                            diffs = fontStyleDiffs;
                        } else if(key == CSS.Attribute.COLOR) {
                            diffs = differsFromFont(key, attrs, HTML.Attribute.COLOR);
                        } else if(key == CSS.Attribute.FONT_WEIGHT) {
                            // Font weight is flagged as differing unless a B or STRONG tag is
                            // present.
                            final boolean hasBold = attrs.isDefined(HTML.Tag.B) || attrs.isDefined(HTML.Tag.STRONG);
                            if(hasBold) {
                                diffs = false;
                            }
                            else {
                                diffs = true;
                            }
                        }
                        // Underline and strike-through already given by U and STRIKE tags are not repeated
                        else if(key == CSS.Attribute.TEXT_DECORATION) {
                            final Object styleValue = attrs.getAttribute(key);
                            if(hasTagWithValue(attrs, styleValue, HTML.Tag.U, "underline") ||
                                    hasTagWithValue(attrs, styleValue, HTML.Tag.STRIKE, "line-through")
                                    || !hasNonEmptyValue(key, attrs)) {
                                diffs = false;
                            }
                            else {
                                diffs = true;
                            }
                        }
                        // Vertical alignment already given by SUB and SUP tags is not repeated
                        else if(key == CSS.Attribute.VERTICAL_ALIGN) {
                            final Object styleValue = attrs.getAttribute(key);
                            if(hasTagWithValue(attrs, styleValue, HTML.Tag.SUB, "sub") ||
                                    hasTagWithValue(attrs, styleValue, HTML.Tag.SUP, "sup") ||
                                    hasTagWithValue(attrs, styleValue, HTML.Tag.SUP, "super") ||
                                    !hasNonEmptyValue(key, attrs)) {
                                diffs = false;
                            }
                            else {
                                diffs = true;
                            }
                        }
                        // This would compile to <center style="text-align:center;">.
                        else if(key == CSS.Attribute.TEXT_ALIGN && attrs.isDefined(HTML.Tag.CENTER)) {
                            diffs = false;
                        }
                        else {
                            diffs = true;
                        }

                        newStyles.append(cssStyler.toCssDeclaration(attrs, key, diffs));
                    }
                } else {
                    // The FONT tag and the "color" key are dropped when both are defined together.
                    // All other non-CSS keys are copied across.
                    if (!((key == HTML.Tag.FONT || "color".equals(key)) && attrs.isDefined(HTML.Tag.FONT)
                            && attrs.isDefined("color"))) {
                        mutated.addAttribute(key, attrs.getAttribute(key));
                    }
                }
            }
        }
        final String buffer = newStyles.toString();
        // A style attribute is only added when at least one declaration was produced.
        if(!buffer.isEmpty()) {
            mutated.addAttribute(HTML.Attribute.STYLE, buffer);
        }
    }

    /**
     * Small utility method which simply returns whether the attrs contains a tag with the value
     * specified.
     *
     * @param attrs        AttributeSet to search within
     * @param styleValue   value of the key We're interested in
     * @param tag          check for this tag existing
     * @param checkString  value of this tag we're interested in
     */
    private static boolean hasTagWithValue(final AttributeSet attrs, final Object styleValue, final HTML.Tag tag, final String checkString) {
        return attrs.isDefined(tag) && styleValue.toString().equalsIgnoreCase(checkString);
    }

    private static boolean hasNonEmptyValue(final Object key, final AttributeSet attrs) {
        final String styleValueAfter = attrs.getAttribute(key).toString();
        return !styleValueAfter.isEmpty();
    }

    /**
     * Compares key to the htmlReplacement. If
     * the value of the key is different to the value of the ancestor html replacement it returns
     * true. If the keys don't contain a font tag then it returns true.
     *
     * @param key  key to use to fetch the value we are testing.
     * @param keys AttributeSet to test.
     * @param htmlReplacement html replacement value to test against the key.
     * @return boolean whether the keys differ to the html replacement
     */
    static private boolean differsFromFont(final Object key, final AttributeSet keys,
                                           final HTML.Attribute htmlReplacement) {
        final Object value = keys.getAttribute(key);
        final AttributeSet fontValue = (AttributeSet) keys.getAttribute(HTML.Tag.FONT);
        // With no FONT tag, or a FONT tag without the matching attribute, the value always counts
        // as differing.
        return (fontValue == null || !fontValue.isDefined(htmlReplacement)
                || !value.toString().equalsIgnoreCase((String) fontValue.getAttribute(htmlReplacement)));
    }


    //handle text area content differently so content is not escaped, apart from a closing textarea tag
    @Override
    protected void textAreaContent(AttributeSet attr) throws BadLocationException, IOException
    {
        // Textarea text comes from its own model document. An empty or missing model writes
        // nothing.
        Document doc = (Document) attr.getAttribute(StyleConstants.ModelAttribute);
        if (doc != null && doc.getLength() > 0) {
            this.incrIndent();
            this.indent();
            this.write(escapeTextAreaEnd(doc.getText(0, doc.getLength())));
            // The override above still keeps wrapping off. This call only goes through the usual
            // superclass sequence.
            this.setCanWrapLines(true);
            this.writeLineSeparator();
            this.decrIndent();
        }
    }

    // Encodes the '<' of any closing textarea tag so the text stays inside the textarea
    private static String escapeTextAreaEnd(final String text) {
        final String endTag = "</textarea";
        final StringBuilder result = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); index++) {
            final char ch = text.charAt(index);
            // The match ignores case, so "</TEXTAREA>" becomes "&lt;/TEXTAREA>" and the textarea
            // is not closed early.
            if (ch == '<' && text.regionMatches(true, index, endTag, 0, endTag.length())) {
                result.append("&lt;");
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    @Override
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException
    {
        // A null set is replaced by an empty set before popping tags.
        if(attr == null) {
            attr = AttributeCopier.emptySet();
        }

        final boolean spaceBefore = this.endsWithSpace;
        this.embeddedTagTracker.popTags(attr);
        this.endsWithSpace = spaceBefore;
    }

    @Override
    protected void selectContent(AttributeSet attr) throws IOException
    {
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);

        this.incrIndent();
        if (model instanceof ListModel) {
            ListModel lm = (ListModel) model;
            // Only a ListModel is written. Any other model produces an empty select body.
            for (int k = 0; k < lm.getSize(); k++) {
                this.writeOption((Option) lm.getElementAt(k));
            }
        }
        this.decrIndent();
    }

    @Override
    public void write() throws IOException, BadLocationException
    {
        // This is reset on each full write, so a pre left open by an earlier write does not carry
        // over.
        this.inPreformatted = false;
        super.write();
    }

    @Override
    protected void write(final String str) {
        try {
            super.write(str);
        } catch (final IOException e) {
            // IOException is rethrown unchecked, because writeAttributes and writeEmbeddedTags
            // cannot throw it.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void write(char[] chars, int start, int length) throws IOException {
        // Space replacement is skipped inside pre/textarea content and while attributes are
        // written. Attribute values must keep plain spaces.
        if(!this.inPreformatted && !this.writingAttributes) {
            // endsWithSpace carries over from the previous write, so a run of spaces split across
            // two writes is still collapsed correctly.
            final char[] newChars = this.replaceSpacesWithNbsp(chars, start, length, this.lastInBlock, this.endsWithSpace);
            if(newChars != null) {
                chars = newChars;
                // The copy returned by replaceSpacesWithNbsp begins at index 0, so the offset must
                // be reset along with the array.
                start = 0;
            }

            // The last character written decides whether the next leading space must become a
            // non-breaking space. A zero-length write leaves the state as it was.
            if(length > 0) {
                final char lastChar;
                this.endsWithSpace = (lastChar = chars[start + length - 1])  == ' ' || lastChar == '\u00A0';
            }
        }
        super.write(chars, start, length);
    }

    /**
     * Replaces spaces with non-breaking spaces. Returns null if nothing was replaced.
     */
    static public char[] replaceSpacesWithNbsp(char[] chars, final int start, final int length,
                                                final boolean lastInBlock, boolean endsWithSpace) {
        // Holds the replaced chars
        char[] newChars = null;

        // When lastInBlock is set, length must be at least 1, because the last character is read
        // directly.
        if(lastInBlock) {
            // If last char in block is a space, replace it
            if(chars[start + length - 1] == ' ') {
                newChars = EditLiveWriter.copyChars(chars, start, length);
                newChars[length - 1] = '\u00A0';
            } else if(length > 1 && chars[start + length - 1] == '\n' && chars[start + length - 2] == ' ') {
                // the last char was newline, be wary of replacing char before newline
                newChars = EditLiveWriter.copyChars(chars, start, length);
                newChars[length - 2] = '\u00A0';
            }
        }

        //If space follows a space then introduce a non-breaking space.
        for(int index = start; index < start + length; index++) {
            if(chars[index] == ' ') {
                if(endsWithSpace) {
                    if(newChars == null) {
                        newChars = EditLiveWriter.copyChars(chars, start, length);
                    }
                    // newChars is indexed from 0 while index counts from start, so the offset is
                    // subtracted.
                    newChars[index - start] = '\u00A0';
                } else {
                    endsWithSpace = true;
                }
            } else {
                endsWithSpace = false;
            }
        }

        return newChars;
    }

    private static char[] copyChars(final char[] chars, final int start, final int length) {
        final char[] newChars = new char[length];
        System.arraycopy(chars, start, newChars, 0, length);
        return newChars;
    }

    static public LinkedList<String> ancestorNames(final Element theElement) {
        Element currentElement = theElement.getParentElement();
        final LinkedList<String> ancestorNames = new LinkedList<String>();
        while (currentElement != null) {
            // The ancestor names should not contain p-implied
            if(!"p-implied".equals(currentElement.getName())) {
                ancestorNames.add(currentElement.getName());
            }
            currentElement = currentElement.getParentElement();
        }
        return ancestorNames;
    }

    /**
     * Uses a list of ancestor node names (and the root node) to extract body from HTML which
     * has been generated using an element start offset and an element end offset.
     *
     */
    static public String extractBody(String unstrippedHTML, final List<?> ancestorNames) {
        // The ancestors are listed from parent up to root, so walking backwards strips the
        // outermost wrapper first. Each pass keeps what lies between the end of the first "<name"
        // tag and the last "</name".
        ListIterator<?> currentNodeRef = ancestorNames.listIterator(ancestorNames.size());
        while (currentNodeRef.hasPrevious()) {
            final Object node = currentNodeRef.previous();
            if (unstrippedHTML.contains("<" + node)) {
                unstrippedHTML = unstrippedHTML.substring(unstrippedHTML.indexOf('>',
                        unstrippedHTML.indexOf("<" + node)) + 1, unstrippedHTML.lastIndexOf("</" + node));
            }
        }
        return trimNewlines(unstrippedHTML);
    }

    private static String trimNewlines(final String html) {
        int start = 0;
        int end = html.length();
        // Only '\n' is trimmed. Leading and trailing spaces stay, because they can be content.
        while (start < end && html.charAt(start) == '\n') {
            start++;
        }
        while (start < end && html.charAt(end - 1) == '\n') {
            end--;
        }
        return html.substring(start, end);
    }

    /**
     * Writes the HTML of an element, without its ancestors.
     */
    static public String elementToHtml(final HTMLDocument doc, final Element elem) throws IOException, BadLocationException {
        final StringWriter writer = new StringWriter();
        final EditLiveWriter editLiveWriter = EditLiveWriter.create(writer, doc, elem.getStartOffset(),
                elem.getEndOffset() - elem.getStartOffset(), null, Maybe.empty());

        editLiveWriter.write();
        return EditLiveWriter.extractBody(writer.toString(), EditLiveWriter.ancestorNames(elem));
    }

    static public String elementHtml(final Element element) throws IOException, BadLocationException {
        return elementToHtml((HTMLDocument) element.getDocument(), element);
    }

    /**
     * Returns the inner HTML of an element by stripping its own start and end tag
     * from its written HTML.
     */
    static public String elementInnerHtml(final HTMLDocument doc, final Element element) throws IOException, BadLocationException {
        String html = EditLiveWriter.elementToHtml(doc, element);
        Object elementName;
        // The check for comment keeps a leading comment from being stripped
        if((elementName = element.getAttributes().getAttribute(AttributeSet.NameAttribute)) != HTML.Tag.IMPLIED && html.indexOf('<') == 0
                && html.indexOf("<!--") != 0 && !(elementName instanceof ExtraHtmlTag && ((ExtraHtmlTag) elementName).isVoid())) {
            html = html.substring(html.indexOf('>') + 1, html.lastIndexOf("</"));
        }

        return html;
    }
}
