package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.model.html.SectionTag;

import app.editor.ArgumentCheck;
import app.editor.AttributeCopier;
import app.editor.AttributeSetImpl;
import app.editor.ValueConsumer;
import app.editor.ElementTable;
import app.editor.EditorCaret;
import app.editor.EditLivePane;
import app.editor.EnumSupport;
import app.editor.ExtraHtmlTag;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.SectionTags;
import app.editor.StyleType;
import app.editor.TableEditor;
import app.editor.Thunk;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Utility class to hold static methods for working with HTML Elements.
 */
public final class ElementUtils
{
  private static final Log log = LogFactory.getLog(ElementUtils.class);

  /**
   * The filter passes tags matched by the shared block filter, and TABLE.
   */
  private static final Mapper<HTML.Tag, Boolean> tableTagFilter =
    EnumSupport.or(SectionTags.isSectionTag, createTagFilter(HTML.Tag.TABLE));

  private ElementUtils()
  {
  }

  /**
   * Count the number of steps it would take to get from e1 down to e2.  This
   * will count the number of intermediate elements.
   *
   * @param e1 The element to start from
   * @param e2 The element to descend to
   * @return the number of steps from e1 down to e2
   */
  public static int countAncestorSteps(Element e1, Element e2)
  {
    ArgumentCheck.requireNonNull(e1);
    ArgumentCheck.requireNonNull(e2);

    Element currentParent = e1;
    int stepCount = 0;

    // Each step moves to the child of the current element that holds e2's start offset. The loop
    // ends when e2 is reached, or when the walk runs off the tree and the current element becomes
    // null. In that second case the count includes the step that produced null.
    while (currentParent != e2 && currentParent != null)
    {
      // getElementIndex returns a nearest index even when the offset lies outside this element, so
      // the walk always takes some child. A leaf has no children, so getElement returns null and
      // the loop stops.
      currentParent = currentParent.getElement(
          currentParent.getElementIndex(e2.getStartOffset()));
      stepCount++;
    }
    return stepCount;
  }

  public static Element getElementAtOffset(Element document, int offset)
  {
    // A -1 index only occurs when the element has no children.
    final int elementIndex = document.getElementIndex(offset);
    if (elementIndex == -1)
    {
      // Empty element
      return null;
    }
    else
    {
      return document.getElement(elementIndex);
    }
  }

  /**
   * Finds the Body element of the document.
   *
   * @param doc The document to get the body from.
   * @return The body element, or null if not found.
   */
  public static Element getBodyElement(Document doc)
  {
    return findChildByTag(
          HTML.Tag.BODY,
          doc.getDefaultRootElement());
  }

  /**
   * Get the index that the given child is within its parent, or -1
   * if the child has no parent of if it was not found in the
   * parent's elements list.  This is an O(n) operation.
   *
   * @param child The child element whose index you want
   * @return The index, or -1 if parent is null or child was not found.
   */
  public static int getIndexInParent(Element child)
  {
    final Element parent = child.getParentElement();
    if (parent != null)
    {
      int index = -1;
      final int parentElementCount = parent.getElementCount();
      for (int i = 0; i < parentElementCount; i++)
      {
        if (parent.getElement(i) == child)
        {
          index = i;
          break;
        }
      }
      return index;
    }
    else
    {
      return -1;
    }
  }

  /**
   * Finds the child of the given parent that has the given tag.
   *
   * @param tag    The tag to look for.
   * @param parent The parent to look in.
   * @return The first child of the parent with the given tag;  null if not found.
   */
  public static Element findChildByTag(HTML.Tag tag,
                                         Element parent)
  {
    final int numChildren = parent.getElementCount();
    for (int i = 0; i < numChildren; i++)
    {
      if (isChildWithTag(parent, i, tag))
      {
        return parent.getElement(i);
      }
    }
    return null;
  }

  /**
   * Finds the last child of the given parent that has the given tag.
   *
   * @param tag    The tag to look for.
   * @param parent The parent to look in.
   * @return The last child of the parent with the given tag.  Returns null if not found.
   */
  public static Element findLastChildByTag(HTML.Tag tag,
                                               Element parent)
  {
    final int numChildren = parent.getElementCount();
    for (int i = numChildren - 1; i >= 0; i--)
    {
      if (isChildWithTag(parent, i, tag))
      {
        return parent.getElement(i);
      }
    }
    return null;
  }

  /**
   * Performs a breadth-first search to find the first element matching the given Filter.
   *
   * @param parent The parent to search from.
   * @param filter The filter to execute while searching.
   * @return Maybe a matching Element.
   */
  public static Maybe<Element> findFirstMatching(Element parent, Mapper<Element, Boolean> filter)
  {
    Queue<Element> q = new LinkedList<Element>();
    q.add(parent);
    while (!q.isEmpty())
    {
      Element top = q.remove();
      if (filter.apply(top))
      {
        return Maybe.some(top);
      }
      for (int i = 0; i < top.getElementCount(); i++)
      {
        q.add(top.getElement(i));
      }
    }
    return Maybe.empty();
  }

  /**
   * Returns true if the child at the given index of the given parent is the given tag.
   * Otherwise false is returned.
   *
   * @param parent The parent to search within.
   * @param childIndex The child index to recheck.
   * @param tag The tag to look for.
   * @return True in case of success.
   */
  private static boolean isChildWithTag(Element parent, int childIndex, HTML.Tag tag)
  {
    return getTag(parent.getElement(childIndex)) == tag;
  }

