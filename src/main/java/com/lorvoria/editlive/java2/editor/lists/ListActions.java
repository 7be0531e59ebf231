/*
 * Reads and changes HTML list structure in a Swing HTML editor pane. It reports whether the caret
 * or selection is in an ordered or unordered list, wraps selected blocks in a list, and changes
 * the type, class, start and item values of existing lists. It also shifts list items in or out,
 * and handles breaks, backspace and delete inside lists. Most edits save a caret snapshot, gather
 * the elements under the caret or selection, and pass them with the pane's DocumentModifier to a
 * ListBuilder or to the modifier itself. They then restore the snapshot. When table cells are
 * selected, the apply and indent paths run once per cell, so each cell gets its own list.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeCopier;
import app.editor.AttributeSetImpl;
import app.editor.CaretSnapshot;
import app.editor.ElementTable;
import app.editor.EditorCaret;
import app.editor.EditLivePane;
import app.editor.GroupIterator;
import app.editor.ListBuilder;
import app.editor.ListItem;
import app.editor.ItemPredicate;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.ParagraphCleaner;
import app.editor.StyleUtil;
import app.editor.ThrowingConsumer;
import app.editor.ThrowingThunk;
import app.editor.ThunkAction;
import app.editor.ToStrings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A bunch of operations that can be performed on lists.
 */
public final class ListActions
{
    /**
     * Never instantiated; every member is static.
     */
    private ListActions() {}

    /**
     * Shared logger: BadLocationExceptions in the apply, indent and element-indent paths, and any
     * Exception while retyping a list, are logged here and not rethrown to callers.
     */
    private static final Log log = LogFactory.getLog(ListActions.class);

    /**
     * Gives the same result as resolveListType.
     */
    public static Maybe<ListTag> getSelectedListType(JTextPane editor)
    {
        return resolveListType(editor);
    }

    /**
     * With a selection, both the dot's and the mark's elements must lie inside a list, or the
     * result is empty. When both do, the dot's list type is returned even if the mark sits in a
     * list of the other kind.
     */
    public static Maybe<ListTag> resolveListType(JTextPane editor)
    {
        final HTMLDocument doc = (HTMLDocument)editor.getDocument();

        // Dot and mark coincide, so a lookup at the caret offset is enough.
        if (editor.getSelectionStart() == editor.getSelectionEnd())
            return listTypeAtOffset(doc, editor.getCaretPosition());

        final EditorCaret caret = (EditorCaret) editor.getCaret();

        final Element dotEl = caret.getDotElement();
        final Element markEl = caret.getMarkElement();

        final Maybe<ListTag> dotListType = listTypeOf(dotEl);
        final Maybe<ListTag> markListType = listTypeOf(markEl);

        if (dotListType.isEmpty() || markListType.isEmpty())
            return Maybe.empty();

        return dotListType;
    }

    /**
     * Climbs from the paragraph at offset to the nearest LI or TABLE ancestor. Text in a table
     * cell inside a list therefore reports no list, because listTypeOf gives empty for the TABLE.
     * If neither ancestor exists, el ends as null and the result is empty.
     */
    public static Maybe<ListTag> listTypeAtOffset(HTMLDocument doc, int offset)
    {
        Element el = doc.getParagraphElement(offset);
        while(el != null)
        {
            final HTML.Tag tag = ElementUtils.getTag(el);
            if (tag != HTML.Tag.LI && tag != HTML.Tag.TABLE)
                el = el.getParentElement();
            else
                break;
        }
        return listTypeOf(el);
    }

