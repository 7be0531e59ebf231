package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListStyleType;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;
import com.lorvoria.editlive.model.html.SectionTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ListBuilder {
    private static final Log log = LogFactory.getLog(ListBuilder.class);

    private final List<ListItem> items = new ArrayList<>();
    private List<Element> elements = new ArrayList<>();
    private final DocumentModifier modifier;
    private boolean dirty;

    public ListBuilder(Element element, DocumentModifier modifier) {
        this.modifier = modifier;
        //Find the list siblings this element is in, as well as the additional lists referenced by this element..
        includePrecedingSiblings(element);
        if (ListActions.isListElement(element)) {
            addListContents(element);
        } else {
            elements.add(element);
            buildItems(null, element, 0);
        }

        includeFollowingSiblings(element);
    }

    /**
     * For each selected element, walks up the parent chain to find the outermost paragraph-like
     * block that can be rebuilt as a list, stopping at a second paragraph, a form, a table or cell
     * that is not the start, or a second block.
     */
    public ListBuilder(Collection<Element> ancestors, DocumentModifier modifier) {
        this.modifier = modifier;
        // A section selected whole (select-all selects the body's divs) stands for its text, as a
        // selection inside it does: the walk up from the section itself passed it and took the body.
        final List<Element> selection = new ArrayList<>();
        for (Element selected : ancestors) {
            if (SectionTag.isSection(selected)) {
                selection.addAll(EditorCaret.collectElements(selected.getDocument(), selected.getStartOffset(),
                        selected.getEndOffset(), Position.Bias.Forward, Position.Bias.Backward, Integer.MAX_VALUE));
            } else {
                selection.add(selected);
            }
        }
        Iterator<Element> i = selection.iterator();
        while(i.hasNext()) {
            Element selected = i.next();
            Element paraElement = selected;//remember the last p tag which the search for min started from.
            Element min = selected;
            boolean paraLike = false;
            while(min != null) {
                AttributeSet attributes = min.getAttributes();
                HTML.Tag tag = (HTML.Tag) attributes.getAttribute(StyleConstants.NameAttribute);
                if (ListActions.isListElement(min)) {
                    paraLike = true;
                    //Continue for minimisation.
                    paraElement = min;
                    min = min.getParentElement();
                } else if (tag == HTML.Tag.LI || SectionTag.isSection(tag)) {
                    min = min.getParentElement(); //Continue for minimisation.
                } else if (tag == HTML.Tag.P) {
                    //Continue for minimisation. (Last paragraph will be minimized.)
                    if (!paraLike) {
                        paraLike = true;
                        paraElement = min;
                        min = min.getParentElement();
                    } else {
                        break;
                    }
                } else if (ElementUtils.isCellTag(tag) || tag == HTML.Tag.TABLE) {
                    // A table or cell ends the walk unless it is the selected element itself.
                    if (min != selected) {
                        break;
                    }
                    paraLike = true;
                    min = min.getParentElement();
                } else if (tag == HTML.Tag.IMPLIED) {
                    paraLike = true; 
                    paraElement = min;
                    min = min.getParentElement(); //Continue for minimization.
                } else if (tag == HTML.Tag.FORM) { //stop minimisation.
                    // A form met before any paragraph-like element leaves nothing to collect for
                    // this ancestor.
                    if (!paraLike) {
                        paraElement = null;
                    }
                    break;
                } else if (tag != null && tag.isBlock()) { //stop minimisation. can minimise from this process.
                    if (!paraLike) {
                        paraElement = min;
                        paraLike = true;
                        min = min.getParentElement();
                        continue;
                    }
                    break; 
                } else { //continue minimisation.
                    min = min.getParentElement();
                }
            }

            // An element already collected by an earlier ancestor is skipped so it is not rebuilt
            // twice.
            if (paraElement != null && !elements.contains(paraElement)) {
                //Each top element is collected once; preceding siblings are only added for the first one.
                if (elements.isEmpty()) {
                    includePrecedingSiblings(paraElement);
                }
                if (ListActions.isListElement(paraElement))
                    addListContents(paraElement);
                else {
                    elements.add(paraElement);
                    buildItems(null, paraElement, 0);
                }
                // Following siblings are taken from the last ancestor only, and also when its
                // element was collected before, but not when no element was found.
                if (!i.hasNext()) {
                    includeFollowingSiblings(paraElement);
                }
            } else if (!i.hasNext() && paraElement != null) {
                //If we are done, make sure we still capture following siblings even if
                //we didnt find a valid ancestor
                includeFollowingSiblings(paraElement);
            }
        }
    }

    /**
     * Walks back over the list siblings just before the element and also takes the first non-list
     * sibling before them, unless that is a form, section or table, in which case nothing before
     * is added.
     */
    private void includePrecedingSiblings(Element element) {
        Element parent = element.getParentElement();
        int elementIndex;
        if ((elementIndex = ElementUtils.getIndexInParent(element)) != -1) {
            int i = elementIndex;
            // A list element includes itself in the backward walk, so its own contents are added
            // by the loop below.
            if (!ListActions.isListElement(element)) i--;
            for (; i >= 0 && ListActions.isListElement(parent.getElement(i)); i--);
            if (i >= 0) {
                if (parent.getElement(i) != null &&
                    (ElementUtils.getTag(parent.getElement(i)) == HTML.Tag.FORM ||
                        SectionTag.isSection(parent.getElement(i))     ||
                        ElementUtils.getTag(parent.getElement(i)) == HTML.Tag.TABLE))
                    return;
                elements.add(parent.getElement(i));
                buildItems(null, parent.getElement(i), 0);
            }
            
            i++;
            for (int k = i; k < elementIndex; k++) {
                addListContents(parent.getElement(k));
            }
        }
    }

    /**
     * Takes following siblings up to a form or section: all lists, but at most two non-list
     * blocks.
     */
    private void includeFollowingSiblings(Element element) {
        Element parent = element.getParentElement();
        int elementIndex;
        if ((elementIndex = ElementUtils.getIndexInParent(element)) != -1) {
            boolean addedNext = false; 
            Element sibling;
            int j = elementIndex+1;
            for (; j < parent.getElementCount() && 
            ElementUtils.getTag(sibling = parent.getElement(j)) != HTML.Tag.FORM && 
            !SectionTag.isSection(sibling); j++) {
                if (ListActions.isListElement(sibling)) {
                    addListContents(sibling);
                } else { 
                    elements.add(sibling);
                    buildItems(null, sibling, 0);
                    //Stop after the second non-list sibling.
                    if (addedNext) break;
                    addedNext = true;
                }
            }
        }
    }

    /**
     * Each direct child of the list becomes items at level 1, inheriting a copy of the list's
     * attributes.
     */
    private void addListContents(Element element) {
        elements.add(element);
        for (int i = 0; i < element.getElementCount(); i++) {
            Element child = element.getElement(i);
            buildItems(StyleUtil.copyAttributes(element.getAttributes()), child, 1);
        }
    }

    /**
     * Splits an element's children into items; content runs between nested lists become items at
     * this level, and nested OL or UL children recurse one level deeper with that list's
     * attributes.
     */
    private void buildItems(MutableAttributeSet itemAttributes, Element element, int level) {
        HTML.Tag elementType = ElementUtils.getTag(element);
        boolean returnForSingleItem = false;
        // Inside an implied paragraph, each BR closes a sealed continuation item so each line
        // becomes its own item.
        if (elementType == HTML.Tag.IMPLIED && 
        element.getParentElement() != null && ElementUtils.getTag(element) != HTML.Tag.LI) {
            returnForSingleItem = true;
        }
        boolean pushLevelOnNewLine = false;
        Element firstElement = null;
        boolean contentStarted = false; //Track unsealed tags.
        for (int i = 0; i < element.getElementCount(); i++) {
            Element child = element.getElement(i);
            if (firstElement == null) firstElement = child; //Remember the first element we find.
            Object type = child.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (type == HTML.Tag.OL || type == HTML.Tag.UL) {
                if (contentStarted) { //Closes content without actual tag.
                    Element lastElement = firstElement;
                    if (i > 0) lastElement = element.getElement(i-1);
                    ListItem it = new ListItem(firstElement, lastElement, itemAttributes, element.getAttributes());
                    contentStarted = false;
                    it.setDepth(level);
                    // Only the first content run before a nested list is a fresh item; later runs
                    // are continuations.
                    if (pushLevelOnNewLine) {
                        it.setFlagged(true);
                    } else {
                        pushLevelOnNewLine = true;
                    }
                    addItem(it);
                }
                firstElement = null;
                for (int j = 0; j < child.getElementCount(); j++) {
                    Element childTagContents = child.getElement(j);
                    buildItems(StyleUtil.copyAttributes(child.getAttributes()), 
                        childTagContents, level + 1);
                }
            } else {
                if (returnForSingleItem && type == HTML.Tag.BR) {
                    //Close this tag as a new level.
                    Element lastElement = firstElement;
                    if (i > 0) lastElement = element.getElement(i-1);
                    ListItem it = new ListItem(firstElement, lastElement, itemAttributes, element.getAttributes());
                    it.setDepth(level);
                    it.setFlagged(true); it.close();
                    pushLevelOnNewLine = true;
                    addItem(it);
                    firstElement = null;
                }
                contentStarted = true;
            }
        }

        if (contentStarted) { //Closes content without actual tag.
            if (firstElement == null) firstElement = element;
            Element lastElement = firstElement;
            if (element.getElementCount() > 0) 
                lastElement = element.getElement(element.getElementCount()-1);
            ListItem it = new ListItem(firstElement, lastElement, itemAttributes, element.getAttributes());
            it.setDepth(level);
            it.setFlagged(pushLevelOnNewLine);
            addItem(it);
        }
    }
    
    public final int size() {
        return items.size();
    }
    
    private ListItem itemAt(int i) {
        return items.get(i);
    }
    
    /**
     * Collects items lying wholly inside an element, and items that wholly contain the element
     * when no OL, UL or LI sits between the element and the item bounds; the TreeSet keeps them
     * ordered and without duplicates.
     */
    public final SortedSet<ListItem> itemsWithin(Collection<Element> theElements) {
        SortedSet<ListItem> itemSet = new TreeSet<ListItem>();
        for (Element element : theElements) {
            int max = size();
            int min = 0;
            for (int i = max-1; i >= min; i--) {
                ListItem it = itemAt(i);
                //suck up any list items that are contained by this element...
                if (element.getStartOffset() <= it.getStartOffset() &&
                    element.getEndOffset() >= it.getEndOffset()) {
                    itemSet.add(it);
                } else if (it.getStartOffset() <= element.getStartOffset() &&
                           it.getEndOffset() >= element.getEndOffset()) {
                    //An element inside a list item is only taken if no list or list item lies between
                    //it and the bounds of that item.
                    int start = it.getStartOffset();
                    int end = it.getEndOffset();
                    Element el = element;
                    boolean reject = false;
                    while (!(element.getStartOffset() <= start && element.getEndOffset() >= end)) {
                        Object type = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
                        if (type == HTML.Tag.OL || type == HTML.Tag.UL || type == HTML.Tag.LI) {
                            reject = true;
                            break;
                        }
                        element = element.getParentElement();
                    }
                    // The walk above reassigns the loop variable, so it is restored before the
                    // next item is tested.
                    element = el;
                    if (!reject) {
                        itemSet.add(it);
                    }
                }
            }
        }
        return itemSet;
    }
    
    public final void applyOrderedList(Collection<Element> theElements, Maybe<ListStyleType> listStyle, boolean checkIndent) throws BadLocationException {
        applyListType(theElements, HTML.Tag.OL, listStyle, checkIndent);
    }
    
    public final void applyUnorderedList(Collection<Element> theElements, Maybe<ListStyleType> listStyle, boolean checkIndent) throws BadLocationException {
        applyListType(theElements, HTML.Tag.UL, listStyle, checkIndent);
    }
    
    private void applyListType(Collection<Element> els, HTML.Tag listType, Maybe<ListStyleType> listStyle, boolean checkIndent) throws BadLocationException {
        //get all the list items which are in the collection.
        SortedSet<ListItem> itemsWithin = itemsWithin(els);
        //work out if the items are all the same tag type.
        boolean isSameTagTypes = true;
        boolean first = true;
        HTML.Tag currentType = null;
        for (ListItem listItem : itemsWithin) {
            if (first) {
                first = false;
                currentType = listItem.getListTag();
            } else {
                if (currentType != listItem.getListTag()) {
                    isSameTagTypes = false;
                }
            }
        }
        
        // els must not be empty; a cell is measured by its first child so the depth is that of the
        // content.
        Element firstElement = els.iterator().next();
        if (ElementUtils.isCellElement(firstElement))
            firstElement = firstElement.getElement(0);

        int indentLevel = ElementUtils.getNestingDepth(firstElement);
        //If the list items are all the same type, then this means we apply the tag at the item level. Otherwise we apply
        //the tag to the group level, replacing the list type.
        if (isSameTagTypes && checkIndent) {
            //The item set must not be empty here.
            final ListItem firstItem = itemsWithin.first();
            final ListItem last = itemsWithin.last();
            final int startOffset = firstItem.getStartOffset();
            final int end = last.getEndOffset();
            // Items with no list tag are first made list items at indent 1.
            if (currentType == null && listType != null) {
                //ensure that it is a list.
                changeItemIndent(startOffset, end, indentLevel, 1, listType);
            } else {
                if (currentType == listType) {
                    applyIndent(listType, itemsWithin, indentLevel);
                } else {
                    setListType(itemsWithin, listType, listStyle);
                }
            }
        } else {
            SameIndentPredicate c = new SameIndentPredicate();
            GroupIterator iterator = new GroupIterator(itemsWithin, c);
            ListItem start;
            while ((start = iterator.getCurrent()) != null) {
                //iterate groups. corresponding to changing indent entries.
                final ListItem end = iterator.nextGroup();
                final int indent = start.getDocumentIndex();
                final int startGroupOffset = start.getStartOffset();
                final int endGroupOffset = end.getEndOffset();
                int level = start.getDepth();
                // Groups at level zero are turned into list items before the type is set.
                if (level <= 0) {
                    changeItemIndent(startGroupOffset, endGroupOffset, indent, 1, listType);
                }
                
                ListItem nextGroupStart = iterator.getCurrent();
                if (nextGroupStart == null) {
                    //rest of list set to this type.
                    setListType(itemsWithin.tailSet(start), listType, listStyle);
                } else {
                    setListType(itemsWithin.subSet(start, nextGroupStart), listType, listStyle);
                }
            }
        }
    }
    
    private void applyIndent(HTML.Tag listType, SortedSet<ListItem> itemsWithin, int indentLevel) throws BadLocationException {
        GroupIterator iterator = new GroupIterator(itemsWithin, GroupIterator.SAME_GROUP);
        ListItem start;
        while ((start = iterator.getCurrent()) != null) {
            final ListItem end = iterator.nextGroup();
            int startPosA = start.getStartOffset();
            int endPos = end.getEndOffset();
            // Indent change is minus the start item's level, which takes each group out of its
            // list.
            changeItemIndent(startPosA, endPos, indentLevel, (-1) * start.getDepth(), listType);
        }
    }
        
    private void setListType(SortedSet<ListItem> itemsWithin, HTML.Tag listType, Maybe<ListStyleType> listStyle) throws BadLocationException {
        //iterate groups. corresponding to changing list type entries.
        GroupIterator iterator = new GroupIterator(itemsWithin, GroupIterator.SAME_GROUP);
        ListItem start;
        while ((start = iterator.getCurrent()) != null) {
            final ListItem end = iterator.nextGroup();
            final int indent = start.getDocumentIndex();
            String listStyleTypeValue = listStyle.map(new ListStyleCssNameMapper()).get();
            modifier.setListType(
                start.getStartOffset(), 
                end.getEndOffset(), 
                indent, 
                listType,
                listStyleTypeValue,
                null);
        }
    }
    
    private void changeItemIndent(int start, int end, int oldLevel, int newLevel, HTML.Tag listType) throws BadLocationException {
        modifier.changeListItemIndent(start, end, oldLevel, newLevel, listType);
    }
    
    private void addItem(ListItem it) {
        items.add(it);
    }
    
    /**
     * Splits the last item spanning the split point into two; the new item starts at the split
     * point, keeps the level and drops the VALUE attribute so numbering is not copied.
     */
    private ListItem insertBreakAt(int splitPoint) {
        for (int i = size() -1;  i >= 0; i--) {
            ListItem it = itemAt(i);
            if (it.getStartOffset() <= splitPoint && it.getEndOffset() >= splitPoint) {
                //split the item at this point. 
                //Need to think about where p's belong.
                //In a list the p's are contained in the first element of the list.
                //
                //ex 2 items:
                //<p><li>dog one</li><li>dog two</li></p>
                //
                //so the para belongs in the first element of that list.
                //In this case:
                //
                //ex3 items:
                //<li>1. dog one</li><p><li>3. dog three</li></p><li>2. dog two</li>
                //
                //the "2. dog two" item does inherit a p even though the item preceding it does not.        
                Element startElement = it.getStartElement();
                Element endElement = it.getEndElement();       //attribute inheritance!
                MutableAttributeSet attributes = AttributeCopier.copy(it.buildAttributes());
                attributes.removeAttribute(HTML.Attribute.VALUE);
                ListItem newItem = new ListItem(startElement, endElement, it.getAttributeSet(), attributes);
                //it is applied on a new line
                newItem.setStartOffset(splitPoint);
                newItem.setEndOffset(it.getEndOffset());
                //we have attribute inheritance as well, similar to the paragraph*.
                newItem.setDepth(it.getDepth());
                // Splitting right before a deeper item leaves a non-breaking space so the new item
                // is not empty.
                if (i+1 < size() && itemAt(i+1) != null && (itemAt(i+1).getDepth() > it.getDepth()) &&
                (splitPoint == it.getEndOffset()-1)) {
                    newItem.setText("&nbsp;");
                }
                it.setEndOffset(splitPoint);
                // A first half with zero length is emptied.
                if (it.getStartOffset() == it.getEndOffset()) it.setText("");
                //Special case breaking before a sub list.
                items.add(i+1, newItem);
                
                return newItem;
            }
        }
        return null;
    }
    
    /**
     * Returns the caret position: outside any item a paragraph is inserted; an empty item is
     * outdented; otherwise the item is split, the html rewritten and the new break marked for
     * change tracking.
     */
    public final int insertBreak(int where) throws BadLocationException, IOException {
        ListItem item = itemContaining(where);
        if (item == null) {
            modifier.insertHtml(where, "<p></p>");
            dirty = true;
            return where;
        }
        if (item.isBlank()) {
            SortedSet<ListItem> set = new TreeSet<>();
            set.add(item);
            applyIndent(item.getListTag(), set, 0);
            dirty = true;
            return item.getStartOffset();
        } else {
            insertBreakAt(where);
            commitHtml();
            TrackChangesManager tcm = (TrackChangesManager) modifier.getOperationManager();
            tcm.insertBlankRange(document(), where, where+1);
            dirty = true;
            return where + 1;
        }
    }
    
    /**
     * Removes the range from start to end, or a single character before start when the range is empty.
     * @return The new caret position.
     */
    public final int removeRange(int start, int end) throws BadLocationException {
        int pos = start;        
        boolean decEnd = false;
        if (start == end) {
            //just cropping
            ListItem itCrop = itemContaining(start);
            // With an empty range at an item's start, nested items are outdented one level instead
            // of deleted, unless a one-character item is followed by a deeper item.
            if (itCrop != null && itCrop.getStartOffset() == start) {
                boolean paraTop = itCrop.getEndOffset() - 1 == itCrop.getStartOffset() &&
                                  itCrop.getStartOffset() != ElementUtils.getBodyElement(document()).getStartOffset();
                if (paraTop) {
                    ListItem next = itemContaining(itCrop.getEndOffset());
                    if (next == null || next == itCrop || next.getDepth() <= itCrop.getDepth()) {
                        paraTop = false;
                    }
                }
                if (!paraTop) {
                    //do top item
                    if (itCrop.getDepth() > 0) {
                        int depth = ElementUtils.getNestingDepth(itCrop.getStartElement());
                        changeItemIndent(itCrop.getStartOffset(), itCrop.getEndOffset(), depth, -1, itCrop.getListTag());
                        dirty = true;
                        return start;
                    }
                    pos--;
                    modifier.remove(pos, end);
                    dirty = true;
                    return pos;
                }
            }        
            pos--;
        }
        
        ListItem startItem = itemContaining(pos);
        if (startItem != null && startItem.getStartOffset() < pos) {
            decEnd = true;
        }
        ListItem endItem = itemContaining(end);
        if (endItem != null && endItem.getStartOffset() < end && endItem.getEndOffset() > end) {
            decEnd = true;
        }
        modifier.remove(pos, end);
        // The caret stays at pos when the deletion starts or ends inside an item, otherwise it
        // moves one back.
        if (decEnd) {
            return pos;
        } else {
            return pos -1;
        }
    }
    
    public final int removeElements(Collection<Element> toBeDeleted, int start, int end) throws BadLocationException {
        // With an empty range between items of different list types, following same-level items of
        // the second type take the first type instead of deleting text.
        if (start == end) {
            ListItem previousItem = itemContaining(start);
            ListItem nextItem = itemContaining(start+1);
            if (previousItem != null && nextItem != null && previousItem != nextItem
                    && previousItem.getListTag() != null && nextItem.getListTag() != null
                    && previousItem.getListTag() != nextItem.getListTag()) {
                //The following items of the other list type at the same level take on the type of the
                //preceding list.
                HTML.Tag tag = nextItem.getListTag();
                int level = nextItem.getDepth();
                SortedSet<ListItem> toReformat = new TreeSet<ListItem>();
                int j = items.indexOf(nextItem);
                for (; j < size(); j++) {
                    ListItem it = itemAt(j);
                    if (it.getDepth() >= level) {
                        if (it.getDepth() == level) {
                            if (it.getListTag() != tag) break;
                            toReformat.add(it);        
                        }
                    } else break;
                }                        
                setListType(toReformat, previousItem.getListTag(), Maybe.<ListStyleType>empty());
                dirty = true;
                return start;
            }
            // Otherwise one character after start is deleted.
            ++end;
        } else {
            //Remove every element that is not a content element, remembering the offset of the
            //selection start within the first element.
            int startAdjust = -1;
            for (Iterator<Element> itr = toBeDeleted.iterator(); itr.hasNext();) {
                Element el = itr.next();
                // Offset of the selection start within the first element, reapplied after offsets
                // shift.
                if (startAdjust == -1) startAdjust = start - el.getStartOffset();
                if (el.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.CONTENT) {
                    modifier.remove(el);
                    dirty = true;
                    itr.remove();
                }
            }
            if (toBeDeleted.isEmpty()) return start; //All elements have already been removed.
            //retarget the deletion at the remaining elements once the document has changed.
            if (dirty) {
                Iterator<Element> itr = toBeDeleted.iterator();
                Element el = itr.next();
                start = el.getStartOffset() + startAdjust;
                end = el.getEndOffset();
                //expand the range to encompass all of the elements to delete.
                while (itr.hasNext()) {
                    el = itr.next();
                    start = Math.min(start, el.getStartOffset());
                    end = Math.max(end, el.getEndOffset());
                }
            }
        }
        //do the deletion
        modifier.remove(start, end);
        dirty = true;
        return start;
    }
    
    /**
     * Searches from the end so the last, innermost matching item wins; both bounds are inclusive.
     */
    private ListItem itemContaining(final int pos) {
        int ac = size() -1;
        for (; ac >= 0; ac--) {
            ListItem item = itemAt(ac);
            if (item.getStartOffset() <= pos && item.getEndOffset() >= pos) {
                return item;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        if (size() == 0) return "";
        
        StringBuffer sb = new StringBuffer();
         
        int i = 0;
        int prevLevel = 0;
        MutableAttributeSet prevItemAttributes = null;
        Stack<AttributeSet> tagAttributes = new Stack<AttributeSet>();
        
        while (i < size()) {
            ListItem item = itemAt(i);
            
            //Determine whether this item is to be structured in continuation, or in distinct chunks.
            boolean p = false;
            
            // An item opens paragraph-style structure when it crosses between top level and a list
            // level, or when it is sealed and some item in the builder is nested or is not a
            // break.
            if ((prevLevel == 0 && item.getDepth() > 0) || (prevLevel > 0 && item.getDepth() == 0))
                p = true;
            else if (item.isClosed()) {
                for (int k = 0; k < size(); k++) {
                    if (itemAt(k).getDepth() > 0 || !itemAt(k).isSpecial()) {
                        p = true;
                        break;
                    }
                }
            }
            
            //If this is not a proper list entry then it needs not be structured in continuation.
            if (item.getTag() == null) p = false;

            int nextLevel = 0;
            boolean isNextBreak = false;
            
            // This test is always true inside the loop, so nextLevel and isNextBreak describe the
            // current item, not the one after it.
            if (i < size()) {
                nextLevel = itemAt(i).getDepth();
                isNextBreak = itemAt(i).isSpecial();
            }
            
            // Rising level opens one list per level step; falling level closes back down; same
            // level may close or reopen an item.
            if (nextLevel > prevLevel) {
                openListLevels(sb, i, prevLevel, tagAttributes);
            } else if (nextLevel < prevLevel) { //close these items down with an LI entry and a ul, ol entry.
                //Put in the closing tags for those items, plus the list element of either 
                //UL or OL
                closeListLevels(sb, i, prevLevel, tagAttributes);
            } else {
                //If the item is different to the current top item, we need to open a new list element.
                boolean different = !itemAt(i).hasAttributes(prevItemAttributes);
                if (!tagAttributes.isEmpty() && prevItemAttributes != null && different) {                
                    //Close and Open an LI element.
                    reopenItem(sb, tagAttributes, itemAt(i));
                } else if (!isNextBreak) {
                    //Level stayed the same, and we arent about to leave this item.
                    if (!tagAttributes.isEmpty() && topTag(tagAttributes) == HTML.Tag.LI)
                        closeTag(sb, tagAttributes);
                }
            }
              
            prevLevel = item.getDepth();
            prevItemAttributes = item.getAttributeSet();
            
            if (item.isSpecial()) {
                if (!tagAttributes.isEmpty() &&
                   (topTag(tagAttributes) == HTML.Tag.OL || topTag(tagAttributes) == HTML.Tag.UL)) {
                    p = true;
                }
            }
            
            // Items whose tag is neither LI nor P are treated as undecorated; standalone LI or P
            // items at level zero emit no opening tag of their own.
            boolean undecoratedLI = !(item.getTag() == HTML.Tag.LI || item.getTag() == HTML.Tag.P);
            boolean structureOnly = (!undecoratedLI && 
                item.isBlockElement() &&
                item.getDepth() == 0);
            boolean listMarker = (item.isSpecial() && !p);
            
            if (!structureOnly && !listMarker) {
                //Open tag for item
                AttributeSet attributes = item.buildAttributes();
                // Items without an opening tag get a bare attribute set carrying only the tag
                // name, so the written tag has no attributes.
                if (!item.needsWrapper()) {
                    MutableAttributeSet markerItem = new AttributeSetImpl();
                    markerItem.addAttribute(StyleConstants.NameAttribute, item.getTag());
                    attributes = markerItem;
                }
                openTag(attributes, sb, tagAttributes);
            }
            
            //Contents
            try {
                String content = item.toHtml();
                // An empty nested item followed by a deeper item gets a non-breaking space so the
                // parent item is not written empty.
                if (content.isEmpty() && item.getDepth() > 0 && (i + 1) < size()) {
                    if (itemAt(i + 1).getDepth() > item.getDepth()) {
                        content = "&#160;";
                    }
                }
                sb.append(content);
            } catch (Exception e) {
                log.error("Failed to retrieve item content.", e);
            }
            
            i++;
            // After the content, the item's tag is closed when the next item is shallower, when a
            // level-zero item is followed by a non-break (unless standalone), when the next item
            // is a non-break at the same level, or when a sealed paragraph-style item is followed
            // by a non-break or a nested item; a sealed item followed by a break gets a line break
            // instead.
            if (!item.isHrElement()) {
                if (i < size()) {                
                    ListItem nextItem = itemAt(i);
                    if (nextItem.getDepth() < item.getDepth() ||
                        (item.getDepth() == 0 && !(nextItem.isSpecial() || item.isBlockElement())) ||
                        (nextItem.getDepth() == item.getDepth() && !nextItem.isSpecial()) ||
                        (p == true && item.isClosed() &&
                            (!nextItem.isSpecial() || nextItem.getDepth() > 0))) {
                        closeTag(sb, tagAttributes);
                    } else if (nextItem.isSpecial() && item.isClosed()) {
                        sb.append("<br>");
                    }
                } else {
                    //though valid we would prefer to close off the last guys in depth
                    if (item.getDepth() == 0 && !tagAttributes.isEmpty()) {
                        closeTag(sb, tagAttributes);
                    }
                }
            }
        }
        
        // Passing size() as the index makes closeTilLevel zero, so every list still open is
        // closed.
        closeListLevels(sb, size(), prevLevel, tagAttributes);        
        return sb.toString();        
    }
    
    private static HTML.Tag topTag(Stack<AttributeSet> tagAttributes) {
        AttributeSet peek = tagAttributes.peek();
        return ElementUtils.getTagFromAttributes(peek);
    }

    /**
     * Closes the top tag and, when that was an LI, also the enclosing one, then opens a new
     * element with the item's attributes.
     */
    private static void reopenItem(StringBuffer sb, Stack<AttributeSet> tagAttributes, ListItem item) {
        AttributeSet previousAttributes = tagAttributes.peek();
        closeTag(sb, tagAttributes);
        if (ElementUtils.getTagFromAttributes(previousAttributes) == HTML.Tag.LI)
            closeTag(sb, tagAttributes);
        openTag(item.getAttributeSet(), sb, tagAttributes);
    }

    private void openListLevels(StringBuffer sb, int i, int level, Stack<AttributeSet> tagAttributes) {
        ListItem item = itemAt(i);
        // For each missing level the list attributes come from the first later item at the next
        // level, unless that item is ordered, in which case the current item's attributes are
        // kept; the search stops at an item at or above the current level.
        for (; level < item.getDepth(); level++) {
            AttributeSet listAttributes = item.getAttributeSet(); //use for UL and OL
            for (int j = i; j < size(); j++) {
                ListItem laterItem = itemAt(j);
                if (laterItem.getDepth() == level + 1) {
                    if (laterItem.getListTag() != HTML.Tag.OL) {
                        listAttributes = laterItem.getAttributeSet();
                    }
                    break;
                } else if (laterItem.getDepth() <= level) {
                    break;
                }
            }
            
            // A list directly inside another list is wrapped in an LI with list-style none so the
            // nested list has an item as parent.
            if (!tagAttributes.isEmpty()) {
                HTML.Tag tag = ElementUtils.getTagFromAttributes(tagAttributes.peek());
                if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
                    //Make an imaginary LI element to hold the nested list.
                    MutableAttributeSet laz = new AttributeSetImpl();
                    laz.addAttribute(StyleConstants.NameAttribute, HTML.Tag.LI);
                    laz.addAttribute(CSS.Attribute.LIST_STYLE, "none");
                    openTag(laz, sb, tagAttributes);
                }
            }

            openTag(listAttributes, sb, tagAttributes);
        }
    }

    private void closeListLevels(StringBuffer sb, int i, int level, Stack<AttributeSet> tagAttributes) {
        int closeTilLevel = 0;
        boolean managingNoLI = false; //True if we are actually at an out of place li.
        ListItem next = null;
        if (i < size()) {
            next = itemAt(i);
            closeTilLevel = next.getDepth();
            managingNoLI = next.isSpecial();
        }
        // Each level step pops tags until an OL or UL has been closed; unless the next item is a
        // break, an LI left on top is closed too.
        for (; level > closeTilLevel; level--) {
            AttributeSet set = closeTag(sb, tagAttributes);
            //close tags until a list element has been closed.

            while (!tagAttributes.isEmpty()) {
                HTML.Tag tag = ElementUtils.getTagFromAttributes(set);
                if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
                    break;
                } else {
                    set = closeTag(sb, tagAttributes);
                }
            }
            
            if (!managingNoLI && !tagAttributes.isEmpty()) {
                set = tagAttributes.peek();
                HTML.Tag tag = ElementUtils.getTagFromAttributes(set);
                if (tag == HTML.Tag.LI) {
                    closeTag(sb, tagAttributes);
                }
            }
        }
        // If the next item's attributes differ from the tag now on top, that tag is closed and
        // reopened with the next item's attributes.
        if (!managingNoLI && !tagAttributes.isEmpty() && next != null && !next.hasAttributes(tagAttributes.peek())) {
            reopenItem(sb, tagAttributes, next);
        }
    }
    
    private static void openTag(AttributeSet attributes, StringBuffer sb, Stack<AttributeSet> tagAttributes) {
        HTML.Tag tag = ElementUtils.getTagFromAttributes(attributes);
        // Implied tags are pushed without writing markup so that closing stays balanced; a null
        // set or a missing tag throws.
        if (attributes != null && tag != null) {
            if (tag != HTML.Tag.IMPLIED) {
                String subAttr = EditLiveWriter.attributesToString(attributes, null).trim();
                sb.append('<');
                sb.append(tag);
                if (subAttr != null && !subAttr.isEmpty()) {
                    sb.append(' ');
                    sb.append(subAttr);
                }
                sb.append('>');
            }
            tagAttributes.push(attributes);
        } else {
            throw new IllegalArgumentException("Opening null tag.");
        }
    }
    
    /**
     * Returns the popped attributes, or null with a debug log when the stack is already empty.
     */
    private static AttributeSet closeTag(StringBuffer sb, Stack<AttributeSet> tagAttributes) {
        if (!tagAttributes.isEmpty()) {
            AttributeSet pop = tagAttributes.pop();
            HTML.Tag tag = ElementUtils.getTagFromAttributes(pop);
            if (tag != HTML.Tag.IMPLIED) {
                sb.append("</");
                sb.append(tag);
                sb.append('>');
            }
            return pop;
        } else {
            log.debug("Closing tag when no tags are open.");
            return null;
        }
    }
    
    /**
     * Writes the rebuilt list html back into the document, unless the document has already been changed.
     */
    public final void commitHtml() throws BadLocationException {
        // Runs at most once per builder; any earlier edit that set dirty also stops the rewrite
        // because the element list would no longer match the document.
        if (dirty) return;
        dirty = true;
        String html = toString();
        
        //remove all elements but the last.
        Element lastElement = elements.get(elements.size() -1);
        EditorDocument document = (EditorDocument) lastElement.getDocument();
        // Empty html means nothing is left to write, so all collected elements, first to last, are
        // removed.
        if (html.isEmpty()) {
            //simple. delete all from first to last (can be the same).
            removeSiblingRuns(document, elements);
            return;
        }
        removeSiblingRuns(document, elements.subList(0, elements.size() - 1));

        document.runBatch(new OuterHtmlReplacement(document, lastElement, html));
    }

    /**
     * Removes the elements a run of siblings at a time, the last run first: the paragraphs of
     * different blocks (divs) have different parents, and removeElementRange takes one parent's.
     */
    private static void removeSiblingRuns(EditorDocument document, List<Element> toDelete) throws BadLocationException {
        for (int end = toDelete.size(); end > 0; ) {
            int start = end - 1;
            while (start > 0 && toDelete.get(start - 1).getParentElement() == toDelete.get(end - 1).getParentElement()) {
                start--;
            }
            Element[] run = toDelete.subList(start, end).toArray(new Element[end - start]);
            // A section (div) the run empties goes with it: removeElementRange would leave an empty
            // paragraph in it, a character more, and a list style set next by the old offsets missed.
            while (SectionTag.isSection(run[0].getParentElement()) && run.length == run[0].getParentElement().getElementCount()) {
                run = new Element[] {run[0].getParentElement()};
            }
            document.removeElementRange(run, run[0].getStartOffset(), run[run.length - 1].getEndOffset());
            end = start;
        }
    }

    private EditorDocument document() {
        return (EditorDocument) elements.get(0).getDocument();
    }
}