  /**
   * Gets the Tag for the given Element.
   *
   * @param el The element to get the Tag from.
   * @return The Tag, or null if there is none.
   */
  public static HTML.Tag getTag(Element el)
  {
    return el != null && el.getAttributes() != null ? getTagFromAttributes(el.getAttributes()) : null;
  }

  /**
   * Gets the Tag for the given Element's AttributeSet.
   * Names that are not an HTML.Tag are treated as inline non-empty tags.
   *
   * @param attributes The attribute set to get the tag from.
   * @return The Tag, or null if there is none.
   */
  public static HTML.Tag getTagFromAttributes(AttributeSet attributes)
  {
    // A NameAttribute that is not defined locally gives null. In particular, a name inherited only
    // through a resolve parent is not treated as a tag.
    if (attributes == null || !attributes.isDefined(AttributeSet.NameAttribute))
    {
      return null;
    }

    final Object tagObj = attributes.getAttribute(AttributeSet.NameAttribute);
    final HTML.Tag tag;
    if (tagObj == null)
    {
      tag = null;
    }
    else
    {
      if (tagObj instanceof HTML.Tag)
      {
        tag = (HTML.Tag)tagObj;
      }
      else if("content".equals(tagObj))
      {
        tag = HTML.Tag.CONTENT;
      }
      else
      {
        final String tagString = String.valueOf(tagObj);
        if (log.isDebugEnabled())
        {
          log.debug(
              "Invalid Element passed to getTag: " + tagString +
              ".  Assuming inline non-empty tag");
        }
        // Any other name becomes an ExtraHtmlTag instance that is neither block nor empty, so callers
        // always get a tag object instead of a ClassCastException.
        tag = ExtraHtmlTag.getOrCreate(tagString, false, false);
      }
    }
    return tag;
  }

  /**
   * Finds the ancestor of the given element that has the given tag.
   *
   * @param tag     The tag you're looking for in an ancestor.
   * @param element The element to find an ancestor for.
   * @return The first ancestor Element with the given tag.
   *         If no Element is found for the given tag, null is returned.
   */
  public static Element findAncestorByTag(HTML.Tag tag, Element element)
  {
    Element e = element;
    while (e != null && getTag(e) != tag)
    {
      e = e.getParentElement();
    }
    return e;
  }

  /**
   * Finds nearest ancestor that is not implied.
   *
   * @param el The element to find an ancestor for.
   * @return The first ancestor Element that is not implied.  If all Elements
   *         until the root are implied, this returns null.
   */
  public static Element getNonImpliedAncestor(Element el)
  {
    Element e = el;
    while (e != null && getTag(e) == HTML.Tag.IMPLIED)
    {
      e = e.getParentElement();
    }
    return e;
  }

  /**
   * Finds the nearest ancestor (or the element itself) that is a table cell.
   *
   * @param element The Element to find an ancestor for.
   * @return The first ancestor Element that is a table cell;  null if none.
   */
  public static Element findCellAncestor(Element element) {
    Element e = element;
    while (e != null && !isCellTag(getTag(e)))
    {
      e = e.getParentElement();
    }
    return e;
  }

  /**
   * Gets whether or not an element is a custom element.
   *
   * @param e The element to check.
   * @return True if this is a custom element.  False otherwise.
   */
  public static boolean isCustomImage(Element e)
  {
    return
      getTag(e) == HTML.Tag.IMG &&
      e.getAttributes().getAttribute("iseljcustomtag") != null;
  }

  /**
   * Gets whether or not an element is of a custom element(for custom elements).
   *
   * @param e The element to check.
   * @param customTagsMap The map of custom tags.
   * @return True if this is a custom element.  False otherwise.
   */
  public static boolean isTagOfKind(Element e,
                                    Map<HTML.Tag, CustomTagSpec> customTagsMap)
  {
    final HTML.Tag tag = getTag(e);
    final CustomTagSpec spec;
    // Only ExtraHtmlTag instances can be custom tags, so the standard HTML.Tag constants are never
    // looked up in the map. The spec is assigned inside the condition, which avoids a second map
    // lookup.
    return tag instanceof ExtraHtmlTag
            && (spec = customTagsMap.get(tag)) != null
            && spec.getKind() == 3;
  }

  /**
   * Gets whether or not an element is a script element.
   *
   * @param e The element to check.
   * @return True if this element is a script element.  False otherwise.
   */
  public static boolean isScriptImage(Element e)
  {
    return isCustomImage(e) && "script".equals(e.getAttributes().getAttribute(HTML.Attribute.SRC));
  }

  /**
   * Gets whether or not an element is considered an empty tag.
   *
   * @param e The element to check.
   * @return True if this element's tag is considered empty.  False otherwise.
   */
  public static boolean isEmptyElement(Element e)
  {
    return isEmptyTag(getTag(e));
  }