        /**
         * Direct OL or UL elements map straight to a tag and TABLE gives empty. Anything else is
         * moved up to its LI, then climbed to the enclosing list. Example: a content run in an
         * implied paragraph in an li in an ol goes content to paragraph, then paragraph to li,
         * then li to ol, giving ol.
         */
        private static Maybe<ListTag> listTypeOf(Element el) {
            if (el == null)
                return Maybe.empty();
            AttributeSet atts = el.getAttributes();
            Object elementTag = atts.getAttribute(AttributeSet.NameAttribute);
            if (elementTag == HTML.Tag.TABLE)
                return Maybe.empty();

            if (elementTag == HTML.Tag.OL)
                return Maybe.some(ListTag.ol);

            if (elementTag == HTML.Tag.UL)
                return Maybe.some(ListTag.ul);

            // A content leaf is first lifted to its paragraph, so the next step can reach the LI
            // above it.
            if (elementTag == HTML.Tag.CONTENT)
                el = el.getParentElement();

            // A paragraph inside an LI is lifted one more level to the LI itself.
            if (el.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI)
                el = el.getParentElement();

            if (el != null) {
                if (el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI) {
                    el = el.getParentElement();

                    // Skips any elements between the LI and its list; the loop stops at the first
                    // UL or OL.
                    while (el.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL)
                    {
                        if (el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.OL)
                            break;
                        el = el.getParentElement();
                    }

                    // After the loop el is a UL or an OL, so anything that is not UL is ol.
                    return Maybe.some(el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL ?
                            ListTag.ul : ListTag.ol);
                }
            }
            return Maybe.empty();
        }

	/**
	 * Applies a List Action
	 *
	 * @param editor the <code>EditLivePane</code> to apply the List
	 * Action to
	 *
	 * @param type the list type to apply
	 */
	public static void applyListAction(final EditLivePane editor, final ListStyle type, final boolean isXhtml) {
		try
		{
			// Taken once before any change, so every per-cell pass restores the same original
			// caret and selection.
			final CaretSnapshot snapshot = editor.saveState();
			final EditorCaret caret = (EditorCaret)editor.getCaret();

			// A selection of cells, the whole table's too, is handled one selected cell at a time,
			// over a copy of the cells (each list put back the selection). Each element goes through
			// its own ListBuilder inside a single caret thunk.
			if (caret.isInSelection())
			{
				caret.runThunk(new ThrowingThunk<BadLocationException>()
				{
					@Override
					public void run() throws BadLocationException
					{
						final List<Element> selElements = new ArrayList<Element>(caret.getSelectedElementsView());
						for (final Element selElement : selElements)
						{
							applyListToElements(editor, type, snapshot, Collections.singleton(selElement), isXhtml);
						}
					}
				});
				return;
			}

			// Without a cell selection, the elements touched by the caret's range decide what
			// becomes a list.
			final Collection<Element> selectedElements = caret.getRangeElements();

			// A range made of exactly one TABLE element means the whole table is selected. Lists
			// are then built inside each cell rather than around the table.
			final boolean isSingleWholeTable = selectedElements.size() == 1
					&& ElementUtils.getTag(selectedElements.iterator().next()) == HTML.Tag.TABLE;
			if (isSingleWholeTable) {

				caret.runThunk(new ThrowingThunk<BadLocationException>() {
					@Override
					public void run() throws BadLocationException {

						// The table is read again from the caret's range inside the thunk.
						final Element selectedTable = caret.getRangeElements().iterator().next();
						ElementTable table = new ElementTable(selectedTable);

						// Every cell the ElementTable reports gets its own single-element
						// ListBuilder pass, as selected cells do above.
						for (Element cellElement : table.getAllCells())
						{
							applyListToElements(editor, type, snapshot, Collections.singleton(cellElement), isXhtml);
						}
					}
				});
				return;
			}

			// A plain range goes through one ListBuilder, so all its blocks join one list.
			applyListToElements(editor, type, snapshot, selectedElements, isXhtml);

		}
		catch (BadLocationException e)
		{
			// Not rethrown. Cells handled before the failure keep their new lists.
			log.error("Failed to perform list action.", e);
        }
	}

