/*
 * Converts elements of a Swing HTML document into flat property maps for editing, and writes
 * edited maps back. Each get method collects attributes, sometimes the covered text, and registers
 * a TagContext under a numeric string id stored as "lorvoriaTagID". applyProperties takes either
 * such a map or a form-encoded key=value text. It looks up the context for the id, removes it from
 * the registry, and applyContext rewrites attributes, text or both through the DocumentModifier.
 * Because a context is removed after its lookup succeeds, applying the same id again throws. The
 * registry and counter are static and shared by all callers.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.font.TextAttribute;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Reads element properties into maps and applies edited property maps back to the document.
 */
public final class TagProperties {

    private static final Log LOG = LogFactory.getLog(TagProperties.class);

    /**
     * Maps each issued id string to its context; registerContext also locks this map so that
     * incrementing the counter and putting the entry happen together.
     */
    private static Map<Object, TagContext> tagRegistry = Collections.synchronizedMap(new HashMap<Object, TagContext>());
    /**
     * Next id to hand out; it is read and incremented only inside the registry lock in
     * registerContext.
     */
    private static int tagCounter = 0;

    /**
     * Utility class
     */
    private TagProperties() {
    }

    /**
     * With a tag, reads the attribute set nested under that tag key in the element's attributes;
     * with a null tag, uses the element's own attributes.
     */
    public static Map<String, ?> getElementProperties(Element element, HTML.Tag tag) {
        AttributeSet attr = element.getAttributes();
        if (tag != null) {
            attr = (AttributeSet) attr.getAttribute(tag);
        }
        String content = null;
        List<HTML.Tag> ancestors = new ArrayList<HTML.Tag>();
        Map<String, Object> map = collectAttributes(attr, ancestors, tag);
        // Text is skipped only when the requested tag is null or block-level and the set's own
        // name tag is block-level, so an inline tag or an inline-named set gets its text.
        if ((tag == null || tag.isBlock()) && ((HTML.Tag) attr.getAttribute(AttributeSet.NameAttribute)).isBlock()) {
            // don't include child text for block properties
        } else {
            content = getDocumentText(element.getDocument(), element.getStartOffset(), element.getEndOffset());
            // A lone space counts as no text: textcontent is omitted and the context records null.
            if (content != null && !" ".equals(content)) {
                map.put("textcontent", content);
            } else {
                content = null;
            }
        }
        map.put("lorvoriaTagID", registerContext(new TagContext(element, tag, content, ancestors)));
        return map;
    }

    /**
     * Allows retrieving and setting properties across a range
     */
    public static Map<String, Object> getElementsProperties(List<Element> elements, HTML.Tag tag) {
        // Attributes come from the first element only; the others widen the text range. The list
        // must be non-empty.
        AttributeSet attr = (AttributeSet) (elements.get(0)).getAttributes().getAttribute(tag);
        List<HTML.Tag> ancestors = new ArrayList<HTML.Tag>();
        Map<String, Object> map = collectAttributes(attr, ancestors, tag);
        String content = null;
        if ((tag == null || tag.isBlock()) && ((HTML.Tag) attr.getAttribute(AttributeSet.NameAttribute)).isBlock()) {
            // don't include child text for block properties
        } else {
            Element child;
            Iterator<Element> it = elements.iterator();
            child = it.next();
            int start = child.getStartOffset();
            int end = child.getEndOffset();
            while (it.hasNext()) {
                child = it.next();
                start = Math.min(start, child.getStartOffset());
                // The range runs from the smallest start offset to the largest end offset among
                // the elements.
                end = Math.max(end, child.getEndOffset());
            }
            // For example, elements spanning 5 to 9 and 2 to 7 give the text from 2 to 9. Unlike
            // the single-element path, textcontent is put even when it is null or a single space.
            content = getDocumentText(child.getDocument(), start, end);
            map.put("textcontent", content);
        }
        map.put("lorvoriaTagID", registerContext(new TagContext(elements, tag, content, ancestors)));
        return map;
    }