  /**
   * Gets whether or not an tag is considered an empty tag.
   *
   * @param tag The tag to check.
   * @return True if this tag is considered empty.  False otherwise.
   */
  public static boolean isEmptyTag(HTML.Tag tag)
  {
    boolean isEmpty = false;
    if (tag !=  null)
    {
      if (tag instanceof ExtraHtmlTag)
      {
        isEmpty = ((ExtraHtmlTag)tag).isVoid();
      }
      else
      {
        if (tag == HTML.Tag.IMG || tag == HTML.Tag.APPLET ||
                tag == HTML.Tag.OBJECT || tag == HTML.Tag.COMMENT ||
                tag == HTML.Tag.HR || tag == HTML.Tag.INPUT ||
                tag == HTML.Tag.OPTION || tag == HTML.Tag.SELECT ||
                tag == HTML.Tag.TEXTAREA || tag == HTML.Tag.BR)
        {
          isEmpty = true;
        }
      }
    }
    return isEmpty;
  }

  /**
   * Whether or not the Element is a heading element.
   *
   * @param el The Element to check.
   * @return Whether or the Element is a heading.
   */
  public static boolean isHeading(Element el)
  {
    return isHeadingTag(getTag(el));
  }

  /**
   * Whether or not the Tag is a heading Tag.
   *
   * @param tag The tag to check.
   * @return Whether or the Tag is a heading.
   */
  public static boolean isHeadingTag(HTML.Tag tag)
  {
    return
      tag == HTML.Tag.H1 ||
      tag == HTML.Tag.H2 ||
      tag == HTML.Tag.H3 ||
      tag == HTML.Tag.H4 ||
      tag == HTML.Tag.H5 ||
      tag == HTML.Tag.H6;
  }

  /**
   * Whether or not the Element is the structure for a table.
   *
   * @param el The Element to check.
   * @return Whether or the Element is the structure for a table.
   */
  public static boolean isTableStructure(Element el)
  {
    final HTML.Tag tag = getTag(el);
    return tag == HTML.Tag.TD ||
           tag == HTML.Tag.TH ||
           tag == HTML.Tag.TR ||
           tag == HTML.Tag.TABLE;
  }

  /**
   * Whether or not the tag is a table cell.
   *
   * @param el The Element to check.
   * @return Whether or the tag is a table cell.
   */
  public static boolean isCellElement(Element el)
  {
    return isCellTag(getTag(el));
  }

  /**
   * Whether or not the tag is a table cell.
   *
   * @param tag The Tag to check.
   * @return Whether or the tag is a table cell.
   */
  public static boolean isCellTag(Object tag)
  {
    return tag == HTML.Tag.TD || tag == HTML.Tag.TH;
  }

  /**
   * Whether or not the tag is a table row.
   *
   * @param el The Element to check.
   * @return Whether or the tag is a table row.
   */
  public static boolean isTableRow(Element el)
  {
    final HTML.Tag tag = getTag(el);
    return tag == HTML.Tag.TR;
  }

  /**
   * Whether or not the tag is an html table.
   *
   * @param tag The Tag to check.
   * @return Whether or the tag is an html table.
   */
  public static boolean isTableTag(HTML.Tag tag)
  {
    return tag == HTML.Tag.TABLE;
  }

  /**
   * Whether or the element is an html table.
   *
   * @param e The Element to check.
   * @return Whether or the tag is an html table.
   */
  public static boolean isTable(Element e)
  {
    return isTableTag(getTag(e));
  }

  /**
   * Whether the editor supports the tag: the tags HTML and the editor's own tag registry name, not
   * the unknown tags the parser meets.
   */
  public static boolean isSupported(HTML.Tag tag)
  {
    return tag != null && !(tag instanceof HTML.UnknownTag);
  }

  /**
   * Whether or not the tag is a Block Container.
   *
   * @param t The Tag to check.
   * @return Whether or the tag is a Block Container.
   */
  public static boolean isBlockContainerTag(HTML.Tag t)
  {
    return t == HTML.Tag.BODY ||
           SectionTag.isSection(t) ||
           t == HTML.Tag.FORM ||
           isCellTag(t) ||
           t == HTML.Tag.BLOCKQUOTE ||
           t == HTML.Tag.LI;
  }

  /**
   * Finds the first common ancestor of the two given elements.
   *
   * @param el1 One element
   * @param el2 Another element
   * @return The first common ancestor of the two given elements;
   *         null if none found.
   */
  public static Element findCommonAncestor(Element el1,
                                           Element el2)
  {
    final Set<Element> ancestors1 = new HashSet<Element>();
    Element el = el1;
    // Only strict ancestors are collected, so the element itself is not a candidate. If el2 lies
    // inside el1, the result is el1's parent, not el1. The first match while climbing from el2 is
    // the nearest shared ancestor.
    while ((el = el.getParentElement()) != null)
    {
      ancestors1.add(el);
    }

    el = el2;
    while ((el = el.getParentElement()) != null)
    {
      if (ancestors1.contains(el))
      {
        return el;
      }
    }
    return null;
  }

  public static boolean areAdjacentSiblings(Element el1, Element el2)
  {
    // The offset tests require the two elements to touch with no gap, in either order, besides
    // sharing a parent.
    if ((el1.getParentElement() == el2.getParentElement()) &&
        ((el1.getStartOffset() == el2.getEndOffset()) ||
         (el2.getStartOffset() == el1.getEndOffset())))
    {
      return true;
    }
    return false;
  }

  /**
   * Given an element, This method works its way up the element tree
   * until it finds a list element.
   *
   * Note: If no list is found null will be returned
   *
   * @param el The element to begin the search from
   * @return The list element that was found
   */
  public static Element findEnclosingSpecialAncestor(Element el)
  {
    Element e = el;
    while (e != null && !ListActions.isListElement(e))
    {
      e = e.getParentElement();
    }
    return e;
  }