        /**
         * Builds one list of the given tag and styles from rangeElements. The input attributes are
         * copied first and put back last, so typing after the action keeps the formatting that was
         * active before it.
         */
        private static void applyListToElements(EditLivePane editor, ListStyle type, CaretSnapshot snapshot, Collection<Element> rangeElements, boolean isXhtml)
                throws BadLocationException
        {
            final MutableAttributeSet currentAttributes = AttributeCopier.copyOf(editor.getInputAttributes());
            // The caret is collapsed while the list is built (restoreState puts the selection back):
            // a removal parses in an empty paragraph before it is announced, which would move a
            // selection's dot past the shortened text.
            editor.getCaret().setDot(editor.getCaret().getDot());
            // Created only after the caret is collapsed, so the builder sees the collapsed caret.
            final ListBuilder list = createListModifier(rangeElements, editor.getDocumentModifier());
            // Only ol and ul are supported; any other tag throws an Error.
            if (type.tag == ListTag.ol)
            {
                list.applyOrderedList(rangeElements, type.styles, isXhtml);
            }
            else if (type.tag == ListTag.ul)
            {
                list.applyUnorderedList(rangeElements, type.styles, isXhtml);
            }
            else
                throw new Error("Unknown ListTag");

            // Restores the caller's snapshot; with several cells this happens after each one.
            editor.restoreState(snapshot);
            // Paragraph normalization at the selection start runs only when the builder reports a
            // size of 1.
            if (list.size() == 1)
                ParagraphCleaner.normalizeParagraphs(editor.getLorvoriaDocument(), editor.getSelectionStart());

            restoreInputAttributes(editor, currentAttributes);
        }

        /**
         * Empties the pane's own input attribute set in place, by removing its attributes from
         * itself, then adds the saved ones. currentAttributes must therefore be a separate copy,
         * or clearing would empty it too.
         */
        private static void restoreInputAttributes(EditLivePane editor, AttributeSet currentAttributes)
        {
            final MutableAttributeSet inputAttributes = editor.getInputAttributes();
            inputAttributes.removeAttributes(inputAttributes);
            inputAttributes.addAttributes(currentAttributes);
        }

    private static ListBuilder createListModifier(Collection<Element> contextSelection, DocumentModifier modifier)
    {
        return new ListBuilder(contextSelection, modifier);
    }

    /**
     * Climbs from the character element at the caret until its parent is named ul or ol
     * (case-insensitive), then copies that parent's attributes. Example: content in an implied
     * paragraph in an li in a ul stops at the li and copies the ul's attributes. Outside any list
     * the result is a new empty set.
     */
    public static MutableAttributeSet getListAttributes(JTextPane editor, HTMLDocument doc) {
        MutableAttributeSet atts = new AttributeSetImpl();

        // pos is the character position
		int pos = editor.getCaretPosition();
		Element currentElement = doc.getCharacterElement(pos);

        while (currentElement.getParentElement() != null
                && !"ul".equalsIgnoreCase(currentElement.getParentElement().getName())
                && !"ol".equalsIgnoreCase(currentElement.getParentElement().getName()))
        {
            currentElement = currentElement.getParentElement();
		}

		// The loop also ends at the root, so the parent's name is checked again to tell the two
		// exits apart.
		if (currentElement.getParentElement() != null && (
		        "ul".equalsIgnoreCase(currentElement.getParentElement().getName())
                || "ol".equalsIgnoreCase(currentElement.getParentElement().getName())))
        {
			atts = StyleUtil.copyAttributes(currentElement.getParentElement().getAttributes());
		}
		return atts;
	}

	/**
	 * Works like getListAttributes but stops below the nearest li ancestor. It copies that li's
	 * attributes, or returns an empty set outside any li.
	 */
	public static MutableAttributeSet getListItemAttributes(JTextPane editor, HTMLDocument doc) {
		MutableAttributeSet atts = new AttributeSetImpl();

		// pos is the character position
		int pos = editor.getCaretPosition();
		Element currentElement = doc.getCharacterElement(pos);

		while (currentElement.getParentElement() != null
		        && !"li".equalsIgnoreCase(currentElement.getParentElement().getName())) {
			currentElement = currentElement.getParentElement();
		}

		if (currentElement.getParentElement() != null
				&& "li".equalsIgnoreCase(currentElement.getParentElement().getName())) {
			atts = StyleUtil.copyAttributes(currentElement.getParentElement().getAttributes());
		}
		return atts;
	}

