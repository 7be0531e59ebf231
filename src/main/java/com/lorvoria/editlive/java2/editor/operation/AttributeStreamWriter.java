/*
 * Records text runs, start tags and end tags as a list of parts and replays them in order to a SAX
 * ContentHandler through writeTo, so one recording can be emitted any number of times. addContent
 * turns each leaf into parts. It keeps a stack of open inline tags with their attribute sets, so a
 * run that shares its enclosing inline tags with the previous run reuses them, and only tags from
 * the first mismatch inward are closed and reopened. endTag closes every inline tag still open,
 * then the given block tag. insertParts splices another writer's parts in at a point found by
 * counting text characters and start tags.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;

import app.editor.AttributeCopier;
import app.editor.AttributeSetImpl;
import app.editor.SaxAttributeWriter;
import app.editor.StyleUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Allows writing of a prerecorded attribute stream to a SAX Content Handler.
 * This can be saved and written multiple times.
 */
public final class AttributeStreamWriter {
	/**
	 * Each part holds the one payload its writeTo turns into a SAX event: text, or an element
	 * name. The field is not final, so endTag can rewrite a text part after it has been recorded.
	 */
	abstract static class Part {
		protected Object value;
		
		abstract void writeTo(ContentHandler contentHandler) throws SAXException;
	}
	
	static final class TextPart extends Part {
		TextPart(String text) {
			this.value = text;
		}
		
		@Override
		final void writeTo(ContentHandler contentHandler) throws SAXException {
			// The whole string goes out as a single characters call.
			char[] chars = ((String) value).toCharArray();
			contentHandler.characters(chars, 0, chars.length);
		}
	}

	static final class StartTagPart extends Part {
		private final AttributesImpl attributes = new AttributesImpl();
		
		/**
		 * NameAttribute supplies the element name. HTML.Tag keys, which carry nested inline
		 * attribute sets, are skipped, as are attributes StyleUtil reports as style attributes.
		 * Every other pair becomes a string SAX attribute. The enumeration runs over the copy, not
		 * over the caller's set.
		 */
		StartTagPart(AttributeSet set) {
			// Tag is taken from the attributes themselves.
			MutableAttributeSet copy = new AttributeSetImpl();
			EditLiveWriter.copyAttributes(set, copy);
			
			Enumeration attributeEnumeration = copy.getAttributeNames();
			while (attributeEnumeration.hasMoreElements()) {
				Object name = attributeEnumeration.nextElement();
				if (name.equals(AttributeSet.NameAttribute)) {
					this.value = copy.getAttribute(AttributeSet.NameAttribute);
				}
				else if (!(name instanceof HTML.Tag) && !StyleUtil.isStyleAttribute(name)) {
					Object value = copy.getAttribute(name);
					SaxAttributeWriter.addStringAttribute(attributes, name.toString(), value.toString());
				}
			}
		}
		
		/**
		 * The attributes are filtered as in the other constructor, then the explicit tag replaces
		 * any name taken from the set.
		 */
		StartTagPart(HTML.Tag tag, AttributeSet attributeSet) {
			this(attributeSet);
			this.value = tag;
		}
		
		@Override
		final void writeTo(ContentHandler contentHandler) throws SAXException {
			SaxAttributeWriter.startElement(contentHandler, value.toString(), attributes);
		}
	}
	
	static final class EndTagPart extends Part {
		EndTagPart(Object tag) {
			this.value = tag;
		}
		
		@Override
		final void writeTo(ContentHandler contentHandler) throws SAXException {
			SaxAttributeWriter.endElement(contentHandler, value.toString());
		}
	}
	
	/**
	 * Parts are kept in emission order. The list is package-visible so insertParts can read
	 * another writer's parts.
	 */
	final List<Part> parts = new ArrayList<Part>();
	
	/**
	 * Each entry is {HTML.Tag, AttributeSet} for an inline element that addContent opened and that
	 * is not yet closed; the bottom entry is the outermost.
	 */
	private Stack<Object[]> tagStack = new Stack<Object[]>();
	
	/**
	 * Map of tag IDs to their values.
	 */
	private final Map<String, String> customTagValues;
	
	public AttributeStreamWriter(Map<String, String> customTagValues) {
		this.customTagValues = customTagValues;
	}
	
	public final void writeTo(ContentHandler contentHandler) throws SAXException {
		for (Part part : parts) {
			part.writeTo(contentHandler);
		}
	}
		