  /**
   * Given an element, This method works its way up the element tree
   * until it finds a LIST element or a Table Cell(TD or TH) element.
   *
   * <p>
   * Note: If no list is found, or a cell is found first, null will be returned
   * </p>
   *
   * @param el The element to begin the search from
   * @return The list element that was found
   */
  public static Element findEnclosingBlock(Element el)
  {
    Element e = el;
    while (e != null && !ListActions.isListElement(e) &&
           !isCellTag(getTag(e)))
    {
      e = e.getParentElement();
    }

    // A cell ends the search, and the result is then null, so a list outside the enclosing cell is
    // never returned. If the walk ends at null, getTag returns null and the result stays null.
    if (isCellTag(getTag(e)))
    {
      e = null;
    }
    return e;
  }

  /**
   * Return the element at the given depth from the given position.
   *
   * @param document The document to navigate.
   * @param position The position you wish to the Element for.
   * @param depth    A positive integer.
   *
   * @return The ancestor of the character element at the given position, the given
   * number of steps up.
   */
  public static Element getAncestorAtDepth(EditorDocument document,
                                           int position, int depth)
  {
    Element result = document.getCharacterElement(position);
    for (int i = 0; i < depth; i++)
    {
      // This throws a NullPointerException if depth is larger than the number of ancestors above
      // the character element.
      result = result.getParentElement();
    }
    return result;
  }

  /**
   * Counts the steps from the given element down to its first character element.
   *
   * @param el The Element whose nesting depth you want.
   * @return The number of steps, or 0 if the element is a leaf.
   */
  public static int getNestingDepth(Element el)
  {
    if (el.isLeaf())
    {
      return 0;
    }
    final HTMLDocument htmlDoc = ((HTMLDocument) el.getDocument());
    // The target is the character element at the block's start, so the count is the depth down the
    // first branch. The cast requires the element to belong to an HTMLDocument.
    return countAncestorSteps(
      el,
      htmlDoc.getCharacterElement(el.getStartOffset()));
  }

  /**
   * Tells whether or not the element is implied.
   *
   * @param elt The Element to check.
   * @return Whether or not the element is implied.
   */
  public static boolean isImplied(Element elt)
  {
    return getTag(elt) == HTML.Tag.IMPLIED;
  }

  public static boolean isImpliedText(Element elt)
  {
    return isImplied(elt) && !isRuleWrapper(elt);
  }

  /**
   * Tells whether or not the element is an implied Rule.
   *
   * @param elt The Element to check.
   * @return Whether or not the element is implied Rule.
   */
  public static boolean isImpliedRule(Element elt)
  {
    return isImplied(elt) && isRuleWrapper(elt);
  }

  /**
   * Whether or not the Element is a rule wrapper.  A rule wrapper
   * is an Element that has one child and that child is an HR.
   *
   * @param elt The Element to check.
   * @return Whether or not the Element is a rule wrapper.
   */
  private static boolean isRuleWrapper(Element elt)
  {
    return (elt.getElementCount() == 1 &&
            getTag(elt.getElement(0)) == HTML.Tag.HR);
  }

  public static String buildSpanHtml(HTMLDocument document,
                                     AttributeSet attributes,
                                     Element content) throws IOException, BadLocationException
  {
    final StringBuilder sb = new StringBuilder();
    HTML.Tag t = getTagFromAttributes(attributes);
    if (t == null)
    {
      t = HTML.Tag.SPAN;
    }
    String typeTag = "<" + t;

    if (attributes.isDefined(HTML.Attribute.CLASS))
    {
      // The class value goes into the tag exactly as stored, without escaping.
      typeTag += " class=\"" + attributes.getAttribute(HTML.Attribute.CLASS) + "\">";
    }
    else
    {
      typeTag += ">";
    }

    final int elementCount = content.getElementCount();
    for (int j = 0; j < elementCount; j++)
    {
      final Element subels = content.getElement(j);
      final String subHtml = EditLiveWriter.elementToHtml(document, subels);
      // A lone "<br>" child is dropped unless it comes first, so line breaks between runs do not
      // survive in the span. A leading "<br>" is kept because the builder is still empty at that
      // point.
      if (!"<br>".equals(subHtml) || sb.length() == 0)
      { // we'll remove line breaks but not if they break up spans
        // A "<br>" is added only between two non-empty runs, so that separate lines of content
        // stay apart once the unwanted breaks are dropped.
        if (sb.length() > 0 && !subHtml.isEmpty())
        {
          sb.append("<br>"); // this is a line break that we need to preserve
        }
        sb.append(subHtml);
      }
    }
    // The opening tag is inserted last, after the loop, so the length checks in the loop only
    // measure body content. Building the tag first would make the builder look non-empty from the
    // start.
    sb.insert(0, typeTag);
    sb.append("</");
    sb.append(t);
    sb.append('>');
    return sb.toString();
  }