	/**
	 * Retypes existing lists rather than creating them. There are three cases: a cell selection
	 * other than the whole table, a collapsed caret, and a range. Each target element's class is
	 * set or cleared and its items are given the new tag, style and start value.
	 */
	public static void applyListTypeToSelection(DocumentModifier modifier, EditLivePane editor, ListStyle type, Maybe<Integer> startValue, String className) {
		EditorCaret caret = editor.getLorvoriaCaret();
		final CaretSnapshot snapshot = editor.saveState();
		// For each selected cell, every outermost OL or UL inside it is retyped; a whole-table
		// selection falls through to the range case below.
		if (caret.isInSelection() && !caret.isWholeTableSelected()) {
			final List<Element> selection = caret.getSelectedElementsView();
			for (Element selElement : selection) {
                final ArrayList<Element> listElements = new ArrayList<Element>();
                collectListElements(listElements, selElement);
                
                for (final Element listElement : listElements)
                    applyListTypeToElement(modifier, editor, snapshot, listElement, type, startValue, className);
            }
			return;
		}

		// Collapsed caret: only the element that ElementUtils.findEnclosingSpecialAncestor returns
		// for the dot's element is retyped.
		if (caret.getMark() == caret.getDot()) {
			Element origParEl = caret.getDotElement();
			Element parEl = ElementUtils.findEnclosingSpecialAncestor(origParEl);
			applyListTypeToElement(modifier, editor, snapshot, parEl, type, startValue, className);
			return;
		}

		// Cell selections other than the whole table have already returned, so isInSelection is
		// true here only for a whole-table selection.
		final List<Element> affectedListElements = caret.isInSelection()
                ? caret.getSelectedElementsView() : caret.getSelectedElements();
		ArrayList<Element> elementsToCheck = new ArrayList<Element>();
        // Each element contributes its enclosing ancestor if it has one, else itself if it is an
        // OL or UL, else the lists inside it. Each goes through addElementIfOutermost, so a list
        // nested in one already kept is not retyped twice.
        for (final Element affectedListElement : affectedListElements)
        {
            final Element listElement = affectedListElement;
			final Element listAncestor = ElementUtils.findEnclosingSpecialAncestor(listElement);
            if (listAncestor != null && !elementsToCheck.contains(listAncestor))
                addElementIfOutermost(elementsToCheck, listAncestor);
            else if (isListElement(listElement) && !elementsToCheck.contains(listElement))
                addElementIfOutermost(elementsToCheck, listElement);
            else
                collectListElements(elementsToCheck, listElement);
        }
		applyListTypeToElements(modifier, editor, type, startValue, className, elementsToCheck);
	}

    /**
     * ElementIterator walks item's subtree depth-first, item itself included. Every OL or UL found
     * is offered to addElementIfOutermost unless already present.
     */
    private static void collectListElements(final ArrayList<Element> answer, final Element item)
    {
        Element element;
        for(final ElementIterator i = new ElementIterator(item); (element = i.next()) != null; )
        {
            if (isListElement(element))
            {
                if (!answer.contains(element))
                    addElementIfOutermost(answer, element);
            }
        }
    }

        /**
         * Each kept element is looked up again from the paragraph at its start offset before
         * retyping. A fresh snapshot is taken per element, so each pass restores the caret to its
         * state just before that pass.
         */
        private static void applyListTypeToElements(DocumentModifier modifier, EditLivePane editor, ListStyle type, Maybe<Integer> startValue, String className,
                                                    ArrayList<Element> elementsToCheck) {
            for (final Element elementToCheck : elementsToCheck)
            {
                final Element listElement = elementToCheck;
                final int startOffset = listElement.getStartOffset();
                final StyledDocument document = (StyledDocument)editor.getDocument();
                final Element firstListElement = ElementUtils.findEnclosingSpecialAncestor(
                        document.getParagraphElement(startOffset));
                applyListTypeToElement(modifier, editor, editor.saveState(), firstListElement, type, startValue, className);
            }
        }