    /**
     * For value-backed tags, reports the stored value for tagName as "content" (null if absent).
     * It registers a context that holds this same values map, which applyContext later writes a
     * new entry into.
     */
    public static Map<String, ?> getValueProperties(Element element, String tagName, Map<String, String> values) {
        String content = values.get(tagName);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("content", content);
        map.put("lorvoriaTagID", registerContext(new TagContext(element, tagName, values, new ArrayList<HTML.Tag>())));
        return map;
    }

    /**
     * Clamps end to the document length so that an end offset past the document still reads up to
     * its end. On BadLocationException it logs the error and returns null.
     */
    private static String getDocumentText(Document doc, int start, int end) {
        try {
            if (end > doc.getLength()) end = doc.getLength();
            return doc.getText(start, end - start);
        } catch (BadLocationException e) {
            LOG.error("Failed to retrieve content.", e);
            return null;
        }
    }

    /**
     * Ids are decimal strings of a counter starting at 0: the first call returns "0", the next
     * "1".
     */
    private static String registerContext(TagContext context) {
        synchronized (tagRegistry) {
            String result;
            result = String.valueOf(tagCounter);
            tagCounter++;
            tagRegistry.put(result, context);
            return result;
        }
    }


    /**
     * Generates a map of attribute names -> values from an AttributeSet's attributes.
     * If an attribute value is itself an AttributeSet and its name is the target tag,
     * then it is rendered into an appropriate Map and added to the parent Map with the
     * attribute name as the key.
     *
     * @param ancestors    appended to by this method
     * @param target       the current parent element tag
     * @return a Map of name/value pairs for the attribute set
     */
    private static Map<String, Object> collectAttributes(AttributeSet attributeSet, List<HTML.Tag> ancestors, HTML.Tag target) {
        Map<String, Object> attributeMap = new HashMap<String, Object>();

        Enumeration<?> elems = attributeSet.getAttributeNames();
        while (elems.hasMoreElements()) {
            Object attributeName = elems.nextElement();
            // Neither the resolve parent nor bidi attributes ever become properties.
            if (attributeName == AttributeSet.ResolveAttribute) continue;
            if (StyleUtil.isBidiAttribute(attributeName)) continue;
            Object attributeValue = attributeSet.getAttribute(attributeName);

            // The element's name becomes the "tag" entry in its string form.
            if (attributeName == AttributeSet.NameAttribute) {
                attributeMap.put("tag", attributeValue.toString());
            } else {

                boolean omitAttribute = false;
                // CSS attributes are dropped whenever the same set also defines a SPAN key.
                if (attributeName instanceof CSS.Attribute) {
                    if (attributeSet.isDefined(HTML.Tag.SPAN)) {
                        omitAttribute = true;
                    }
                }
                if (!omitAttribute) {
                    // Every HTML.Tag key seen, at any depth, is appended to ancestors, even if its
                    // nested set is not recursed into. copyAttributes later accepts a tag-named
                    // property only if it is listed here.
                    if (attributeName instanceof HTML.Tag) {
                        ancestors.add((HTML.Tag) attributeName);
                    }
                    // Only the target tag's nested set is recursed into and stored as a Map under
                    // the tag name; other nested sets are dropped, and plain values are stored
                    // through toString.
                    if (attributeValue instanceof AttributeSet && attributeName.equals(target)) {
                        attributeMap.put(attributeName.toString(), collectAttributes((AttributeSet) attributeValue, ancestors, target));
                    } else if (!(attributeValue instanceof AttributeSet)) {
                        attributeMap.put(attributeName.toString(), attributeValue.toString());
                    }
                }
            }
        }
        return attributeMap;
    }

    /**
     * Holds what applyContext needs to write properties back: a single element or a list, plus
     * either an HTML.Tag for a nested tag, or a tagName with its values map, or neither for the
     * element's own attributes. Fields the chosen constructor leaves unset stay null, and
     * applyContext picks its branch by testing them.
     */
    static final class TagContext {
        public TagContext(Element element, String tagName, Map<String, String> values, List<HTML.Tag> ancestors) {
            this.element = element;
            this.tagName = tagName;
            this.values = values;
            this.ancestors = ancestors;
        }