  /**
   * This method will retrieve all the children with a given tag
   *
   * @param el The parent element
   * @param tag The child element tag
   * @return a Collection that contains the element if found
   */
  public static Collection<Element> findChildrenByTag(Element el, HTML.Tag tag)
  {
    // A HashSet is used, so callers get no child order, and duplicates collapse.
    Collection<Element> foundChildren = new HashSet<Element>();
    int elementCount = el.getElementCount();
    for (int i = 0; i < elementCount; i++)
    {
      Element child = el.getElement(i);
      if (child != null)
      {
        HTML.Tag th = getTag(child);
        if (th == tag)
        {
          foundChildren.add(child);
        }
      }
    }
    return foundChildren;
  }

  public static Collection<Element> findChildrenMatching(Element parent, Mapper<Element, Boolean> ftr)
  {
    Collection<Element> foundChildren = new HashSet<Element>();
    for (int i = 0; i < parent.getElementCount(); i++)
    {
      Element child = parent.getElement(i);
      if ((child != null) && ftr.apply(child))
      {
        foundChildren.add(child);
      }
    }
    return foundChildren;
  }

  /**
   * This will get you directly the style value you are interested in
   *
   * @param key The attribute key that you want the value of
   * @param editor editor
   * @param element element
   * @return the style attribute
   */
  public static Object getStyleAttribute(Object key, final EditLivePane editor, final Element element)
  {
    final EditorDocument document = (EditorDocument) editor.getDocument();
    final RuleSource styleSheet = (RuleSource) document.getStyleSheet();

    AttributeSet attributeSet = styleSheet.getOrCreateStyleAttributes(element);

    // There is no style information in this attribute, let's look for
    // a better one using a RunElement with the editor's input attributes
    if (attributeSet.getAttributeCount() == 0)
    {
      // Building the RunElement in a batch runs it through the document's own batch handling. The
      // element has the editor's input attributes and the same parent and range as the original,
      // so style rules resolve as though the caret's typing attributes were applied there.
      attributeSet = document.runBatch(new Thunk<AttributeSet>()
      {
        @Override
        public final AttributeSet get()
        {
          final Element runEl = document.new RunElement(element.getParentElement(),
                                                        editor.getInputAttributes(),
                                                        element.getStartOffset(),
                                                        element.getEndOffset());
          return styleSheet.getOrCreateStyleAttributes(runEl);
        }
      });
    }
    return attributeSet.getAttribute(key);
  }

  /**
   * Finds the element's immediate container.
   *
   * @param element The element to get the container of.
   * @return The Element's immediate container.
   */
  public static Element findEnclosingBlockContainer(Element element)
  {
    Element e = element.getParentElement();
    while (e != null &&
           (!SectionTag.isSection(getTag(e)) &&
            getTag(e) != HTML.Tag.BODY &&
            !isCellTag(getTag(e))))
    {
      e = e.getParentElement();
    }
    return e;
  }

  /**
   * Returns the previous sibling of the given element, or
   * the given element itself if it is the first child or its parent has no other children.
   *
   * @param element The Element whose previous sibling is being requested.
   * @return The previous sibling, or the given element itself if there is none.
   */
  public static Element getPreviousSibling(Element element)
  {
    return getSiblingAt(element, -1);
  }

  /**
   * Returns the next sibling of the given element, or
   * the given element itself if its parent has no other children.
   *
   * @param element The Element whose next sibling is being requested.
   * @return The next sibling, or the given element itself if its parent has no other children.
   */
  public static Element getNextSibling(Element element)
  {
    return getSiblingAt(element, +1);
  }

  /**
   * Returns the sibling of the given element at the given offset.
   *
   * @param element The element.
   * @param offset The offset.
   * @return The sibling of the given element at the given offset, else the given element if no sibling can be found.
   */
  private static Element getSiblingAt(Element element, int offset)
  {
    final Element parent = element.getParentElement();
    final int siblingIndex = getIndexInParent(element) + offset;
    // The parent must not be null, or this throws. When the element is the last child, index +1
    // reaches past the end, and getElement then returns null, not the element itself. An element
    // not found in its parent gets index -1, and -1 + 1 = 0 returns the first child.
    if ((parent.getElementCount() > 1) && (siblingIndex >= 0))
    {
      return parent.getElement(siblingIndex);
    }
    else
    {
      return element;
    }
  }

  /**
   * @param el The element somewhere within an HTML Table.
   * @return The nearest enclosing HTML Table, or null if one cannot be found.
   */
  public static Element findTable(Element el)
  {
    return findAncestorByTag(HTML.Tag.TABLE, el);
  }

  /**
   * @param el The element somewhere within an HTML Row.
   * @return The nearest enclosing HTML Row, or null if one cannot be found.
   */
  public static Element findTableRow(Element el)
  {
    return findAncestorByTag(HTML.Tag.TR, el);
  }

  public static Maybe<Element> findFirstAncestorMatching(Element el, Mapper<Element, Boolean> filter)
  {
    Element e = el;
    while (e != null && !filter.apply(e))
    { // Step up until we find what we're looking for, or null
      e = e.getParentElement();
    }
    return Maybe.ofNullable(e);
  }

  /**
   * @param el The element to find an ancestor block for.
   * @return The nearest element (or the element itself) whose tag passes the block filter, or null if none.
   */
  public static Element findBlockAncestor(Element el)
  {
    return findAncestorMatchingTag(el, SectionTags.isSectionTag);
  }

  /**
   * @param el The element to find an ancestor for.
   * @return The nearest element (or the element itself) whose tag passes the block filter or is a table,
   *         or null if none.
   */
  public static Element findAncestorInTagSet(Element el)
  {
    return findAncestorMatchingTag(el, tableTagFilter);
  }

