package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.font.TextAttribute;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ElementSpecRulesEngine
{
	private static final Log log = LogFactory.getLog(ElementSpecRulesEngine.class);

	private static final char[] spaceChars = { ' ' };

	private static char[] newlineChars = { '\n' };

	private static final List<HTML.Tag> blockTags =
		Arrays.asList(HTML.Tag.IMPLIED, HTML.Tag.P,
					  HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3,
					  HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6,
					  HTML.Tag.ADDRESS);

	private boolean blockOpen;

	private boolean atLineBreak;

	private final List<ElementSpec> specs;

	private EditorDocument editor;

	private final AttributeSetStack attributeStack = new AttributeSetStack();

	private int popDepth;

	private int pushDepth;

	public ElementSpecRulesEngine()
	{
		specs = new ArrayList<ElementSpec>();
	}

	public ElementSpecRulesEngine(final EditorDocument editor,
								  final int popDepth,
								  final int pushDepth)
	{
		this();
		if (log.isTraceEnabled())
			log.trace("Created ElementSpecRulesEngine. Pop depth: " + popDepth
					  + " Push depth: " + pushDepth);
		this.editor = editor;
		this.popDepth = popDepth;
		this.pushDepth = pushDepth;
	}

	public final void setPushDepth(final int pushDepth)
	{
		this.pushDepth = pushDepth;
	}

	public final void setPopDepth(final int popDepth)
	{
		this.popDepth = popDepth;
	}

	public final void handleSimpleTag(final HTML.Tag tag,
									  final MutableAttributeSet attributes)
	{
		if (log.isTraceEnabled())
			log.trace("Handle simple tag: " + tag);
		// A rule always starts a new block, and the line break set after it stops a newline being
		// added inside the rule's block.
		if (tag == HTML.Tag.HR)
			endBlock(null);
		ensureBlock(new AttributeSetImpl());
		if (tag == HTML.Tag.ISINDEX)
		{
			final MutableAttributeSet toInsert = new AttributeSetImpl();
			toInsert.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMPLIED);
			addStartElement(toInsert, ElementSpec.OriginateDirection);
		}
		final MutableAttributeSet current = attributeStack.getCurrent();
		current.addAttributes(AttributeCopier.copy(attributes));
		resolveStyle(current, current);
		addContent(tag, current, spaceChars);
		if (tag == HTML.Tag.HR)
			atLineBreak = true;
	}

	public final void openTag(final HTML.Tag tag,
							  final MutableAttributeSet attributes)
	{
		// A new tag closes any open block first, so blocks never nest. MAP is the exception and
		// stays inside the current block.
		if (blockOpen && tag != HTML.Tag.MAP)
			closeTag(HTML.Tag.IMPLIED);
		final MutableAttributeSet current =
			AttributeCopier.copy(attributes);
		current.addAttribute(AttributeSet.NameAttribute, tag);
		resolveStyle(current, current);
		// A right-to-left block marks the document for i18n handling, as right-to-left text does.
		if (AlignUtils.isRtlAttributes(current))
			editor.putProperty("i18n", Boolean.TRUE);
		addStartElement(current, ElementSpec.OriginateDirection);
		if (isBlockTag(tag))
			blockOpen = true;
		atLineBreak = false;
	}

	/**
	 * Marks a block as already open without emitting a spec, so what follows goes into the
	 * paragraph that holds the insertion offset.
	 */
	public final void openBlock()
	{
		blockOpen = true;
	}

	private static boolean isBlockTag(final HTML.Tag tag)
	{
		return blockTags.contains(tag);
	}

	public final void closeTag(final HTML.Tag tag)
	{
		// A closing P with no open block is ignored, so a stray end tag does not emit an end spec
		// that matches nothing.
		if (tag == HTML.Tag.P && !blockOpen)
			return;
		breakLine(tag);
		endBlock(tag);
		addEndTag();
	}

	private void endBlock(final HTML.Tag tag)
	{
		// Block tags close themselves through the caller's addEndTag; only a non-block tag has to
		// close the implied block here.
		if (blockOpen && !isBlockTag(tag))
		{
			breakLine(null);
			addEndTag();
		}
		blockOpen = false;
	}

	public final void finish()
	{
		// An empty body gets a real P, as an emptied one does (EditorDocument), so typed lines
		// split into paragraphs, not into implied ones written as one run of text; so does a rule
		// that ends an empty document's build, whose block holds no newline for the end to keep.
		if (specCount() > 0 && (ElementUtils.getTagFromAttributes(specAt(specCount() - 1).getAttributes()) == HTML.Tag.BODY
			|| previousIsRule() && editor.getLength() == 0))
			openTag(HTML.Tag.P, new AttributeSetImpl());
		breakLine(null);
	}

	private void breakLine(final HTML.Tag tag)
	{
		// Cells and sections that end right after a rule close the rule's block first, so the
		// newline goes into a fresh block.
		if (ElementUtils.isCellTag(tag) || SectionTag.isSection(tag))
			if (previousIsRule())
			{
				endBlock(null);
				atLineBreak = false;
			}
		if (!atLineBreak)
		{
			ensureBlock(new AttributeSetImpl());
			addDefaultContent(newlineChars);
		}
	}

	private boolean previousIsRule()
	{
		final int count = specCount();
		if (count > 0)
		{
			final ElementSpec last = specs.get(count - 1);
			return ElementUtils.getTagFromAttributes(last.getAttributes()) == HTML.Tag.HR;
		}
		return false;
	}

	public final void insertText(final char[] chars)
	{
		insertText(chars, 0, chars.length, false);
	}

	public final void insertText(final char[] data, final int pos,
								 final int length, final boolean replace)
	{
		insertContent(attributeStack.getCurrent(), data, pos, length, replace);
	}

	public final void insertContent(final MutableAttributeSet attibutes,
									final char[] data, final int pos,
									final int length, final boolean inDIV)
	{
		// Flag the document for i18n handling when the text needs it.
		if (editor.getProperty("i18n") != Boolean.TRUE)
		{
			// Any right-to-left run direction, bidi text, or Indic or Thai characters mark the
			// document for i18n handling. The test is skipped once the flag is set.
			if (TextAttribute.RUN_DIRECTION_RTL.equals(editor.getProperty(TextAttribute.RUN_DIRECTION)) || Bidi.requiresBidi(data, 0, data.length))
			{
				editor.putProperty("i18n", Boolean.TRUE);
			}
			else
			{
				boolean doUnicodeTest = false;
				for (final char d : data)
				{
					if (d >= 0x900 && d <= 0xD7F || // Indic scripts
						d >= 0xE00 && d <= 0xE7F)   // Thai
					{
						doUnicodeTest = true;
						break;
					}
				}
				if (doUnicodeTest)
				{
					editor.putProperty("i18n", Boolean.TRUE);
				}
			}
		}

		final MutableAttributeSet content = new AttributeSetImpl();
		if (inDIV)
			content.addAttribute(CSS.Attribute.WHITE_SPACE, "pre");
		ensureBlock(content);
		addContentRange(HTML.Tag.CONTENT, attibutes, data, pos, length,
						ElementSpec.OriginateDirection);
	}

	public final void insertComment(final char[] comment)
	{
		ensureBlock(new AttributeSetImpl());
		final MutableAttributeSet a = new AttributeSetImpl();
		a.addAttribute(HTML.Attribute.COMMENT, new String(comment));
		addContent(HTML.Tag.COMMENT, a, spaceChars);
		// The comment's space is not a line end: its block still gets the newline that ends it
		// (without one, a comment that ends a paragraph was lost).
		atLineBreak = false;
	}

	public final void addStyleRule(final String rule)
	{
		editor.getStyleSheet().addRule(rule);
	}

	public final void putProperty(final Object key, final Object value)
	{
		editor.putProperty(key, value);
	}

	public final void popToParagraph(final int offset)
	{
		if (isNotAfterNewline(editor, offset))
			addDefaultContent(newlineChars);
		int pops = 0;
		// Counts ancestors up to BODY or HTML and closes each one; under HTML with no BODY a
		// JoinNext start is added so the insert continues in the following element.
		Element current = editor.getParagraphElement(offset - 1);
		while (ElementUtils.getTag(current) != HTML.Tag.BODY && ElementUtils.getTag(current) != HTML.Tag.HTML)
		{
			++pops;
			current = current.getParentElement();
		}
		for (int i = 0; i < pops; ++i)
			addEndTag();
		if (ElementUtils.getTag(current) == HTML.Tag.HTML)
			addStartElement(null, ElementSpec.JoinNextDirection);
	}

	public final void flushDepths(final int offset)
	{
		if (popDepth != 0)
		{
			// A newline joined to the previous paragraph is added before popping unless the text
			// before offset already ends with one.
			if (isNotAfterNewline(editor, offset))
				addContentWithDirection(null, null, newlineChars, ElementSpec.JoinPreviousDirection);
			for (int i = 0; i < popDepth; i++)
				addEndTag();
		}
		for (int i = 0; i < pushDepth; i++)
			addStartElement(null, ElementSpec.JoinNextDirection);
	}

	public final void emitTag(final HTML.Tag tag,
							  final MutableAttributeSet att,
							  final MutableAttributeSet current)
	{
		// Each emitTag pushes a frame that clearAttributes pops, so calls must be paired.
		attributeStack.push();
		resolveStyle(att, current);
		attributeStack.addTagAttributes(tag, att);
		for (final Object a : FixedLists.listOf(HTML.Attribute.LANG, HTML.Attribute.DIR))
		{
			final Object v = att.getAttribute(a);
			if (v != null)
				current.addAttribute(a, v);
		}
		attributeStack.addAttributes(current);
	}

	public final void clearAttributes()
	{
		attributeStack.pop();
	}

	public final StyleSheet getStyleSheet()
	{
		return editor.getStyleSheet();
	}

	public final void commit(final int offset, final boolean removeEmptyBodies,
							 final boolean force) throws BadLocationException
	{
		// An empty document is built from the specs as they stand, with no trimming or merging.
		// With none (an empty text) it stays as the removal left it: a build from none would
		// clear the root's name.
		if (editor.getLength() == 0)
		{
			if (specs.isEmpty())
				return;
			final ElementSpec[] restored = specs.toArray(new ElementSpec[specs.size()]);
			dumpSpecs(restored);
			editor.create(restored);
			if (removeEmptyBodies)
				editor.removeLastBody();
			return;
		}
		// Drop trailing end tags and a trailing newline so the specs
		// splice into the existing content.
		boolean trimmed = false;
		if (!specs.isEmpty())
		{
			// Specs before popDepth + pushDepth are the end and start tags flushDepths adds, so
			// this is the first spec after them; trimming happens only when that spec is content
			// other than a lone newline.
			final int index = popDepth + pushDepth;
			if (index < specs.size())
			{
				final ElementSpec spec = specAt(index);
				if (spec.getType() == ElementSpec.ContentType)
				{
					final char[] a = spec.getArray();
					if (!(a.length == 1 && a[0] == '\n'))
					{
						trimmed = true;
						int f = specs.size() - 1;
						for (; f >= 0; --f)
						{
							final ElementSpec s = specAt(f);
							if (s.getType() != ElementSpec.EndTagType)
								break;
							specs.remove(f);
						}

						// With force set, a trailing newline is kept even after the end tags are
						// trimmed, as is one that ends a line nested in an inserted block (a pre,
						// list or table): only a line at the caret's level joins the text after it.
						int depth = 0;
						for (int i = index; i < f; i++)
							depth += specAt(i).getType() == ElementSpec.StartTagType ? 1 : specAt(i).getType() == ElementSpec.EndTagType ? -1 : 0;
						if (!force && f >= 0 && depth == 0)
						{
							final ElementSpec s = specAt(f);
							if (s.getType() == ElementSpec.ContentType && s.getLength() == 1)
							{
								final char[] d = s.getArray();
								if (d[0] == '\n')
									specs.remove(f);
							}
						}
						// At a paragraph's start (a push into it) that block is closed too, so the caret's
						// paragraph stays after it as it was.
						for (int i = 0; pushDepth > 0 && depth > 0 && i <= depth; i++)
							addEndTag();
					}
				}
			}
		}
		Element existing = null;
		Element rest = null;
		if (removeEmptyBodies)
		{
			// Find the start of the last top-level originating element.
			int start = -1;
			int len = 0;
			// Counts nesting of originating start tags against end tags; start is reset only when
			// depth returns to zero, so it ends up at the last top-level originating element, or
			// -1 when there is none.
			for (int i = 0; i < specs.size(); i++)
			{
				final ElementSpec spec = specAt(i);
				if (spec.getType() == ElementSpec.StartTagType &&
					spec.getDirection() == ElementSpec.OriginateDirection)
				{
					if (len == 0)
					{
						start = i;
					}
					len++;
				}
				else if (spec.getType() == ElementSpec.EndTagType)
					len = Math.max(0, len - 1);
			}

			if (start >= 0)
			{
				final ElementSpec spec = specAt(start);
				final HTML.Tag tag = (HTML.Tag)spec.getAttributes().getAttribute(AttributeSet.NameAttribute);
				Element e = editor.getParagraphElement(offset);
				// A pre, list or table that ends the fragment at the caret paragraph's end (or in an empty
				// one) takes none of its rest: that rest, its newline alone, is dropped after the insert.
				// So does a rule's block that ends them.
				final boolean rule = start + 1 < specs.size() && ElementUtils.getTagFromAttributes(specAt(start + 1).getAttributes()) == HTML.Tag.HR;
				if ((!blockTags.contains(tag) || rule && trimmed) && offset == e.getEndOffset() - 1)
					rest = e;
				// Loose text after the blocks a fragment starts with (its parser leaves it bare; a rule's
				// block aside) is the last paragraph too: in the caret's paragraph or at its end it is
				// trimmed to take the paragraph's rest, as one that starts in it is; otherwise it is a
				// paragraph of its own.
				final boolean loose = !trimmed && !force && tag == HTML.Tag.IMPLIED && popDepth > 0
					&& !rule;
				if (loose && pushDepth == 0 && ElementUtils.getTag(e) != HTML.Tag.IMPLIED && offset != e.getStartOffset())
					while (!trimmed)
						trimmed = specs.remove(specs.size() - 1).getType() == ElementSpec.ContentType;
				else if (loose)
				{
					((MutableAttributeSet)spec.getAttributes()).addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
					// In an empty paragraph it takes the paragraph's place: the newline left after it is dropped.
					if (offset == e.getEndOffset() - 1)
						rest = e;
				}
				// Paragraphs that start in the caret's paragraph: the first takes its part before the caret
				// (a new one in its place at its start), the last its part after the caret (in a
				// paragraph of its own, not an implied one the writer would join to the first); a pre, list
				// or table that ends them takes none of it.
				if (trimmed && (pushDepth > 0 || blockTags.contains(tag) && !rule && ElementUtils.getTag(e) != HTML.Tag.IMPLIED))
				{
					if (blockTags.contains(tag))
						spec.setDirection(pushDepth > 0 ? ElementSpec.JoinNextDirection : ElementSpec.JoinFractureDirection);
					// Loose text (or a rule) that ends them joins the caret's paragraph under the name it has:
					// the joined paragraph takes the inserted one's, so an implied one left the text bare.
					if (pushDepth > 0 && tag == HTML.Tag.IMPLIED)
						((MutableAttributeSet)spec.getAttributes()).addAttribute(AttributeSet.NameAttribute, ElementUtils.getTag(e));
					if (pushDepth > 0)
						specs.set(popDepth + pushDepth - 1, new ElementSpec(AttributeCopier.copy(e.getAttributes()), ElementSpec.StartTagType));
				}
				// An implied paragraph is checked through its parent element.
				else if (tag != HTML.Tag.IMPLIED
					&& (ElementUtils.getTag(e) != HTML.Tag.IMPLIED || (e = e.getParentElement()) == null || offset != e.getStartOffset()))
				{
					// Don't merge if the element is of a different
					// type.
					if (tag == null ||
						tag == ElementUtils.getTag(e) ||
						blockTags.contains(tag) && blockTags.contains(ElementUtils.getTag(e)))
					{
						if (e != null)
						{
							if (offset >= e.getStartOffset() &&
								offset == e.getEndOffset() - 1)
								existing = e;
							else
								existing = null;
						}
					}
					else
						existing = null;
				}
				if (log.isDebugEnabled())
				{
					log.debug("Required to merge: " + tag);
					log.debug("Element to merge with: " + existing);
				}
				// A merge goes ahead only when differsInLevel says the inserted element lands at
				// the same parent as existing; every other path clears existing so no removal
				// happens after insert.
				if (existing != null && differsInLevel(offset, existing))
				{
					if (editor.getLength() == offset)
						log.debug("Length is offset");
					else if (offset != existing.getStartOffset() &&
							 StyleUtil.attributesEqual(spec.getAttributes(), existing.getAttributes()))
					{
						// Same attributes: fracture instead of merging.
						spec.setDirection(ElementSpec.JoinFractureDirection);
						if (start + 1 < specs.size())
						{
							final ElementSpec nextSpec = specAt(start + 1);
							if (nextSpec.getType() == ElementSpec.StartTagType)
							{
								nextSpec.setDirection(ElementSpec.JoinFractureDirection);
							}
						}
						existing = null;
					}
					else if (specAt(0).getDirection() ==
							 ElementSpec.JoinPreviousDirection)
					{
						log.debug("Join previous direction");
					}
					else
					{
						spec.setDirection(ElementSpec.JoinNextDirection);
						removeRedundantNewline(start);
						existing = null;
					}
				}
				else
					existing = null;
			}
		}
		final ElementSpec[] restored = specs.toArray(new ElementSpec[specs.size()]);
		adjustTrailingSpace(offset, restored);
		dumpSpecs(restored);
		final int oldLength = editor.getLength();
		editor.insert(offset, restored);
		if (existing != null)
		{
			// Remove what is left of the element the insertion merged with.
			final int delta = editor.getLength() - oldLength;
			// A one-character element holds only its newline, so the whole element can be removed.
			if (existing.getEndOffset() - existing.getStartOffset() == 1)
			{
				// Special Case: if an empty element we can just remove it
				// as it won't have any contents.
				editor.removeElement(existing);
			}
			else if (existing.getEndOffset() + delta < editor.getLength())
			{
				// Drop the newline that ended the merged element.
				editor.remove(existing.getEndOffset() + delta - 1, 1);
				editor.flushChanges();
			}
			else
			{
				// At the end of the document: remove the last paragraph,
				// or its parent if the paragraph is implied.
				final Element p = editor.getParagraphElement(editor.getLength());
				Element parent = p;
				if (ElementUtils.getTag(p) == HTML.Tag.IMPLIED)
					parent = p.getParentElement();
				editor.removeElement(parent);
			}
		}
		// The caret paragraph's rest stays where it ends the document, for the caret to go after the block
		// (not after a paragraph of loose text); a dropped rest is the newline a merge drops, for the
		// insert's range and caret.
		else if (rest != null && (rest = editor.getParagraphElement(offset + editor.getLength() - oldLength)).getEndOffset() - rest.getStartOffset() == 1
			&& (rest.getEndOffset() <= editor.getLength() || ElementUtils.getTag(editor.getParagraphElement(rest.getStartOffset() - 1)) == HTML.Tag.P))
		{
			editor.removeElementSafely(rest);
			editor.flushChanges();
		}
	}

	private void adjustTrailingSpace(int offset,
									 final ElementSpec[] restored) throws BadLocationException
	{
		// Moves past characters whose element is a change marker, so the check below looks at
		// the first real content after the insert point.
		while (offset < editor.getLength() &&
			   tagAt(offset) == ExtraHtmlTag.change)
			offset++;
		if (offset < editor.getLength() - 1)
		{
			if (tagAt(offset) == HTML.Tag.CONTENT)
			{
				final String current = editor.getText(offset, 1);
				// If the text after the insert already starts with a space, the trailing
				// non-breaking space is kept.
				if ( " ".equals(current) )
				return;

				// Need to find the last content spec
				int end = restored.length - 1;
				for (; end >= 0; end--)
				{
					final ElementSpec spec = restored[end];
					if (spec.getType() == ElementSpec.StartTagType)
					{
						break;
					}
					else if (spec.getType() == ElementSpec.ContentType)
					{
						final char[] data = spec.getArray();
						if (data.length > 1)
						{
							final char last = data[data.length - 1];
							final char prev = data[data.length - 2];
							// Only a non-breaking space (160) after visible text becomes a plain
							// space; a run like space plus nbsp stays as is. The scan stops at the
							// last content spec longer than one character, or at the first start
							// tag.
							if (last == 160 &&
								!TextUtils.isWhitespaceOrNbsp(prev))
							{
								// Replace the &nbsp; with a space.
								data[data.length - 1] = ' ';
							}
							break;
						}
					}
				}
			}
		}
	}

	private HTML.Tag tagAt(final int searchOffset)
	{
		try
		{
			final Element epv = editor.getCharacterElement(searchOffset);
			return ElementUtils.getTag(epv);
		}
		catch (final ArrayIndexOutOfBoundsException aiofbe)
		{
			// can be thrown during a table cell deletion
			// no need to bring this to the attention of the enduser
			log.debug("Exception looking for content tag.  This is normal when deleting the contents of a table cell, use trace level for details");
			if (log.isTraceEnabled())
				log.trace("Search offset was " + searchOffset, aiofbe);
			return null;
		}
	}

	private static void dumpSpecs(final ElementSpec[] specs)
	{
		if (log.isTraceEnabled())
		{
			log.trace("---- Element Specs ----");
			for (int counter = 0; counter < specs.length; counter++)
			{
				log.trace(counter + ": " + specs[counter]
						  + " " + specs[counter].getAttributes() +
						  (specs[counter].getArray() != null ?
						   " data=:" + (
								   "\n".equals(new String(specs[counter].getArray())) ? "\\n" :
										new String(specs[counter].getArray())
						   ) + ':' : ""));
			}
			log.trace("-- End Element Specs --");
		}
	}

	private void removeRedundantNewline(final int index)
	{
		final List<ElementSpec> specs = this.specs;
		for (int counter = index; counter < specs.size(); counter++)
		{
			final boolean hasNext = counter < specs.size() - 1;
			if (hasNext)
			{
				final char[] data = specs.get(counter).getArray();
				if (data != null && data.length == 1 && data[0] == '\n' &&
					specs.get(counter + 1).getType() == ElementSpec.EndTagType)
				{
					specs.remove(counter);
					return;
				}
			}
		}
	}

	private boolean differsInLevel(final int offset, final Element existing)
	{
		// Walks from the paragraph before offset along the leading end tags (up) and JoinNext
		// start tags (down), copying how the specs will move through the tree. A leading lone
		// newline is skipped because it does not change level.
		Element start = editor.getParagraphElement(offset - 1);
		log.debug("Start element: " + start);
		int specAt = 0;
		if (specCount() > 0 &&
			specAt(0).getType() == ElementSpec.ContentType &&
			specAt(0).getLength() == 1 &&
			specAt(0).getArray()[specAt(0).getOffset()] == '\n')
		{
			specAt++;
		}
		while (specAt < specCount() &&
			   specAt(specAt).getType() == ElementSpec.EndTagType &&
			   start != null)
		{
			start = start.getParentElement();
			log.debug("Pop to: " + start);
			specAt++;
		}
		while (specAt < specCount() &&
			   specAt(specAt).getType() == ElementSpec.StartTagType &&
			   specAt(specAt).getDirection() == ElementSpec.JoinNextDirection &&
			   start != null)
		{
			start = start.getElement(start.getElementIndex(offset));
			log.debug("Push to: " + start);
			specAt++;
		}
		log.debug("Inserting into element: " + start + "  " + existing.getParentElement());
		// Returns true when the walk ends at existing's parent, meaning the same level, which is
		// the case where commit merges.
		if (start == existing.getParentElement())
		{
			log.debug("Not allowed to merge because elements are not on the same level");
			return true;
		}
		return false;
	}

	private ElementSpec specAt(final int i)
	{
		return specs.get(i);
	}

	private void resolveStyle(final MutableAttributeSet tagAttBuffer,
							  final MutableAttributeSet resolved)
	{
		final String style = (String)tagAttBuffer.getAttribute(HTML.Attribute.STYLE);
		if (style != null)
		{
			final AttributeSet styleAtts = editor.getStyleSheet().getDeclaration(style);
			resolved.addAttributes(styleAtts);
			if (tagAttBuffer != resolved)
				tagAttBuffer.addAttributes(styleAtts);
		}
		// Removes the raw style string once it is resolved into CSS attributes, so it is not
		// stored twice.
		tagAttBuffer.removeAttribute(HTML.Attribute.STYLE);
	}

	private void ensureBlock(final MutableAttributeSet attributes)
	{
		if (!blockOpen)
			openTag(HTML.Tag.IMPLIED, attributes);
	}

	private static boolean isNotAfterNewline(final EditorDocument editor,
											 final int offset)
	{
		try
		{
			// Offset 0 counts as not after a newline. Bad offsets are rethrown unchecked, after
			// logging.
			final boolean newline = offset != 0 && "\n".equals(editor.getText(offset - 1, 1));
			return !newline;
		}
		catch (final BadLocationException ble)
		{
			log.error("Inserting at invalid location.", ble);
			throw new RuntimeException(ble);
		}
	}

	private void addEndTag()
	{
		specs.add(new ElementSpec(null, ElementSpec.EndTagType));
	}

	private void addStartElement(final MutableAttributeSet atts, final short direction)
	{
		final ElementSpec i = new ElementSpec(atts, ElementSpec.StartTagType);
		i.setDirection(direction);
		specs.add(i);
	}

	private void addDefaultContent(final char[] defaultNewlineChars)
	{
		addContentWithDirection(HTML.Tag.CONTENT, new AttributeSetImpl(), defaultNewlineChars,
								ElementSpec.OriginateDirection);
	}

	private void addContent(final HTML.Tag tag, final MutableAttributeSet a,
							final char[] content)
	{
		addContentWithDirection(tag, a, content, ElementSpec.OriginateDirection);
	}

	private void addContentWithDirection(final HTML.Tag tag, final MutableAttributeSet a,
										 final char[] content, final short direction)
	{
		addContentRange(tag, a, content, 0, content.length, direction);
	}

	private void addContentRange(final HTML.Tag tag,
								 final MutableAttributeSet a, final char[] content,
								 final int offset, final int length,
								 final short direction)
	{
		// Content may never follow a horizontal rule inside the same block; the rule's block is
		// closed and a new implied block opened.
		if (previousIsRule())
		{
			endBlock(null);
			ensureBlock(new AttributeSetImpl());
		}
		if (a != null)
			a.addAttribute(AttributeSet.NameAttribute, tag);
		// Tracks whether the last character written was a newline so breakLine does not add a
		// second one. Empty content sets it to false.
		atLineBreak = content.length > 0 && content[offset + length - 1] == '\n';
		final ElementSpec spec = new ElementSpec(a, ElementSpec.ContentType,
				content, offset, length);
		spec.setDirection(direction);
		specs.add(spec);
	}

	public final void setChangeFlag()
	{
		// Marks a block as open, so the next content does not open an implied paragraph.
		blockOpen = true;
	}

	public final EditorDocument getEditor()
	{
		return editor;
	}

	public final void setEditor(final EditorDocument editor)
	{
		this.editor = editor;
	}

	public final int getPopDepth()
	{
		return popDepth;
	}

	public final int getPushDepth()
	{
		return pushDepth;
	}

	public final int specCount()
	{
		return specs.size();
	}
}