    /**
     * Keeps the list free of nested pairs. If ElementUtils.overlapsElement(existing, candidate)
     * holds, the candidate is dropped; if it holds the other way round, that existing element is
     * swapped for the candidate. The scan stops at the first match either way. Example: with [ol
     * A] and a ul B that A overlaps, B is not added.
     */
    private static void addElementIfOutermost(List<Element> modifyingListElements, Element listAncestor)
    {
        if (modifyingListElements.isEmpty())
        {
            modifyingListElements.add(listAncestor);
            return;
        }
        for(final Iterator<Element> i = modifyingListElements.iterator(); i.hasNext();)
        {
            final Element existing = i.next();
            if (ElementUtils.overlapsElement(existing, listAncestor))
                return;
            else if (ElementUtils.overlapsElement(listAncestor, existing))
            {
                i.remove();
                modifyingListElements.add(listAncestor);
                return;
            }
        }
        // No kept element matched either way, so the candidate is appended.
        modifyingListElements.add(listAncestor);
    }

    /**
     * Updates the CLASS attribute on paragraph, then groups its list items. Consecutive items join
     * a group when they have equal attributes and depth. Each group at the first item's depth is
     * retyped over its span, so deeper groups keep their own type. The snapshot is restored even
     * when an exception is logged.
     */
    private static void applyListTypeToElement(DocumentModifier modifier, EditLivePane editor,
                                               CaretSnapshot snapshot, Element paragraph, ListStyle type, Maybe<Integer> startValue, String className) {
        try {
            // A null className gives an empty set, so CLASS is set to nothing; otherwise CLASS
            // becomes className.
            final AttributeSet attributes = className == null ?
                    new AttributeSetImpl() :
				AttributeCopier.of(HTML.Attribute.CLASS, className);
            modifier.setElementAttributes(paragraph, attributes, Collections.singletonList(HTML.Attribute.CLASS));
            final Set<Element> paragraphs = Collections.singleton(paragraph);
            final ListBuilder builder = new ListBuilder(paragraph, modifier);
            final SortedSet<ListItem> items = builder.itemsWithin(paragraphs);
            GroupIterator itemgri = new GroupIterator(items, new ItemPredicate()
            {
                @Override
                public boolean test(ListItem prev, ListItem next)
                {
                    return prev.hasSameAttributes(next) && prev.getDepth() == next.getDepth();
                }
            });
            // Stays -1 until the first group is read; after that it holds the first item's depth
            // and filters the groups.
            int fixLevel = -1;
            ListItem currItem;
            while ((currItem = itemgri.getCurrent()) != null)
            {
                // Advances the iterator, so getCurrent then returns the next group's first item,
                // and null once all groups are consumed.
                final ListItem nextItem = itemgri.nextGroup();
                if (fixLevel == -1)
                    fixLevel = currItem.getDepth();

                if (currItem.getDepth() == fixLevel)
                {
                    final int startIndx = currItem.getStartOffset();
                    // nextItem is the group's last item. The range runs from the current item's start to
                    // the following item's end.
                    final int endIndx = nextItem.getEndOffset();
                    // The nesting depth sent to the modifier is taken from the item's start
                    // element, not from the item's own depth.
                    final int fnestingDepth = ElementUtils.getNestingDepth(currItem.getStartElement());
                    Maybe<String> value = type.styles.map(new Mapper<ListStyleType, String>()
                    {
                        @Override
                        public String apply(ListStyleType listValue)
                        {
                            return listValue.cssName;
                        }
                    });
                    Maybe<String> start = startValue.map(ToStrings.toStringFunction());
                    // Example: a group spanning offsets 10 to 40, whose start element is at
                    // nesting depth 2, retyped to ol with start 3 gives setListType(10, 40, 2, OL,
                    // cssName, "3").
                    modifier.setListType(startIndx, endIndx, fnestingDepth, type.tag.htmlTag, value.get(), start.get());
                }
            }
		} catch (Exception e) {
			// Any exception is logged and swallowed; a class change already made by then stays in
			// place.
			log.error("Failed to set list type.", e);
		}
		editor.restoreState(snapshot);
	}