  /**
   * @param el The element to find the nearest body or table element for.
   * @return The nearest body or table element (or the element itself if it is one), or null if none.
   */
  public static Element findBodyOrTableAncestor(Element el)
  {
    return findAncestorMatchingTag(el, createTagFilter(HTML.Tag.BODY, HTML.Tag.TABLE));
  }

  public static Mapper<HTML.Tag, Boolean> createTagFilter(final HTML.Tag... tags)
  {
    final List<HTML.Tag> list = Arrays.asList(tags);
    return new Mapper<HTML.Tag, Boolean>() {
      @Override public final Boolean apply(final HTML.Tag tag)
      {
        return list.contains(tag);
      }
    };
  }

  private static Element findAncestorMatchingTag(Element el, Mapper<HTML.Tag, Boolean> filter)
  {
    Element ancestor = el;
    while (ancestor != null && !filter.apply(getTag(ancestor)))
    {
      ancestor = ancestor.getParentElement();
    }
    return ancestor;
  }

  /**
   * See if the given element has an int for the given Attribute.
   * @param el the element
   * @param attribute    Attribute the Element should be queried for.
   * @return             If an int attribute is found, it is returned,
   *                     otherwise -1.
   **/
  public static int getIntAttribute(Element el, HTML.Attribute attribute)
    throws NumberFormatException
  {
    int result = -1;
    AttributeSet attributes = el.getAttributes();
    if (attributes.isDefined(attribute))
    {
      // The cast requires the attribute value to be a String. A value that is not numeric throws
      // NumberFormatException instead of returning -1.
      result = Integer.parseInt((String) attributes.getAttribute(attribute));
    }
    return result;
  }

  /**
   * Searches the body of the document for an element with the given id.
   *
   * @param id  The id to search for
   * @param doc The document to search.
   * @return Whether or not an element with the given id was found.
   */
  public static boolean containsElementWithId(String id, Document doc)
  {
    boolean result = false;
    final Element defaultRootElement = doc.getDefaultRootElement();
    final Element body = findChildByTag(HTML.Tag.BODY, defaultRootElement);
    if (body != null)
    {
      final ElementIterator ei = new ElementIterator(body);
      Element el = ei.first();
      // The loop ends once the iterator is past the last element, or on the first match. Content
      // elements carry the attributes of inline tags such as a span under their tag keys, so ids
      // set on those are checked as well.
      while (ei.current() != null)
      {
        final AttributeSet attributes = el.getAttributes();
        if (isContentSet(attributes) && containsIdInAttributes(id, attributes))
        {
          result = true;
        }
        else if (id.equals(attributes.getAttribute(HTML.Attribute.ID)))
        {
          result = true;
        }
        else
        {
          result = false;
        }
        if (result)
        {
          break;
        }
        else
        {
          el = ei.next();
        }
      }
    }
    return result;
  }