        public TagContext(List<Element> elements, HTML.Tag tag, String text, List<HTML.Tag> ancestors) {
            this.elements = elements;
            this.tag = tag;
            this.text = text;
            this.ancestors = ancestors;
        }

        public TagContext(Element element, HTML.Tag tag, String text, List<HTML.Tag> ancestors) {
            this.element = element;
            this.tag = tag;
            this.text = text;
            this.ancestors = ancestors;
        }

        public List<Element> elements;
        public Element element;
        public HTML.Tag tag;
        public String tagName;
        public Map<String, String> values;
        public String text;

        public final List<HTML.Tag> ancestors;
    }


    /**
     * Writes one key=value line per entry in the map's iteration order, with no trailing newline.
     * Nested maps appear in their toString form, such as {a=1, b=2}, which applyProperties can
     * parse back.
     */
    public static String toPropertyString(Map<String, ?> properties) {
        StringBuilder str = new StringBuilder();
        for (Iterator<String> iter = properties.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            str.append(key).append('=').append(properties.get(key));
            if (iter.hasNext()) {
                str.append('\n');
            }
        }
        return str.toString();
    }

    public static void applyProperties(DocumentModifier modifier, Object properties, Charset charset) {
        Map<String, Object> propertyMap;
        // A Map argument is used as-is and can be modified: for value-backed tags, applyContext
        // clears it and refills it.
        if (properties instanceof Map)
            propertyMap = (Map<String, Object>) properties;
        else {
            propertyMap = new HashMap<String, Object>();
            // The decoded text is read with a tokenizer whose delimiter switches between "=" for
            // each key and newline for each value.
            StringTokenizer st = new StringTokenizer(UrlEncoder.decodeForm((String) properties, charset), "\n");
            while (st.hasMoreTokens()) {
                // For "tag=a\nhref=x" the first key is "tag". The next key token starts at the
                // leftover newline, "\nhref", and trimming gives "href".
                String key = st.nextToken("=").trim();
                boolean isComplex = false;
                // The value token starts at the "=" that ended the key, so substring(1) strips it;
                // "href=a=b" yields the value "a=b".
                String value = st.nextToken("\n").trim().substring(1).trim();
                //Check to see if it is a complex (Hash) value.
                if (value.startsWith("{") && value.endsWith("}") && !"content".equals(key)) {
                    isComplex = true;
                    Map<String, String> subAttributes = new HashMap<String, String>();
                    StringTokenizer subTokens = new StringTokenizer(value.substring(1, value.length() - 1), ",");
                    while (subTokens.hasMoreElements()) {
                        String name = subTokens.nextToken().trim();
                        if (name.indexOf('=') < 0) {
                            isComplex = false;
                            break;
                        }
                        String aname = name.substring(0, name.indexOf('='));
                        String avalue = name.substring(name.indexOf('=') + 1);
                        subAttributes.put(aname, avalue);
                    }
                    if (!isComplex) {
                        propertyMap.put(key, value);
                    } else {
                        propertyMap.put(key, subAttributes);
                    }
                } else {
                    propertyMap.put(key, value);
                }
            }
        }
        // The id is looked up by equality, so it must be the same String the get methods issued.
        Object key = propertyMap.get("lorvoriaTagID");
        if (key == null)
            throw new IllegalArgumentException("The provided properties list did not contain an lorvoria tag id.");
        TagContext context = tagRegistry.get(key);
        if (context == null)
            throw new IllegalArgumentException("The provided properties list did not contain a valid lorvoria tag id.");
        tagRegistry.remove(key);

        applyContext(modifier, context, propertyMap);
    }