	public final void addContent(String text, AttributeSet attributeSet) {
		Object tag = ElementUtils.getTagFromAttributes(attributeSet);
		// Write attribute elements for each new tag.
		if (tag == HTML.Tag.CONTENT) {
			// Matched open tags are removed from this copy, so the caller's set is never changed
			// and only tags still to be opened remain in it.
			MutableAttributeSet modifiedAttributeSet = AttributeCopier.copy(attributeSet);
			HTML.Tag deletedTag = null;
			for (Iterator<Object[]> tagStackIterator = tagStack.iterator(); tagStackIterator.hasNext(); ) {
				Object[] openTag = tagStackIterator.next();
				HTML.Tag openHtmlTag = (HTML.Tag) openTag[0];
				if (!modifiedAttributeSet.isDefined(openHtmlTag)) {
					deletedTag = openHtmlTag;
					break;
				}
				
				if (!((AttributeSet) modifiedAttributeSet.getAttribute(openHtmlTag)).equals(openTag[1])) {
					deletedTag = openHtmlTag;
					break;
				}
				modifiedAttributeSet.removeAttribute(openHtmlTag);
			}
			
			if (deletedTag != null) {
				// Close all open tags inside.
				while ((HTML.Tag) tagStack.peek()[0] != deletedTag) {
					parts.add(new EndTagPart(popTag()));
				}
				// Close parent as well.
				parts.add(new EndTagPart(popTag()));
			}
			// Open new elements.
			Enumeration e = modifiedAttributeSet.getAttributeNames();
			// The remaining HTML.Tag keys are tags not already open. Each is pushed and started,
			// in the order the attribute set enumerates them.
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				if (key instanceof HTML.Tag) {
					AttributeSet closedAttributeSet = (AttributeSet) modifiedAttributeSet.getAttribute(key);
					tagStack.add(new Object[] {key, closedAttributeSet});
					parts.add(new StartTagPart((HTML.Tag) key, closedAttributeSet));
				}
			}
			
			// The text goes last so it sits inside every tag just opened.
			parts.add(new TextPart(text));
		}
		else {
			// Non-text tags.
			if (tag == HTML.Tag.IMG && "true".equals(attributeSet.getAttribute("iseljcustomtag"))) {
				String id = (String) attributeSet.getAttribute(HTML.Attribute.ID);
				attributeSet = new AttributeSetImpl();
				((MutableAttributeSet) attributeSet).addAttribute(AttributeSet.NameAttribute, "customTag");
				((MutableAttributeSet) attributeSet).addAttribute(HTML.Attribute.CONTENT, "<" + customTagValues.get(id) + ">");
				tag = "customTag";
			}
			// A non-text leaf is written as an immediate start/end pair without touching the tag
			// stack, so open inline tags stay open around it.
			parts.add(new StartTagPart(attributeSet));
			parts.add(new EndTagPart(tag));
		}
	}
	
	public final void endTag(HTML.Tag tag) {
		if (!parts.isEmpty()) {
			// Rewrite the last part.
			Object lastPart = parts.get(parts.size() - 1);
			if (lastPart instanceof TextPart) {
				TextPart textPart = (TextPart) lastPart;
				String text = (String) textPart.value;
				// A single trailing space on text longer than one character becomes a non-breaking
				// space so it is not lost at the block end; a lone space stays as it is.
				if (text != null && text.length() > 1 && text.endsWith(" ")) {
					textPart.value = text.substring(0, text.length() - 1) + "\u00A0";
				}
			}
		}
		
		// Open inline tags are closed innermost first before the block's own end tag, which also
		// leaves the stack empty for the next block.
		while (!tagStack.isEmpty()) {
			parts.add(new EndTagPart(popTag()));
		}

		parts.add(new EndTagPart(tag));
	}
	
	private HTML.Tag popTag() {
		return (HTML.Tag) tagStack.pop()[0];
	}
	
	/**
	 * Scans from the front, adding each text part's length and counting each start tag, and stops
	 * once both counts reach their targets or the parts run out. Source parts are inserted after
	 * the last scanned part. Example: [Start p, Text "abc", Start b, Text "de"] with tagDifference
	 * 1 and indexDifference 2 stops after "abc", so the insert lands at index 2, before Start b.
	 * With both targets at zero or below, nothing is scanned and the insert goes at index 0.
	 */
	public final void insertParts(AttributeStreamWriter source, int tagDifference, int indexDifference) {
		int foundLength = 0;
		int createdElements = 0;
		int partIdx = 0;
		for (Iterator<Part> partIt = parts.iterator(); partIt.hasNext() && (foundLength < indexDifference || createdElements < tagDifference); ) {
			Part part = partIt.next();
			if (part instanceof TextPart) {
				foundLength+= ((CharSequence) part.value).length();
			}
			else if (part instanceof StartTagPart) {
				createdElements++;
			}
			partIdx++;
		}
		parts.addAll(partIdx, source.parts);
	}
}