  private static boolean containsIdInAttributes(String id, AttributeSet attributeSet)
  {
    for (Enumeration<?> e = attributeSet.getAttributeNames(); e.hasMoreElements();)
    {
      Object name = e.nextElement();
      if (name instanceof HTML.Tag)
      {
        // Every attribute whose key is a tag is assumed to have an AttributeSet as its value. Any
        // other value makes the cast fail.
        if (id.equals(((AttributeSet)attributeSet.getAttribute(name)).getAttribute(HTML.Attribute.ID)))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Collects the td/th elements from the given set of elements.  This
   * walks through the contents of any tables and retrieves the cells within.
   *
   * @param selectedElements Elements whose cells you wish to retrieve.
   * @return A Collection containing all the td/th Elements within the selectedElements.
   */
  public static Collection<Element> collectTableCells(List<Element> selectedElements)
  {
    Collection<Element> tableCells = new HashSet<Element>();
    for (Iterator<Element> iterator = selectedElements.iterator(); iterator.hasNext();)
    {
      Element el = iterator.next();
      HTML.Tag tag = getTag(el);
      if (tag == HTML.Tag.TABLE)
      {
        ElementTable elementTable = new ElementTable(el);
        // Tables delegate to TableEditor for the cells they contain. Other elements fall back to
        // their enclosing cell, if any. The set removes cells reached through more than one
        // selected element.
        tableCells.addAll(TableEditor.collectTableCells(elementTable));
      }
      else if (tag == HTML.Tag.TR)
      {
        tableCells.addAll(findChildrenByTag(el, HTML.Tag.TD));
        tableCells.addAll(findChildrenByTag(el, HTML.Tag.TH));
      }
      else 
      if (tag == HTML.Tag.TD ||
          tag == HTML.Tag.TH)
      {
        tableCells.add(el);
      }
      else
      {
        Element cell = findCellAncestor(el);
        if (cell != null)
        {
          tableCells.add(cell);
        }
      }
    }
    return tableCells;
  }

  public static MutableAttributeSet createTagAttributes(HTML.Tag tag)
  {
    return AttributeCopier.of(AttributeSet.NameAttribute, tag);
  }

  public static boolean isListElement(Element elt)
  {
    final HTML.Tag tag = getTag(elt);
    return ((tag == HTML.Tag.LI) || (tag == HTML.Tag.UL) || (tag == HTML.Tag.OL));
  }

  public static final Mapper<Element, Boolean> listTagFilter = new Mapper<Element, Boolean>()
  {
    @Override
    public final Boolean apply(Element e)
    {
      return ElementUtils.isListElement(e);
    }
  };

  public static boolean isBreak(Element el)
  {
    return (getTag(el) == HTML.Tag.BR);
  }

  public static boolean isParagraphElement(Element el)
  {
    return (StyleType.typeOf(getTag(el)) == StyleType.TYPE_PARAGRAPH);
  }

  /**
   * These attribute sets are shared by every call, and setElementAttributes is passed them on each
   * conversion. They must not be changed after the static setup.
   */
  private static final MutableAttributeSet impliedAttributes = new AttributeSetImpl();
  private static final MutableAttributeSet paragraphAttributes = new AttributeSetImpl();

  static
  {
    impliedAttributes.addAttribute(
              StyleConstants.NameAttribute,
              HTML.Tag.IMPLIED);
    paragraphAttributes.addAttribute(
              StyleConstants.NameAttribute,
              HTML.Tag.P);
  }

  public static void convertToImplied(EditorDocument doc,
                                      Element el)

  {
    log.debug("Converting text to Implied");
    doc.setElementAttributes(
            el,
            impliedAttributes,
            null);
  }

  public static void convertToParagraph(EditorDocument doc,
                                        Element el)

  {
    log.debug("Converting text to Paragraph");
    doc.setElementAttributes(
            el,
            paragraphAttributes,
            null);
  }

  public static boolean isAtBlockBoundaryBefore(Element parent,
                                                int cellOffset)
  {
    if (cellOffset == 0)
    {
      return true;
    }
    // cellOffset is a child index within parent. The position counts as a boundary when there is
    // no previous sibling or that sibling is a block or a table.
    final Element precedingChild = parent.getElement(cellOffset - 1);
    final HTML.Tag precedingTagName = getTag(precedingChild);
    return matchesTableFilter(precedingTagName);
  }

  private static boolean matchesTableFilter(HTML.Tag tag)
  {
    return tableTagFilter.apply(tag);
  }

  public static boolean isAtBlockBoundaryAfter(Element parent,
                                               int cellOffset)
  {
    // The mirror case: the last child, or a following block or table sibling, counts as a
    // boundary.
    if (cellOffset == parent.getElementCount() - 1)
    {
      return true;
    }
    final Element nextChild = parent.getElement(cellOffset + 1);
    final HTML.Tag nextTagName = getTag(nextChild);
    return matchesTableFilter(nextTagName);
  }

  /**
   * Returns true if this Element has one of the given Attributes.
   *
   * @param el   The Element to check the Attributes of.
   * @param attr A Attribute to look for.
   * @param attr2 A Attribute to look for.
   * @return True if this Element has one of the given Attributes.
   */
  public static boolean hasAnyAttribute(Element el, Object attr, Object attr2)
  {
    final AttributeSet attributes = el.getAttributes();
    return attributes.isDefined(attr) || attributes.isDefined(attr2);
  }

  /**
   * Returns true if the Element has the given Tag for its Element Tag Attribute.
   *
   * @param el  The Element to check the attributes of.
   * @param tag The Tag to check against.
   * @return True if the Element has the given Tag for its Element Tag Attribute;  false otherwise.
   */
  public static boolean hasTagAttribute(Element el, HTML.Tag tag)
  {
    return matchesTag(el.getAttributes(), tag);
  }

  /**
   * Checks whether the attributes belong to a CONTENT element.
   *
   * <p>
   * CONTENT is the implied LEAF tag in the DTD.
   * </p>
   *
   * @param attributes The attributes to check.
   * @return True if it is a CONTENT element;  false otherwise.
   */
  public static boolean isContentSet(AttributeSet attributes)
  {
    return matchesTag(attributes, HTML.Tag.CONTENT);
  }

  private static boolean matchesTag(AttributeSet as, HTML.Tag tag)
  {
    return getTagFromAttributes(as) == tag;
  }

  public static boolean isParagraphTag(HTML.Tag tag)
  {
    return StyleType.typeOf(tag) == StyleType.TYPE_PARAGRAPH;
  }

  public static boolean isNewlineContent(Element e)
  {
    boolean result;
    try
    {
      result = ElementUtils.hasTagAttribute(e, HTML.Tag.CONTENT) && 
             e.getEndOffset() - e.getStartOffset() == 1 &&
             "\n".equals(e.getDocument().getText(e.getStartOffset(), 1));
    }
    catch(BadLocationException e1)
    {
      result = false;
    }
    return result;
  }

  /**
   * Collects the non-implied ancestors of the given Collection of Elements (leaves start
   * from their parent).  This calls the given callback once for each distinct ancestor found.
   *
   * @param docElements The Collection of Elements to collect from.
   * @param callback The callback to execute for each element found.
   *
   * @return A Collection of the distinct non-implied ancestors that were found.
   */
  public static Collection<Element> collectContainers(Collection<Element> docElements,
                                                      ValueConsumer<Element> callback)
  {
    final Set<Element> elements = new HashSet<Element>();
    for (Iterator<Element> it = docElements.iterator(); it.hasNext();)
    {
      Element el = it.next();
      // A leaf starts from its parent so that containers are found, not the text runs. The set
      // keeps the callback to one call for each distinct container, in the order first met.
      if (el.isLeaf())
      {
        el = el.getParentElement();
      }
      el = getNonImpliedAncestor(el);
      if (el != null && !elements.contains(el))
      {
        callback.apply(el);
        elements.add(el);
      }
    }
    return elements;
  }

  public static boolean hasCustomTagId(Element el)
  {
    final Object id = el.getAttributes().getAttribute(HTML.Attribute.ID);
    final boolean hasId;
    if (id != null)
    {
      // The prefix check ignores case, through the default-locale toLowerCase.
      final String cleanId = id.toString().toLowerCase();
      hasId = cleanId.startsWith("elcustomtag") ||
              cleanId.startsWith("eljavascripttag") ||
              cleanId.startsWith("elbookmark");
    }
    else
    {
      hasId = false;
    }
    return hasId;
  }

  /**
   * Finds the nearest ancestor with the given tag name.
   *
   * @param name The lowercase tag name to find.
   * @param e The element to find an ancestor for.
   *
   * @return the nearest ancestor with the given name, otherwise null
   */
  public static Element findAncestorByName(String name, Element e)
  {
    Element result = e;
    // Elements may have a null name. The match ignores case.
    while (result != null && !result.getName().equalsIgnoreCase(name))
    {
      result = result.getParentElement();
    }
    return result;
  }

  /**
   * Tells whether or not the element is a single character(which begins
   * at the start of the element and ends at the start + 1 of the element)
   */
  public static boolean isSingleCharacter(Element element)
  {
    final boolean singleChar;
    if (element.getStartOffset() + 1 == element.getEndOffset())
    {
      singleChar = true;
    }
    else
    {
      singleChar = false;
    }
    return singleChar;
  }

  /**
   * Gets the wrapper element for the given tag type if the given editor currently contains
   * a single element of that tag type that is selected.  Otherwise, this
   * returns null.
   *
   * @param editor The editor to check.
   * @param type   The tag to look for.
   * @return The wrapper Element.
   */
  public static Element getSelectedElementOfTag(EditLivePane editor, HTML.Tag type)
  {
    Element result = null;
    EditorCaret caret = (EditorCaret) editor.getCaret();
    List rangeElements = caret.getRangeElements();
    if (rangeElements.size() == 1)
    {
      if (rangeElements.get(0) != null)
      {
        Element range = (Element)rangeElements.get(0);
        final AttributeSet attributes = range.getAttributes();
        if (attributes != null)
        {
          final Object tag = attributes.getAttribute(AttributeSet.NameAttribute);
          // The tag is compared by identity against the raw NameAttribute, without the string
          // normalisation that getTag does.
          if (tag == type)
          {
            result = range;
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns all the attribute names of the attribute set for the given element
   *
   * @param element The element whose attribute set you want the attribute names of.
   * @return All the attribute names of the attribute set for the given element.
   */
  public static Enumeration<Object> getElementAttributeNames(Element element)
  {
    return (Enumeration<Object>)element.getAttributes().getAttributeNames();
  }

  /**
   * Checks whether e2 overlaps the range of e1.
   *
   * @param e1 e1
   * @param e2 e2
   * @return Returns true if the two elements overlap with each other
   */
  public static boolean overlapsElement(Element e1, Element e2)
  {
    final int e2Start = e2.getStartOffset();
    final int e1Start = e1.getStartOffset();
    // e2 starts strictly inside e1. Example: e1 spans 10..20 and e2 starts at 15, so they overlap
    // whatever e2's end is; an e2 starting at 20 does not count.
    if (e2Start > e1Start && e2Start < e1.getEndOffset())
    {
      return true;
    }

    final int e2End = e2.getEndOffset();
    // When both start together, an e2 that ends before e1 lies inside e1 and counts as an overlap.
    if (e2Start == e1Start &&
        e2End < e1.getEndOffset())
    {
      return true;
    }

    //Inner spans
    if (e2Start == e1Start)
    {
      // With equal starts and an e2 at least as long as e1, walk up through e1's ancestors that
      // cover exactly e2's range. If e2 is one of them, e2 is only a wrapper around e1 and this
      // returns false. Otherwise the two still share a start, so they are treated as overlapping.
      Element parentBlock = e1.getParentElement();
      while (parentBlock != null &&
             parentBlock.getStartOffset() == e2Start &&
             parentBlock.getEndOffset() == e2End)
      {
        if (parentBlock == e2)
        {
          return false;
        }
        parentBlock = parentBlock.getParentElement();
      }
      return true; // The two elements overlap
    }

    return false;
  }

  /**
   * Convenience method for grabbing the value from a specific attribute.
   */
  public static Maybe<Object> getAttributeValue(final Element e, Object attributeName)
  {
    return Maybe.ofNullable(e.getAttributes().getAttribute(attributeName));
  }

  public static Maybe<Element> findAncestorCell(Element before)
  {
    final Mapper<Element, Boolean> isCell = new Mapper<Element, Boolean>() {
      @Override
      public Boolean apply(final Element e) {
        final HTML.Tag tag = getTag(e);
        return tag == HTML.Tag.TD || tag == HTML.Tag.TH;
      }
    };
    Element e = before;
    while (e != null) {
      if (isCell.apply(e)) {
        return Maybe.some(e);
      } else {
        e = e.getParentElement();
      }
    }
    return Maybe.empty();
  }
}