    private static void applyContext(DocumentModifier modifier, TagContext context, Map<String, Object> properties) {
        // Range contexts fall back to their first element for the document, start offset and
        // attributes.
        Element element = context.element;
        if (element == null) {
            element = context.elements.get(0);
        }
        // The element must belong to an EditorDocument, or the cast throws.
        EditorDocument doc = (EditorDocument) element.getDocument();
        StyleSheet styleSheet = doc.getStyleSheet();
        Collection<Object> attributesToRemove = new ArrayList<Object>();
        AttributeSet childAttrs = element.getAttributes();

        // For value-backed tags the submitted properties are replaced by a fresh id and src, and
        // the old ID attribute is scheduled for removal. The new id is mapped to the edited
        // content in the shared values map; for example, a tagName containing "Script" gets the id
        // prefix "elJavaScriptTag" and src from classifyTag("Script").
        if (context.tagName != null) {
            String text = (String) properties.get("content");
            String elid;
            String src;
            attributesToRemove.add(HTML.Attribute.ID);
            properties.clear();
            if (context.tagName.contains("Script")) {
                elid = "elJavaScriptTag" + HtmlConverter.nextId();
                src = TagSourceDialog.classifyTag("Script");
            } else {
                elid = "elCustomTag" + HtmlConverter.nextId();
                src = TagSourceDialog.classifyTag(text);
            }
            properties.put("id", elid);
            properties.put("src", src);
            context.values.put(elid, text);
        } else if (context.tag != null) {
            // For a nested tag, the whole set under that tag key is scheduled for removal before
            // the new one is applied.
            attributesToRemove.add(context.tag);
        } else {
            // remove the element's existing attributes, except the run direction and tag attributes
            Enumeration<?> elems = childAttrs.getAttributeNames();
            while (elems.hasMoreElements()) {
                Object attributeName = elems.nextElement();
                if (attributeName != TextAttribute.RUN_DIRECTION && !(attributeName instanceof HTML.Tag)) {
                    attributesToRemove.add(attributeName);
                }
            }
        }

        MutableAttributeSet tagAttributes = new AttributeSetImpl();
        // tagAttributes is filled from the map; the returned value is the submitted textcontent,
        // or null if none was given.
        String text = copyAttributes(context, properties, styleSheet, tagAttributes, false);

        int start = element.getStartOffset();
        int end;
        if (context.tag == null && context.tagName == null) {
            // Text is replaced only when both the old and the new text exist and differ; otherwise
            // the element's attributes are changed in place.
            if (text != null && context.text != null && !context.text.equals(text)) {
                try {
                    modifier.remove(start, element.getEndOffset());
                    modifier.insertString(start, tagAttributes, text);
                } catch (BadLocationException e) {
                    LOG.error("Failed to set custom properties.", e);
                }
            } else {
                modifier.setElementAttributes(element, tagAttributes, attributesToRemove);
            }
        } else {
            int rangeStart = start;
            end = element.getEndOffset();
            // Range contexts widen rangeStart..end to cover every listed element, as
            // getElementsProperties did.
            if (context.elements != null) {
                for (Element child : context.elements) {
                    rangeStart = Math.min(rangeStart, child.getStartOffset());
                    end = Math.max(end, child.getEndOffset());
                }
            }
            MutableAttributeSet toSet = tagAttributes;
            if (text != null && context.text != null && !context.text.equals(text)) {
                if (context.tag != null) {
                    // The element's existing attributes are copied so that the replacement text
                    // keeps them, with the set for the nested tag swapped for the new one. The
                    // replacement covers only the first element's span.
                    toSet = AttributeCopier.copyAttributes(childAttrs);
                    // The list-backed copy would keep the old value beside the new one.
                    toSet.removeAttribute(context.tag);
                    toSet.addAttribute(context.tag, tagAttributes);
                }
                try {
                    doc.replace(start, element.getEndOffset() - start, text, toSet);
                } catch (BadLocationException e) {
                    LOG.error("Failed to set custom properties.", e);
                }
            } else {
                // Without a text change, a set holding only the tag key is applied across the full
                // range.
                if (context.tag != null) {
                    toSet = new AttributeSetImpl();
                    toSet.addAttribute(context.tag, tagAttributes);
                }
                try {
                    modifier.adjustCharacterAttributes(rangeStart, end, toSet, attributesToRemove);
                } catch (BadLocationException e) {
                    LOG.error("Failed to apply custom settings.", e);
                }
            }
        }
    }