    /**
     * Acts on the li enclosing the caret and does nothing outside one. A present value replaces
     * the li's value attribute, for example 5 becomes value="5". An absent value removes the
     * attribute if it exists and otherwise changes nothing.
     */
    public static void setListItemValue(DocumentModifier modifier, JTextPane editor, EditorDocument doc, OptionalValue<Integer> value)
    {
        final int pos = editor.getCaretPosition();
        final Element textElement = doc.getCharacterElement(pos);

        final Element listItem = ElementUtils.findAncestorByTag(HTML.Tag.LI, textElement);
        if (listItem == null)
            return;

        // hasValue is computed once, before either branch edits the element.
        final AttributeSet listItemAtts = StyleUtil.copyAttributes(listItem.getAttributes());
        final boolean hasValue = listItemAtts.isDefined(HTML.Attribute.VALUE);
        value.ifPresentOrElse(new ThrowingConsumer<Integer, RuntimeException>()
        {
            @Override
            public void accept(Integer val)
            {
                String valueStr = val.toString();
                // VALUE is named for replacement only when the li already has one.
                final Set<?> fromAtts = hasValue
                        ? Collections.singleton(HTML.Attribute.VALUE) : Collections.emptySet();
                final AttributeSet toAtts = AttributeCopier.of(HTML.Attribute.VALUE, valueStr);
                modifier.setElementAttributes(listItem, toAtts, fromAtts);
            }
        }, new ThunkAction()
        {
            @Override
            public void run()
            {
                if (hasValue)
                {
                    final AttributeSet toAtts = new AttributeSetImpl();
                    modifier.setElementAttributes(listItem, toAtts, Collections.singleton(HTML.Attribute.VALUE));
                }
            }
        });
    }

    public static void indentListItems(EditLivePane editor)
    {
        changeListIndent(editor, true);
    }

    public static void outdentListItems(EditLivePane editor)
    {
        changeListIndent(editor, false);
    }

    /**
     * Runs once per selected cell, or once with null when no cells are selected. Each pass takes
     * the span of the range elements and the deepest nesting depth among them, then asks the
     * modifier to move those list items by plus or minus one level.
     */
    private static void changeListIndent(EditLivePane editor, final boolean increase)
    {
        final EditorCaret caret = (EditorCaret) editor.getCaret();
        final CaretSnapshot snapshot = editor.saveState();

        // Selected cells are changed one by one, each as its text selected alone: one range across
        // them moved the first cell's items into the next cell's list.
        for (final Element cell : caret.isInSelection() ? caret.getSelectedElementsCopy() : Collections.<Element>singleton(null))
        {
            if (cell != null)
            {
                // The selection stops before the cell's last character.
                editor.select(cell.getStartOffset(), cell.getEndOffset() - 1);
            }
            final Collection<Element> selEls = caret.getRangeElements();
            try
            {
                // These start values are neutral for min and max. Example: elements 5 to 12 at
                // depth 1 and 12 to 20 at depth 2 give start 5, end 20, depth 2. With no range
                // elements they are passed unchanged.
                int start = Integer.MAX_VALUE;
                int end = -1;
                int depth = Integer.MIN_VALUE;
                for(final Element el : selEls)
                {
                    start = Math.min(start, el.getStartOffset());
                    end = Math.max(end, el.getEndOffset());
                    depth = Math.max(depth, ElementUtils.getNestingDepth(el));
                }

                editor.getDocumentModifier().changeListItemIndent(start, end, depth, indentDelta(increase), null);

            }
            catch (BadLocationException e)
            {
                log.error("Failed to indent list items.", e);
            }
        }
        // Restored once after all cells, putting back the cell selection the loop replaced.
        editor.restoreState(snapshot);
    }

    /**
     * Maps true to 1 and false to -1.
     */
    private static int indentDelta(final boolean increase)
    {
        int indentModifier = 1;
        if (!increase)
            indentModifier = -1;
        return indentModifier;
    }

