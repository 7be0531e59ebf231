/*
 * Turns a serialized track-changes XML record into Operation objects by pairing each XML change
 * with the markers that point at it inside the live Swing text document. load parses and
 * version-checks the XML and indexes its change elements by id in elementsById. It then walks the
 * element tree again and again; each walk handles one marker or one changeid-tagged element, edits
 * the document so that item is gone, and returns true so the next walk starts from the root. Start
 * markers wait in pendingStarts as Positions until their end marker is handled, and their count is
 * subtracted from raw offsets when operations are built. The finished operations are read back
 * through getOperations.
 */
package com.lorvoria.editlive.java2.editor.operation;

import app.editor.AttributeCopier;
import app.editor.AttributeSetImpl;
import app.editor.ExtraHtmlTag;
import app.editor.HtmlConverter;
import app.editor.ElementTreeIterator;
import app.editor.TagSourceDialog;
import app.editor.XmlParser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rebuilds tracked-change operations from serialized track changes data and the change marker
 * elements embedded in an EditorDocument. Loading edits the document as it goes, removing marker
 * elements and placeholder characters as each operation is built.
 */
public class ChangeLoader {

  private final static Log log = LogFactory.getLog(ChangeLoader.class);

  /**
   * Ordered by OperationComparator.FORWARD; being a TreeSet, it keeps only one of any two
   * operations the comparator rates equal.
   */
  private Collection<Operation> operations = new TreeSet<Operation>(OperationComparator.FORWARD);
  /**
   * The live text document that markers are read from and edited in; inside load's if block the
   * parsed XML Document local has the same name and shadows it.
   */
  private EditorDocument document;
  /**
   * Change elements from the XML keyed by their id attribute, filled by registerChanges before any
   * walk; an id that appears twice keeps the later element.
   */
  private final Map<String, Element> elementsById = new HashMap<String, Element>();
  /**
   * When false, ElementOperations built by buildRemove are created but not applied to the
   * document.
   */
  private boolean applying = true;
  /**
   * Caller-supplied map that replaceCustomTags writes into, one placeholder id to tag content per
   * customTag found in removed content; entries go straight into the caller's map.
   */
  private final Map<String, String> customTags;

  /**
   * Charset handed to the XML parser for the track changes data.
   */
  private Charset charset;
  public ChangeLoader(EditorDocument document, Map<String,String> customTagMap, Charset charset) {
    this.document = document;
    this.customTags = customTagMap;
    this.charset = charset;
  }

  /**
   * Returns the field itself, so later loads and caller changes show through.
   */
  public final Collection<Operation> getOperations() {
    return operations;
  }

  /**
   *
   * @param data track changes data
   */
  public final void load(String data) throws BadLocationException {
    // With null data nothing is registered, yet the walk below still runs: each change marker then
    // has an unknown id and is removed, and listed changeid values are logged as invalid and
    // cleared.
    if (data != null) {
      Document document = XmlParser.parseXmlWithCharset(data, charset);
      Element root = document.getDocumentElement();
      String version = root.getAttribute(OperationManager.XML_VERSION_ATTRIBUTE);
      // The version check runs before registration and before any document edit, so an unsupported
      // record leaves the document unchanged.
      if (!version.equals(OperationManager.XML_VERSION_ATTRIBUTE_VALUE)) {
        throw new UnsupportedOperationException("Unsupported track changes version: " + version);
      }

      // Only direct children of the root are registered here; registerChanges descends only into
      // multiplepropertychange groups.
      registerChanges(root.getChildNodes());
    }

    // Each call handles at most one item and returns true after changing the document, so the loop
    // ends only when a full walk finds nothing left to act on.
    while (applyNextChange(this.document.getDefaultRootElement())) {
      // all the work done in applyNextChange
    }

  }