    /**
     * Resolves each property name to an attribute key, in this order: "tag" to NameAttribute;
     * inside a span, CSS names; HTML attribute names; tag names found in ancestors; outside a
     * span, CSS names; otherwise the raw property object. CSS matches are added through the
     * stylesheet and skip the rest of the steps.
     */
    private static String copyAttributes(TagContext context, Map<?, ?> properties,
                                         StyleSheet styleSheet, MutableAttributeSet tagAttributes, boolean inSpan) {
        String text = null;
        for (Iterator<?> iter = properties.keySet().iterator(); iter.hasNext();) {
            Object property = iter.next();
            if (property.equals("lorvoriaTagID")) continue;
            Object value = properties.get(property);

            if ((property.equals("textcontent"))) {
                text = value.toString();
                continue;
            }
            HTML.Tag tagValue = null;
            Object attribute = null;
            // ExtraHtmlTag.lookup is tried first; failing that, three names map to the implied,
            // content and comment tags, and any other name keeps its original string value.
            if ("tag".equals(property)) {
                attribute = AttributeSet.NameAttribute;
                tagValue = ExtraHtmlTag.lookup(value.toString());
                if (tagValue == null) {
                    if ("p-implied".equals(value)) {
                        value = HTML.Tag.IMPLIED;
                    } else if ("content".equals(value)) {
                        value = HTML.Tag.CONTENT;
                    } else if ("comment".equals(value)) {
                        value = HTML.Tag.COMMENT;
                    } else {
                        value = properties.get(property);
                    }
                } else {
                    value = tagValue;
                }
            }
            if (attribute == null && inSpan) {
                attribute = addCssAttribute(styleSheet, tagAttributes, property, value);
                if (attribute != null) {
                    continue;
                }
            }
            if (attribute == null) {
                attribute = HTML.getAttributeKey(String.valueOf(property));
            }

            if (attribute == null) {
                tagValue = HTML.getTag(String.valueOf(property));
                // A tag-named property counts only if collectAttributes saw that tag.
                if (context.ancestors.contains(tagValue)) attribute = tagValue;
            }

            if (attribute == null && !inSpan) {
                attribute = addCssAttribute(styleSheet, tagAttributes, property, value);
                if (attribute != null) {
                    continue;
                }
            }

            if (attribute == null) attribute = property;

            if (value != null) {
                // A nested map becomes a nested set, with CSS names resolved first when the
                // attribute is SPAN. CSS attributes inside are also copied onto the outer set, and
                // any nested textcontent is discarded.
                if (value instanceof Map) {
                    MutableAttributeSet nestedAttrs = new AttributeSetImpl();
                    copyAttributes(context, (Map<?, ?>) value, styleSheet, nestedAttrs, attribute == HTML.Tag.SPAN);
                    Enumeration<?> elems = nestedAttrs.getAttributeNames();
                    while (elems.hasMoreElements()) {
                        Object attributeName = elems.nextElement();
                        if (attributeName instanceof CSS.Attribute) {
                            Object attributeValue = nestedAttrs.getAttribute(attributeName);
                            tagAttributes.addAttribute(attributeName, attributeValue);
                        }
                    }
                    value = nestedAttrs;
                }
                tagAttributes.addAttribute(attribute, value);
            }
        }
        return text;
    }

    /**
     * Returns null and leaves tagAttributes unchanged when the name is not a CSS property;
     * otherwise the stylesheet adds the value string under that CSS attribute.
     */
    private static Object addCssAttribute(StyleSheet styleSheet, MutableAttributeSet tagAttributes, Object property, Object value) {
        Object attribute;
        attribute = CSS.getAttribute(property.toString());
        if (attribute != null) {
            styleSheet.addCSSAttribute(tagAttributes, (CSS.Attribute) attribute, value.toString());
        }
        return attribute;
    }
}