    /**
     * Same shift as changeListIndent, applied to one element's span and its own nesting depth.
     */
    public static void changeElementIndent(final DocumentModifier modifier, Element element, final boolean increase)
    {
        try
        {
            modifier.changeListItemIndent(element.getStartOffset(),
                    element.getEndOffset(), ElementUtils.getNestingDepth(element), indentDelta(increase), null);
        }
        catch (BadLocationException e)
        {
            log.error("Failed to indent list element.", e);
        }
    }

    /**
     * Only OL and UL count; LI and any other tag, or null, give false.
     */
    public static boolean isListElement(final Element element) {
        if (element == null) return false;
        Object elementTag = element.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (elementTag == HTML.Tag.OL || elementTag == HTML.Tag.UL) return true;
        return false;
    }

    /* Removes any selected range from the list, then inserts a list break at the caret */
    public static void normalizeListCaret(EditLivePane editor) throws IOException, BadLocationException
    {
        // Copied so restoreInputAttributes can clear the live set and refill it at the end.
        final AttributeSet currentAttributes = editor.getInputAttributes().copyAttributes();
        // Found before anything changes; it may be null when no list is near the caret.
        final ListBuilder listModifier = findListModifier(editor);
        int position = editor.getSelectionStart();
        final int selEnd = editor.getSelectionEnd();
        final Element selElement = editor.getLorvoriaDocument().getParagraphElement(position);
        final Element parent = selElement.getParentElement();

        // A paragraph one character long holds only its final character, so it counts as empty.
        final boolean elementEmpty = selElement.getEndOffset() - selElement.getStartOffset() == 1;

        final boolean implied;
        // An empty paragraph that does not span its whole parent, and sits at a block boundary
        // inside it, is turned into an implied paragraph. The final caret is then moved back one,
        // for example from 20 to 19.
        if (elementEmpty
                && !(parent.getStartOffset() == selElement.getStartOffset()
                        && parent.getEndOffset() == selElement.getEndOffset())
                && ElementUtils.isAtBlockBoundaryBefore(parent, ElementUtils.getIndexInParent(selElement)))
        {
            ElementUtils.convertToImplied(editor.getLorvoriaDocument(), selElement);
            implied = true;
        }
        else
            implied = false;

        if (position != selEnd)
        {
            // removeRange returns where the caret belongs after the removal.
            position = listModifier.removeRange(position, selEnd);
        }

        if (listModifier.size() > 0)
        {
            editor.setCaretPosition(position);
            // Looked up again at the new caret position, since the removal may have changed the
            // structure around it.
            final ListBuilder restoredListModifier = findListModifier(editor);
            if (restoredListModifier != null)
            {
                position = restoredListModifier.insertBreak(position);
            }
        }
        if (implied)
            position--;

        editor.setCaretPosition(position);
        restoreInputAttributes(editor, currentAttributes);
    }

    /**
     * Returns false to leave ordinary handling for a selection inside paragraph content. That is
     * when both ends are content, the dot is past its element's start, and the mark is no later
     * than its element's end. Otherwise the range is removed through a ListBuilder and true is
     * returned.
     */
    public static boolean handleBackspaceInList(final EditLivePane editor) throws BadLocationException
    {
        final EditorCaret caret = (EditorCaret) editor.getCaret();
        final Element dotEl = caret.getDotElement();
        final Element markEl = caret.getMarkElement();

        // in-paragraph selection
        if (ElementUtils.getTag(dotEl) == HTML.Tag.CONTENT
            && ElementUtils.getTag(markEl) == HTML.Tag.CONTENT
            && caret.getDot() > dotEl.getStartOffset()
            && caret.getMark() <= markEl.getEndOffset())
        {
            return false;
        }

        final ListBuilder listModifier = createListModifier(caret.getRangeElements(), editor.getDocumentModifier());
        final int start = editor.getSelectionStart();
        final int end = editor.getSelectionEnd();
        final CaretSnapshot snapshot = editor.saveState();
        // Returns the caret position after the removal, used for both the caret and the
        // normalization.
        final int backspacePos = listModifier.removeRange(start, end);
        editor.setCaretPosition(backspacePos);
        // Normalization runs only when the builder reports a size of 1.
        if (listModifier.size() == 1)
            ParagraphCleaner.normalizeParagraphs(editor.getLorvoriaDocument(), backspacePos);

        // Puts back the input attributes saved in the snapshot, so formatting from before the
        // backspace continues.
        StyleUtil.replaceInputAttributes(editor, snapshot.attributes);

        return true;
    }