  /**
   * Walks the tree under element in ElementTreeIterator order and acts on the first item needing
   * work: a marker with an unregistered id, a marker that is not a start, or any other element
   * carrying changeid. Start markers are only recorded, and the walk goes on past them. Returns
   * false for a null element or when the walk ends without acting, which is load's stop signal.
   */
  private boolean applyNextChange(javax.swing.text.Element element) throws BadLocationException {
    if (element == null) {
      return false;
    }
    // A fresh iterator on each call means every walk starts over, so start markers seen in earlier
    // walks are recorded again; put replaces the Position under the same id.
    ElementTreeIterator ei = new ElementTreeIterator(element);
    while (ei.hasNext()) {
      javax.swing.text.Element child = ei.next();
      if (isChangeElement(child)) {
        // The marker's id attribute links it to the XML change element with the same id.
        String id = (String) child.getAttributes().getAttribute(HTML.Attribute.ID);
        Element change = elementsById.get(id);
        if (change == null) {
          log.error("Invalid change ID " + id + " when loading track changes data");
          // A marker with an unknown id is taken out of the text, as a known one is, so that the
          // next walk does not find it again.
          document.remove(child.getStartOffset(), 1);
          return true;
        } else {
          String type = (String) child.getAttributes().getAttribute(HTML.Attribute.TYPE);
          // Any type other than start, including a missing one, is handled as an end marker that
          // closes the change.
          if (!"start".equals(type)) {
            String opName = change.getNodeName();
            Operation generatedOperation = null;
            if ("insert".equals(opName)) {
              // removePendingOffset takes out the start Position recorded for this id, so it no
              // longer counts in pendingStartCount; -1 means no start marker was seen, and
              // buildInsert then removes only the end marker.
              generatedOperation = buildInsert(removePendingOffset(id), child.getStartOffset());
            }
            else if ("remove".equals(opName)) {
              generatedOperation = buildRemove(child, change);
            }
            else if ("setproperties".equals(opName)) {
              generatedOperation = buildCharacterFormat(child, removePendingOffset(id), change);
            }
            // A null result means no operation was built; if the marker still spans text it is
            // removed, so the next walk does not stop on it again.
            if (generatedOperation == null) {
              if (child.getStartOffset() < child.getEndOffset()) {
                log.error("Invalid operation: " + opName);
                javax.swing.text.Element parent = child.getParentElement();
                // When the marker's implied paragraph holds only the marker and a newline element,
                // the whole paragraph is removed rather than leaving it with just the newline.
                if (ElementUtils.isImplied(parent) && parent.getElementCount() == 2 && parent.getElement(0) == child && ElementUtils.isNewlineContent(parent.getElement(1))) {
                  document.removeElement(child.getParentElement());
                }
                else {
                  document.removeElement(child);
                }
              }
            }
            else {
              setAuthorAndDate(change, generatedOperation);
              this.operations.add(generatedOperation);
            }
            // Returning after one change restarts the walk from the root, because the element tree
            // has just been edited.
            return true;
          } else {
            // A Swing Position moves with later inserts and removes, so it keeps pointing at the
            // start marker character while other changes edit text before it.
            Position pos = document.createPosition(child.getStartOffset());
            pendingStarts.put(id, pos);
          }
        }
      } else {
        // Elements other than markers take part only through a changeid attribute, a
        // comma-separated list of change ids.
        if (child.getAttributes().isDefined("changeid")) {
          applyChangeIds(child);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True for the change marker tag defined in ExtraHtmlTag.
   */
  private static boolean isChangeElement(javax.swing.text.Element element) {
    return ElementUtils.getTag(element) == ExtraHtmlTag.change;
  }

  /**
   * Builds one operation per id in the element's changeid list. Property changes come from
   * SetPropertiesOperation and may be gathered into one MultiSetPropertiesOperation per
   * multiplepropertychange group. List type and list indent changes reuse the operation already
   * made for the same XML change element and widen it to cover this element too. Ids with no
   * registered element or an unknown change type are logged and skipped.
   */
  private void applyChangeIds(javax.swing.text.Element child) {
    String changeIds = (String) child.getAttributes().getAttribute(
        "changeid");
    // Example: changeid "c1,c2" gives ids c1 and c2; StringTokenizer drops empty tokens, so
    // "c1,,c2" also gives two ids.
    StringTokenizer tok = new StringTokenizer(changeIds, ",");
    String[] ids = new String[tok.countTokens()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = tok.nextToken();
    }

    // Every path through the loop body sets this to true, so the attribute is cleared whenever at
    // least one id was listed; that clearing is what lets load's next walk move past this element.
    boolean clearChangeIds=false;
    for (String id : ids) {
      Element change = elementsById.get(id);
      if (change == null) {
        log.error("Invalid change ID " + id + " when loading track changes data");
        clearChangeIds=true;
        continue;
      }
      String opName = change.getNodeName();

      Operation op = null;

      if ("setproperties".equals(opName)) {
        // createOperation may return null, in which case op stays null and the change type is
        // logged as invalid below.
        ElementPropertiesOperation epo = newSetPropertiesOperation().createOperation(child, change);
        if (epo != null) {
          // Raw offsets include one placeholder character per recorded start marker, so all
          // pending starts are subtracted from the start; the length also drops the change markers
          // found inside this element.
          epo.moveStart(epo.getStartAffectedRange()
                            - pendingStartCount());
          epo.setLength(epo.getEndAffectedRange()
                            - epo.getStartAffectedRange()
                            - pendingStartCount() - countChangeElements(child));
          // Property changes nested in a multiplepropertychange share one
          // MultiSetPropertiesOperation keyed by the group's id, so several elements listing
          // members of one group add to a single operation.
          Element parent = (Element) change.getParentNode();
          MultiSetPropertiesOperation msop = null;
          if ("multiplepropertychange".equals(parent.getNodeName())) {
            String parentId = parent.getAttribute("id");
            msop = (MultiSetPropertiesOperation) multiChanges.get(parentId);
            if (msop == null) {
              msop = new MultiSetPropertiesOperation();
              multiChanges.put(parentId, msop);
            }
          }

          if (msop == null) {
            op = epo;
          }
          else {
            msop.addOperation(epo);
            op = msop;
          }
        }
      }
      else if ("setListType".equals(opName)) {
        // The cast holds because only this branch stores operations for setListType change
        // elements, and those are always ListTypeOperations.
        ListTypeOperation listOp = (ListTypeOperation) updateListOperation(child, change);
        if (listOp == null) {
          // Otherwise a new operation covers just this element, with offsets adjusted for
          // placeholder characters and with its nesting depth and parent list tag recorded.
          listOp = new ListTypeOperation(adjustedStartOffset(child),
                                         adjustedEndOffset(child),
                                         ElementUtils.getNestingDepth(child),
                                         ElementUtils.getTag(child.getParentElement()), null,
                                         null);
          listOp.updateNestingLevel(child);
          applyListAttributes(change, listOp);
          // Keyed by the XML change element, so a later element listing the same change id widens
          // this operation through updateListOperation instead of making another.
          listOperations.put(change, listOp);
        }
        op = listOp;
      }
      else if ("changeListItemIndent".equals(opName)) {
        op = getListIndent(child, change);
      }

      if (op == null) {
        log.error("Invalid change type detected: " + opName);
        clearChangeIds=true;
      } else {
        setAuthorAndDate(change, op);
        operations.add(op);
        clearChangeIds=true;
      }
    }
    if (clearChangeIds) {
      document.setElementAttributes(child, new AttributeSetImpl(),
                                    Collections.singleton("changeid"));
    }
  }

  /**
   * Returns the existing indent operation widened to this element, or a new ListIndentOperation
   * built from the change's indentAmount and originalListTag. A value Integer.parseInt rejects
   * gives null, which applyChangeIds logs as an invalid change type while still clearing the
   * changeid attribute.
   */
  private ListOperation getListIndent(javax.swing.text.Element child, Element change) {
    ListOperation listOp = updateListOperation(child, change);
    if (listOp == null) {
      HTML.Tag originalListTag = ExtraHtmlTag.lookup(change.getAttribute("originalListTag"));
      int indentAmount;
      try {
        indentAmount = Integer.parseInt(change.getAttribute("indentAmount"));
      }
      catch (NumberFormatException ex) {
        log.error("Invalid indent amount detected, the operation will be treated as accepted.", ex);
        return null;
      }
      listOp = new ListIndentOperation(adjustedStartOffset(child), adjustedEndOffset(child),
                                       ElementUtils.getNestingDepth(child), indentAmount,
                                       originalListTag);
      listOp.updateNestingLevel(child);
      applyListAttributes(change, listOp);
      listOperations.put(change, listOp);
    }
    return listOp;
  }

  /**
   * Raw end minus one character per pending start and one per change marker inside child. Example:
   * a child spanning 40 to 52 with two pending starts and one nested marker gives 52 - 2 - 1 = 49.
   */
  private int adjustedEndOffset(javax.swing.text.Element child) {
    return child.getEndOffset() - pendingStartCount()
        - countChangeElements(
        child)
        ;
  }

  /**
   * Raw start minus one character per pending start; markers inside child do not lie before its
   * start, so they are not subtracted here. Example: 40 - 2 = 38.
   */
  private int adjustedStartOffset(javax.swing.text.Element child) {
    return child.getStartOffset() - pendingStartCount();
  }

  /**
   * Counts change markers among the elements that ElementTreeIterator visits from element.
   */
  private static int countChangeElements(javax.swing.text.Element element) {
    int changeElements = 0;
    ElementTreeIterator ei = new ElementTreeIterator(element);
    while (ei.hasNext()) {
      javax.swing.text.Element next = ei.next();
      if (isChangeElement(next)) {
        changeElements++;
      }
    }
    return changeElements;
  }

  /**
   * Copies the list's original tag, type and start value from the XML change onto the operation;
   * the start value goes in through setListName.
   */
  private static void applyListAttributes(Element change, ListOperation listOp) {
    HTML.Tag originalListTag = ExtraHtmlTag.lookup(change.getAttribute("originalListTag"));
    // An attribute left out (the list had no type or start) reads as none, not as an empty value.
    String originalListType = change.hasAttribute("originalListType") ? change.getAttribute("originalListType") : null;
    String originalStartValue = change.hasAttribute("originalStartValue") ? change.getAttribute("originalStartValue") : null;
    listOp.setOriginalListTag(originalListTag);
    listOp.setOriginalListType(originalListType);
    listOp.setListName(originalStartValue);
  }

  /**
   * For a change already seen, stretches its operation to the union of its current range and this
   * element's adjusted range, and keeps the deepest nesting depth seen as its bias. Returns null
   * when the change has no operation yet, which tells callers to build one.
   */
  private ListOperation updateListOperation(javax.swing.text.Element child, Element change) {
    ListOperation listOp = (ListOperation) listOperations.get(change);
    if (listOp != null) {
      listOp.moveStart(Math.min(listOp.getStartAffectedRange(),
                                adjustedStartOffset(child)));
      listOp.setLength(Math.max(listOp.getEndAffectedRange(),
                                adjustedEndOffset(child))
                       - listOp.getStartAffectedRange());
      listOp.setBias(Math.max(listOp.getBias(), ElementUtils.getNestingDepth(child)));
    }
    return listOp;
  }

  /**
   * Reads the author and time attributes from the change element, or from its group parent for
   * grouped property changes.
   */
  private static void setAuthorAndDate(Element change, Operation generatedOperation) {
    // A group of property changes has the author and time of its multiplepropertychange.
    if (generatedOperation instanceof MultiSetPropertiesOperation && "multiplepropertychange".equals(change.getParentNode().getNodeName())) {
      change = (Element) change.getParentNode();
    }
    String author = change.getAttribute("author");
    generatedOperation.setAuthor(author);

    // A time string that DateUtils cannot parse leaves the operation's date as it was.
    String dateString = change.getAttribute("time");
    Date date = DateUtils.parseXMLDate(dateString);
    if (date != null) {
      generatedOperation.setDate(date);
    }
  }

  /**
   * CharacterFormatOperations keyed by the id attribute of the parent of each setproperties
   * change, so property changes under one parent build into one operation.
   */
  private final Map<String, Operation> characterFormats = new HashMap<String, Operation>();
  /**
   * MultiSetPropertiesOperations keyed by multiplepropertychange id, filled by applyChangeIds.
   */
  private final Map<String, Operation> multiChanges = new HashMap<String, Operation>();

  /**
   * Number of start markers recorded and not yet taken out by removePendingOffset; callers
   * subtract it as one placeholder character per marker.
   */
  private int pendingStartCount() {
    return pendingStarts.size();
  }

  /**
   * Returns -1 when no start marker was recorded for the id. buildInsert treats any negative start
   * as "no start"; offset zero is the very start of the content.
   */
  private int removePendingOffset(String id) {
    // Removing the entry also drops this marker from pendingStartCount for every later offset
    // adjustment.
    Position pos = pendingStarts.remove(id);
    if (pos == null) {
      return -1;
    }
    else {
      return pos.getOffset();
    }
  }

  /**
   * A new SetPropertiesOperation bound to the live document, used here only for its
   * createOperation method.
   */
  private SetPropertiesOperation newSetPropertiesOperation() {
    return new SetPropertiesOperation(document);
  }

  /**
   * Builds one ElementPropertiesOperation per content element between the matched start and end
   * markers and adds each to the CharacterFormatOperation shared by the change's parent id. Both
   * marker characters are removed either way. An operation shared with an earlier call already has
   * steps and is returned again; a fresh one with no steps gives null.
   */
  private Operation buildCharacterFormat(javax.swing.text.Element child, int start, Element change) throws BadLocationException {

    String id = ((Element) change.getParentNode()).getAttribute("id");
    CharacterFormatOperation op = (CharacterFormatOperation) characterFormats.get(id);
    if (op == null) {
      op = new CharacterFormatOperation();
      characterFormats.put(id, op);
    }

    // Taken before any removal: once the start marker is gone, this offset is the exclusive end of
    // the content. Example: start marker at 5 and end marker at 10 put the content at 6 to 9;
    // after both removals it sits at 5 to 8, and end is 9.
    int end = child.getStartOffset() - 1;

    // The end marker goes first, so removing it does not shift the start offset.
    document.remove(child.getStartOffset(), 1);
    document.remove(start, 1);

    SetPropertiesOperation spop = newSetPropertiesOperation();
    // i jumps to the end of each character element in turn; a nested change marker is skipped by
    // the continue, which still moves i to that marker's end.
    for (int i = start; i < end; i = child.getEndOffset()) {
      child = document.getCharacterElement(i);
      if (ElementUtils.getTag(child) == ExtraHtmlTag.change) {
        // cannot apply formatting inside formatting
        continue;
      }

      ElementPropertiesOperation epo = spop.createOperation(child, change);
      if (epo == null) {
        continue;
      }

      // Only pending starts at or before this element shift it, unlike adjustedStartOffset, which
      // subtracts all of them.
      int contentStart = child.getStartOffset();
      int startOffset = 0;
      for (Position pos : pendingStarts.values()) {
      if (pos.getOffset() <= contentStart)
        startOffset++;
      }
      epo.moveStart(contentStart - startOffset);
      op.addOperation(epo);
      // prevent endless loop
      if (i == child.getEndOffset()) {
        log.error("Infinite loop occurred while recreating SetElementPropertiesOperation for content element.");
        break;
      }
    }
    if (op.getOperations().isEmpty()) {
      return null;
    }
    else {
      return op;
    }
  }

  /**
   * With a start offset, removes both marker characters and returns an applied
   * InsertStringOperation with empty text whose length covers the content between them. Without
   * one (-1), removes only the end marker and returns null. This id's own entry has already left
   * pendingStarts through removePendingOffset.
   */
  private Operation buildInsert(int start, int end) throws BadLocationException {
    Change op;
    // make sure we actually have content
    if (start >= 0) {
      // remove characters
      document.remove(start, 1);
      // Removing the start marker moved the end marker down by one, so end is decremented before
      // it is removed. Example: with markers at 5 and 10, the end marker is at 9 after the first
      // removal.
      document.remove(--end, 1);

      // Each other pending start still holds a character: those at or before start lower start,
      // and every one lowers end. Continuing the example with one pending start at 2: start 4, end
      // 8, length 4.
      for (Map.Entry<String, Position> entry : pendingStarts.entrySet()) {
        if (entry.getValue().getOffset() <= start) {
          start--;
        }
        end--;
      }

      op = new InsertStringOperation(start, new AttributeSetImpl(), "");
      ((BaseOperation) op).setLength(end - start);
      op.setApplied(true);
    }
    else {
      log.debug("Invalid insert detected, no start offset");
      op = null;
      // end is still the marker's raw offset here, since nothing was removed before it.
      document.remove(end, 1);
    }

    return op;
  }

  /**
   * Reinserts the content held in the change's removedContent element at the marker, merges the
   * paragraphs around it, removes the marker, and returns an ElementOperation for the restored
   * element (type element) or a RemoveOperation over the reinserted text. Operations already built
   * that end after the insertion point are lengthened by the size change. Returns null when the
   * content cannot be serialized or reinserted.
   */
  private Operation buildRemove(javax.swing.text.Element child, Element change) throws BadLocationException {
    NodeList contentNodes = change.getElementsByTagName("removedContent");

    Element contentElement = (Element) contentNodes.item(0);

    String content = serializeContent(contentElement);
    if (content == null) {
      return null;
    }

    // Offset without placeholder characters, taken before any edit moves the marker.
    int firstOffset = child.getStartOffset() - pendingStartCount();
    // Length before reinsertion; delta below is measured against it.
    int documentLength = document.getLength();

    // Levels from the root to the character element at the marker, used by getElementAtPath to
    // find the restored element at the same depth.
    int depth = ElementUtils.countAncestorSteps(document.getDefaultRootElement(), document.getCharacterElement(child.getStartOffset()));

    int originalStart = child.getStartOffset();
    javax.swing.text.Element originalParent = child.getParentElement();

    // True when the marker is the first character of its paragraph; then no merge with preceding
    // text is done.
    boolean topOfParent = originalParent.getStartOffset() == child.getStartOffset();

    boolean splitParagraph = false;
    // The marker fills its implied paragraph except for one trailing character, so the paragraph
    // itself can be replaced by the removed content. Example: a paragraph from 20 to 22 with the
    // marker at 20 to 21.
    if (ElementUtils.getTag(child.getParentElement()) == HTML.Tag.IMPLIED &&
      child.getParentElement().getEndOffset() == (child.getEndOffset()+1) &&
      child.getParentElement().getStartOffset() == child.getStartOffset()) {
      splitParagraph = true;

    }

    if (splitParagraph) {
      // Removed content that starts with list items and ends with a paragraph, inside a list item:
      // the list items go in before the item holding the marker, and the paragraph's text fills
      // the marker's paragraph.
      if (ElementUtils.getTag(child.getParentElement().getParentElement()) == HTML.Tag.LI &&
          (content.startsWith("<li>") || content.startsWith("<li ")) && content.endsWith("</p>")) {
        // restore the list items before the paragraph and the paragraph text inside it
        String listContent = content.substring(0, content.lastIndexOf("<p>"));
        // Example: "<li>a</li><p>b</p>" gives listContent "<li>a</li>" and paragraphContent "b".
        String paragraphContent = content.substring(content.lastIndexOf("<p>") + 3, content.lastIndexOf("</p>"));
        try {
          document.insertBeforeStart(originalParent.getParentElement(), listContent);
          document.setInnerHTML(originalParent, paragraphContent);
        }
        catch (IOException e) {
          log.error("Failed to merge removed content with initial list item.", e);
        }
      }
      else {
        try {
          // Any openTags content is appended, and the paragraph at the end of the reinserted
          // content is merged with the one after it below.
          String openTagContent = readOpenTags(change);
          if (openTagContent != null) {
            content += openTagContent;
          }
          javax.swing.text.Element container = originalParent.getParentElement();
          HTML.Tag containerTag = ElementUtils.getTag(container);
          // A container counts as holding paragraphs if it is a list item, a block container, or a
          // custom tag that is not a leaf.
          boolean paragraphContainer = containerTag == HTML.Tag.LI || ElementUtils.isBlockContainerTag(containerTag)
              || (containerTag instanceof ExtraHtmlTag && !container.isLeaf());
          // When such a container has no P element and the content is exactly one paragraph, only
          // its text replaces the implied paragraph's content, so no P is added; otherwise the
          // implied paragraph is replaced whole.
          if (paragraphContainer && ElementUtils.findFirstMatching(container,
              (javax.swing.text.Element e) -> ElementUtils.getTag(e) == HTML.Tag.P).isEmpty()
              && content.startsWith("<p>") && content.endsWith("</p>")
              && content.indexOf("<p>") == content.lastIndexOf("<p>")) {
            // a single paragraph only replaces the inner content of the implied paragraph
            String innerContent = content.substring(3, content.length() - 4);
            document.setInnerHTML(originalParent, innerContent);
            // This cancels the decrement after the try, so only the outer-HTML path lowers the
            // baseline length.
            documentLength++;
          }
          else {
            document.setOuterHTML(originalParent, content);
          }
          if (openTagContent != null) {
            // The growth since the baseline is added to the marker's offset to reach the end of
            // the reinserted content.
            mergeParagraphAt(originalStart + document.getLength() - documentLength + 1);
          }
        }
        catch (IOException e) {
          log.error("Failed to reinsert removed content via setOuterHTML.", e);
          return null;
        }
        // depth drops by one, so getElementAtPath stops at the level of the replaced paragraph
        // rather than at its leaf.
        documentLength--;
        depth--;
      }
    }
    else {
      // Climbs from the marker's paragraph to the ancestors named in closeTags, giving the parent
      // that the content's first part is parsed into.
      javax.swing.text.Element startParent = applyCloseTags(change, originalParent);
      boolean wrapPlaceHolder = false;
      // Removed list items whose marker starts an implied paragraph inside a list item are
      // reinserted at the list item's level, and every p tag in the content becomes li to match.
      if (ElementUtils.getTag(startParent) == HTML.Tag.IMPLIED &&
          (startParent.getStartOffset() == child.getStartOffset()) &&
          content.startsWith("<li>")) {
        javax.swing.text.Element grandParent = startParent.getParentElement();
        if (ElementUtils.getTag(grandParent) == HTML.Tag.LI) {
          startParent = grandParent;
          wrapPlaceHolder = true;
          // Example: "<li>x</li><p>y</p>" becomes "<li>x</li><li>y</li>".
          content = content.replaceAll("<p>", "<li>").replaceAll("</p>", "</li>");
        }
      }
      // True when closeTags or the list case moved the insertion parent away from the marker's
      // paragraph, which calls for a second, list-aware merge at the start.
      boolean ambiguousStart = startParent != originalParent;
      javax.swing.text.Element fallbackParent = startParent.getParentElement();

      // Open tags leave the content's end inside an element, so a merge at its end is required
      // later.
      String openTagContent = readOpenTags(change);
      boolean parsingOpenHTML = false;
      if (openTagContent != null) {
        content += openTagContent;
        parsingOpenHTML = true;
      }
      try {
        // The first tag name in the content picks how parseHtmlInto parses it. An unknown tag falls
        // back to parsing as implied content.
        int hVal = content.indexOf('<') + 1;
        // Example: content "<p>a</p>" gives tag "p".
        int nVal = content.indexOf('>');
        String tag = content.substring(hVal, nVal);
        HTML.Tag htmlTag = ExtraHtmlTag.lookup(tag);
        boolean parseImplied = htmlTag == null;
        // The marker is removed after parsing, at the offset its element reports at that point.
        document.parseHtmlInto(originalStart, content, htmlTag, parseImplied, fallbackParent);

        //remove place holder
        document.remove(child.getStartOffset(), 1);
      }
      catch (IOException e) {
        log.error("Failed to reinsert removed content via insertHTML.", e);
        return null;
      }

      // Net size change from the reinsertion and the marker removal.
      int length = document.getLength() - documentLength;
      boolean mergeRequired = parsingOpenHTML;

      if (!topOfParent) {
        // Merge the paragraphs around the start of the reinserted content
        javax.swing.text.Element element = document.getParagraphElement(originalStart + 1);
        // A paragraph starting at the body's start has nothing before it to merge with.
        if (element.getStartOffset() > ElementUtils.getBodyElement(document).getStartOffset()) {
          mergeParagraphs(document.getParagraphElement(originalStart), element);
        }

        // Merge again if the content was inserted into a different parent
        if (ambiguousStart) {
          // After the first merge, adjacent lists left where the content landed under a different
          // parent are joined as well.
          element = document.getParagraphElement(originalStart + 1);
          if (element.getStartOffset() > ElementUtils.getBodyElement(document).getStartOffset()) {
            javax.swing.text.Element alternate = document.getParagraphElement(originalStart);
            document.mergeAdjacentLists(alternate, element, false);
          }
        }
      }

      // Merge paragraphs at the end of the reinserted content
      int mergeIndex = originalStart + length - 1;
      // mergeIndex is the last character of the reinserted content. Example: originalStart 30 and
      // a growth of 12 give 41.
      javax.swing.text.Element lastParagraph = document.getParagraphElement(mergeIndex);
      // Skipped for the document's last paragraph, which has no following paragraph.
      if (lastParagraph.getEndOffset() <= document.getLength()) {
        javax.swing.text.Element nextElement = document.getParagraphElement(lastParagraph.getEndOffset());
        javax.swing.text.Element alternate = null;
        // If the last paragraph sits in a list item directly after a P sibling, that P's text and
        // the next paragraph's text are joined into the next paragraph, and both the list item and
        // the P are removed.
        if (ElementUtils.getTag(lastParagraph.getParentElement()) == HTML.Tag.LI) {
          javax.swing.text.Element listItem = lastParagraph.getParentElement();
          int index = ElementUtils.getIndexInParent(listItem);
          if (index > 0) {
            javax.swing.text.Element sibling = listItem.getParentElement().getElement(index - 1);
            if (ElementUtils.getTag(sibling) == HTML.Tag.P) {
              alternate = sibling;
            }
          }
        }
        if (alternate == null) {
          mergeParagraphs(lastParagraph, nextElement);
        }
        else {
          document.removeElement(lastParagraph.getParentElement());
          try {

            String startPara = EditLiveWriter.elementInnerHtml(document, alternate);
            String mergePara = EditLiveWriter.elementInnerHtml(document, nextElement);
            // A leading non-breaking space entity is turned back into a plain space when joined
            // text would otherwise run together. The substring of 6 skips the "&#160;" entity.
            if (mergePara.startsWith("&#160;") && !startPara.endsWith(" ")) {
              mergePara = " " + mergePara.substring(6);
            }

            String innerContent  = startPara + mergePara;
            document.setInnerHTML(nextElement, innerContent);
          }
          catch (IOException e) {
            log.error("Failed to merge removed content with existing list.", e);
          }
          document.removeElement(alternate);
          // The join above takes the place of the end merge.
          mergeRequired = false;
        }
      }

      // Needed when open tags left the content's end inside an element.
      if (mergeRequired) {
        mergeParagraphAt(mergeIndex);
      }

      // make sure that if we removed a space at the start whitespace
      // rules will not merge the removed content into the preceding text.

      int tagClose = content.indexOf('>') + 1;
      // Example: "<p> word</p>" has its first '>' at 2, so tagClose is 3, where a space stands,
      // and a space is inserted before originalStart.
      if (tagClose < content.length() && ' ' == content.charAt(tagClose)) {
        insertSpaceBefore(originalStart);
      }

      // Index just before the last '<'. Example: "<p>word </p>" gives 7, a space, so a space goes
      // in at mergeIndex; equal indices mean that space was already handled by the check above.
      int lastTagClose = content.lastIndexOf('<') - 1;
      if (lastTagClose >= 0 && lastTagClose != tagClose && ' ' == content.charAt(lastTagClose)) {
        insertSpaceBefore(mergeIndex);
      }

      // Content rewritten into list items is merged with the paragraph after it at its end.
      if (wrapPlaceHolder) {
        mergeParagraphAt(mergeIndex);
      }
    }



    // Example: a baseline of 100 and a new length of 112 give delta 13.
    int delta = document.getLength() - documentLength + 1;

    String startMode = change.getAttribute("type");
    // Element mode moves the start past the first character and removes a one-character implied
    // paragraph found at originalStart + delta.
    if ("element".equalsIgnoreCase(startMode)) {
      if (!splitParagraph) {
        firstOffset++;
        javax.swing.text.Element elementAt = document.getParagraphElement(originalStart + delta);
        if (ElementUtils.isImplied(elementAt) && elementAt.getStartOffset() + 1 == elementAt.getEndOffset()) {
          document.removeElement(elementAt);
        }
      }
    }

    // Operations built earlier whose range ends after firstOffset grow by delta.
    Iterator iter = operations.iterator();
    while (iter.hasNext()) {
      BaseOperation existing = (BaseOperation) iter.next();
      if (existing.getEndAffectedRange() > firstOffset) {
        existing.setLength(existing.getEndAffectedRange()
                               - existing.getStartAffectedRange() + delta);
      }
    }

    Change operation;
    // The ElementOperation wraps the element found by descending depth levels at firstOffset; it
    // is applied to the document now unless disableApplying was called.
    if ("element".equalsIgnoreCase(startMode)) {
      javax.swing.text.Element restored = getElementAtPath(firstOffset, depth);
      operation = new ElementOperation(restored, customTags);
      if (applying) {
        operation.apply(document);
      }
    }
    else {
      // Otherwise the operation spans delta characters from firstOffset.
      operation = new RemoveOperation(firstOffset, firstOffset + delta, customTags);
    }

    return operation;
  }

  /**
   * Serialized content of the first openTags element, or null if there is none or it has no
   * element child.
   */
  private String readOpenTags(final Element change) {
    String openTagContent = null;
    NodeList openTags = change.getElementsByTagName("openTags");
    if (openTags.getLength() > 0) {
      openTagContent = serializeContent((Element) openTags.item(0));
    }
    return openTagContent;
  }

  /**
   * Joins the paragraph holding mergeIndex with the following one through mergeAdjacentLists;
   * nothing happens for the document's last paragraph.
   */
  private void mergeParagraphAt(final int mergeIndex) throws BadLocationException {
    javax.swing.text.Element paragraph = document.getParagraphElement(mergeIndex);

    if (paragraph.getEndOffset() <= document.getLength()) {
      javax.swing.text.Element nextElement = document.getParagraphElement(paragraph.getEndOffset());
      document.mergeAdjacentLists(paragraph, nextElement, false);
    }
  }

  /**
   * Reads the nested chain in the first closeTags element, innermost tag first, and climbs from
   * startParent to the matching ancestor for each tag in that order. Example: a chain ul holding
   * li gives the list [li, ul], so it finds the LI ancestor and then the UL above it. Returns
   * startParent unchanged when there is no closeTags element.
   */
  private static javax.swing.text.Element applyCloseTags(final Element change, final javax.swing.text.Element startParent) {
    // close tags
    javax.swing.text.Element _startParent = startParent;
    NodeList closeTags = change.getElementsByTagName("closeTags");
    if (closeTags.getLength() > 0) {
      Element content = (Element) closeTags.item(0);
      List<HTML.Tag> tagList = new ArrayList<HTML.Tag>();
      Element tag = (Element) content.getChildNodes().item(0);
      tagList.add(ExtraHtmlTag.lookup(tag.getNodeName()));
      while (tag.hasChildNodes()) {
        tag = (Element) tag.getChildNodes().item(0);
        tagList.add(0, ExtraHtmlTag.lookup(tag.getNodeName()));
      }
      for (HTML.Tag next : tagList) {
        _startParent = ElementUtils.findAncestorByTag(next, _startParent);
      }
    }
    return _startParent;
  }

  /**
   * The space takes the attributes of the character before offset, so it joins that text's
   * formatting.
   */
  private void insertSpaceBefore(int offset) throws BadLocationException {
    javax.swing.text.Element destination = document.getCharacterElement(offset - 1);
    document.insertString(offset, " ", destination.getAttributes());
  }

  /**
   * Joins two paragraphs that share a parent by removing the character just before the second,
   * which ends the first; if the second holds more than one character it first gets a copy of the
   * first's attributes, so the joined paragraph keeps them. Paragraphs with different parents are
   * left alone.
   */
  private void mergeParagraphs(javax.swing.text.Element element, javax.swing.text.Element nextElement) throws BadLocationException {
    boolean adjacentElement = nextElement.getParentElement() == element.getParentElement();
    if (adjacentElement) {
      // copy attributes before deleting
      if (nextElement.getEndOffset() - nextElement.getStartOffset() > 1) {
        document.setElementAttributes(nextElement, AttributeCopier.copy(element.getAttributes()), null);
      }
      document.remove(nextElement.getStartOffset() - 1, 1);
    }
  }

  /**
   * Descends from the root depth times, each time into the child containing firstOffset; a depth
   * of 0 returns the root.
   */
  private javax.swing.text.Element getElementAtPath(int firstOffset, int depth) {
    javax.swing.text.Element restored = document.getDefaultRootElement();
    for (int i = 0; i < depth; i++) {
      restored = restored.getElement(restored.getElementIndex(firstOffset));
    }
    return restored;
  }

  /**
   * Serializes the children of contentElement as HTML text: custom tags are first swapped for
   * placeholder images, then the XML is written as UTF-8 without a declaration, and the wrapper's
   * own tags are cut off. Returns null when there is no element child or serialization fails.
   */
  private String serializeContent(Element contentElement) {
    Node node = firstChildNode(contentElement);
    if (node == null) {
      log.error("Remove with no content detected. Ignoring.");
      return null;
    }

    // This changes the parsed XML in place and adds entries to customTags.
    replaceCustomTags(contentElement);

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      Transformer serializer = TransformerFactory.newInstance().newTransformer();
      serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // Indented output adds line breaks between tags; the trims below remove only those at the
      // ends.
      serializer.setOutputProperty(OutputKeys.INDENT, "yes");
      serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      serializer.transform(new DOMSource(contentElement), new StreamResult(os));
    } catch (TransformerException e) {
      log.error("Failed to serialize removed content.", e);
      return null;
    }

    String content;
    try {
      content = os.toString("UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.error("UTF-8 encoding not supported. Reverting to default encoding.", e);
      content = os.toString();
    }
    content = content.trim();
    // Keeps what lies between the end of the first tag and the start of the last closing tag.
    // Example: "<removedContent><p>a</p></removedContent>" gives "<p>a</p>".
    content = content.substring(content.indexOf('>') + 1, content
        .lastIndexOf("</"));
    return content.trim();
  }
  
  /**
   * First child that is an element, skipping text and other node types; null if there is none.
   */
  private static Node firstChildNode(Element contentElement) {
    final NodeList childNodes = contentElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        return node;
      }
    }
    return null;
  }

  /**
   * Replaces customTag elements with placeholder img elements and records their content.
   * @param element element to check for custom tag attributes
   */
  private void replaceCustomTags(Element element) {
    // The content attribute loses its first and last character before use, and the img placeholder
    // takes its src from TagSourceDialog.classifyTag.
    if ("customTag".equals(element.getNodeName())) {
      String content = element.getAttribute("content");
      content = content.substring(1, content.length() - 1);

      Element converted = element.getOwnerDocument().createElement("img");
      converted.setAttribute("iseljcustomtag", "true");
      converted.setAttribute("alt", "Custom Tag");
      converted.setAttribute("src", TagSourceDialog.classifyTag(content));

      element.getParentNode().replaceChild(converted, element);

      // Ids come from the editor's id counter (HtmlConverter.nextId) that is shared and never reset, so each
      // placeholder id differs from all others made before it. The content is recorded in the map
      // given to the constructor.
      String id = "elCustomTag" + HtmlConverter.nextId();
      converted.setAttribute("id", id);
      customTags.put(id, content);
    }
    else {
      // replaceChild leaves the child count unchanged, so this index loop still reaches every
      // later sibling, and a replaced node is not revisited.
      final NodeList childNodes = element.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        Node child = childNodes.item(i);
        if (child instanceof Element) {
          replaceCustomTags((Element) child);
        }
      }
    }
  }

  /**
   * Start marker id to a Position on its character; entries leave through removePendingOffset, and
   * their number is the placeholder count subtracted from offsets.
   */
  private final Map<String, Position> pendingStarts = new HashMap<String, Position>();
  /**
   * List operations keyed by their XML change element, shared by every element that lists that
   * change.
   */
  private final Map<Element, Operation> listOperations = new HashMap<Element, Operation>();

  /**
   * Maps each element child by its id; a multiplepropertychange group is registered under its own
   * id, and its children are registered too, so applyChangeIds can reach the group through a
   * member's parent.
   */
  private void registerChanges(NodeList childNodes) {
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);
      if (node instanceof Element) {
        Element element = (Element) node;
        String id = element.getAttribute("id");
        elementsById.put(id, element);
        if ("multiplepropertychange".equals(element.getNodeName())) {
          registerChanges(element.getChildNodes());
        }
      }
    }
  }

  /**
   * Takes effect only for operations built afterwards, since buildRemove reads the flag while
   * building; call it before load.
   */
  public final void disableApplying() {
    this.applying = false;
  }
}