    /**
     * Returns false for a selection inside content, where the dot is at or past its element's
     * start and the mark is before that element's last character. Otherwise the range's elements
     * are removed through the list builder, and true is returned once a list was found.
     */
    public static boolean handleDeleteInList(final EditLivePane editor) throws BadLocationException
    {
        final EditorCaret caret = (EditorCaret) editor.getCaret();
        final Element dotEl = caret.getDotElement();
        final Element markEl = caret.getMarkElement();

        if (ElementUtils.getTag(dotEl) == HTML.Tag.CONTENT
            && ElementUtils.getTag(markEl) == HTML.Tag.CONTENT
            && caret.getDot() >= dotEl.getStartOffset()
            && caret.getMark() < markEl.getEndOffset() - 1)
        {
            return false;
        }

        final ListBuilder listModifier = findListModifier(editor);
        // No list at, after or before the caret, so the caller handles the key.
        if (listModifier == null)
            return false;

        final List<Element> selectedRangeElements = caret.getRangeElements();
        final int selStart = editor.getSelectionStart();
        final int selEnd = editor.getSelectionEnd();
        // A last range element that starts exactly at the selection end is only touched at its
        // start, so it is left out of the removal.
        final Element lastEl = selectedRangeElements.get(selectedRangeElements.size() - 1);
        if (lastEl.getStartOffset() == selEnd)
            selectedRangeElements.remove(selectedRangeElements.size() - 1);

        final int restoredPos = listModifier.removeElements(selectedRangeElements, selStart, selEnd);
        // Clamped to the document length, since the returned position may lie past the shortened
        // text.
        editor.setCaretPosition(Math.min(restoredPos, editor.getDocument().getLength()));
        // Here normalization needs a builder size of 2, unlike the size of 1 in the backspace
        // path.
        if (listModifier.size() == 2)
            ParagraphCleaner.normalizeParagraphs(editor.getLorvoriaDocument(), restoredPos);

        return true;
    }

    /**
     * Tries the caret offset, then one after, then one before, and builds on the first that lies
     * in a list. For the neighbours it uses the character element at that offset. Returns null
     * when none of the three is in a list.
     */
    private static ListBuilder findListModifier(EditLivePane editor) {
        final EditorCaret caret = (EditorCaret) editor.getCaret();
        final HTMLDocument doc = (HTMLDocument)editor.getDocument();
        if (listTypeAtOffset(doc, editor.getCaretPosition()).isPresent())
            return createModifierForList(caret.getDotElement(), editor.getDocumentModifier());
        else if (listTypeAtOffset(doc, editor.getCaretPosition() + 1).isPresent())
            return createModifierForList(doc.getCharacterElement(editor.getCaretPosition() + 1), editor.getDocumentModifier());
        else if (listTypeAtOffset(doc, editor.getCaretPosition() - 1).isPresent())
            return createModifierForList(doc.getCharacterElement(editor.getCaretPosition() - 1), editor.getDocumentModifier());
        else
            return null;
    }

    private static ListBuilder createModifierForList(final Element currElement, final DocumentModifier modifier) {
        // the outermost list element enclosing currElement
        Element listElement = null;
        // The walk runs to the root and overwrites on each OL or UL, so for a ul inside an ol the
        // ol wins.
        for (Element curr = currElement; curr != null; curr = curr.getParentElement()) {
            if (isListElement(curr))
                listElement = curr;
        }
        if (listElement == null)
        {
            log.error("Failed to find list element from selection.");
            return null;
        }
        return new ListBuilder(listElement, modifier);
    }
}
