/*
 * Strips formatting from the current selection. apply first runs the inherited character-format
 * apply, where this action counts every attribute set as matching and removes every key from
 * attributeKeys. For a collapsed caret inside a heading, it then selects the line.
 * clearSelectionAttributes then gathers the elements covered by the selection and rewrites their
 * attributes through the DocumentModifier. The caret state saved before that step is restored at
 * the end, so any temporary line selection is undone.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ClearFormatting extends CharacterFormatAction {

  /**
   * Instances are only created inside apply.
   */
  private ClearFormatting() {}

    public static void apply(DocumentModifier doc, final EditLivePane editor, EditLiveEditorKit kit) {
        new ClearFormatting().apply(doc, editor, kit.getComponentCallback());

        EditorCaret caret = editor.getLorvoriaCaret();
        // The state is saved after the inherited apply but before the line selection, so restoring
        // it at the end drops that selection.
        EditorCaret.CaretState caretState = caret.saveState();
        // With a collapsed caret, isInSelection would accept almost no element, so a caret inside
        // a heading first gets its line selected to give the block pass a range.
        if (caret.getSelectionStart() == caret.getSelectionEnd() && ElementUtils.findFirstAncestorMatching(caret.getDotElement(), new Mapper() {
            @Override
            public Object apply(Object o) {
                return ElementUtils.isHeading((Element) o);
            }
        }).isPresent()) {
            new SelectLineAction().actionPerformed(new ActionEvent(editor, -1, "selectLineAction"));
        }
        clearSelectionAttributes(doc, editor);
        caret.restoreState(caretState);
    }

  @Override
  protected final boolean matches(AttributeSet attrs) { return true; }

  @Override
  protected final boolean isAppliedAt(EditLivePane editor) {
    // The format is never reported as present at the caret.
    return false;
  }

  @Override
  protected final void applyTo(MutableAttributeSet attributes) {
    // nothing to add; this action only removes formatting
  }

  @Override
  protected final void removeFrom(MutableAttributeSet attributes) {
    // Each key from a freshly built attributeKeys list is removed from the set.
    for (Object att : attributeKeys()) {
      attributes.removeAttribute(att);
    }
  }

  @Override
  protected final List<?> getAffectedKeys() {
    return attributeKeys();
  }

  /**
   * A new list is built on each call. It holds the inline tags, CLASS, every CSS key except WIDTH
   * and HEIGHT, and the border style keys.
   */
  static List<?> attributeKeys() {
    List<Object> atts = new ArrayList<Object>(20);
    atts.add(HTML.Tag.B);
    atts.add(HTML.Tag.STRONG);
    atts.add(HTML.Tag.I);
    atts.add(HTML.Tag.EM);
    atts.add(HTML.Tag.U);
    atts.add(HTML.Attribute.CLASS);
    atts.add(HTML.Tag.FONT);
    atts.add(HTML.Tag.STRIKE);
    atts.add(HTML.Tag.S);
    atts.add(HTML.Tag.SUP);
    atts.add(HTML.Tag.SUB);
    atts.add(HTML.Tag.SMALL);
    ArrayList<CSS.Attribute> css = new ArrayList<CSS.Attribute>(Arrays.asList(CSS.getAllAttributeKeys()));
    // WIDTH and HEIGHT are left out, so clearing keeps element sizes.
    css.removeAll(Arrays.asList(new CSS.Attribute[]{CSS.Attribute.WIDTH, CSS.Attribute.HEIGHT}));
    atts.addAll(css);
    atts.addAll(Arrays.asList(CssAttributes.borderStyles));
    return atts;
  }

/**
 * Collects three kinds of elements: range elements lying inside the selection with all their
 * descendants and enclosing ancestors, the selected table cells with fully selected rows, and the
 * whole table.
 */
private static void clearSelectionAttributes(DocumentModifier doc, EditLivePane editor) {
  final EditLivePane pane = editor;
  Set<Element> elements = new HashSet<Element>();
  EditorCaret caret = (EditorCaret)pane.getCaret();
  for (Element rangeElement : caret.getRangeElements()) {
    if (isInSelection(pane, rangeElement)) {
      elements.add(rangeElement);
      collectChildren(rangeElement, elements);
      Element parent = rangeElement.getParentElement();
      // Climbing stops at the first ancestor that reaches outside the selection.
      while (parent != null && isInSelection(pane, parent)) {
        elements.add(parent);
        parent = parent.getParentElement();
      }
    }
  }

  if (caret.isInSelection()) {
      List<Element> selectedElements = new ArrayList<Element>(caret.getSelectedElementsView());
      // The table grid is built from the root of the first selected cell.
      ElementTable table = new ElementTable(EditorCaret.getRootOfElement(selectedElements.get(0)));

      elements.addAll(selectedElements);

      // a row counts as selected when every displayed cell in it is selected
      for (Element selectedElement : selectedElements) {
        Element trElement = ElementUtils.findAncestorByTag(HTML.Tag.TR, selectedElement);
        // The contains check skips a row that has already been added.
        if (!elements.contains(trElement)) {
          int selRow = table.find(selectedElement).y;
          boolean newRow = true;
          // For example, with 3 display columns and selected cell in row r, the TR is added only
          // if the cells at (r,0), (r,1) and (r,2) are all selected; one unselected cell leaves
          // the row out.
          for (int i = 0; i < table.getDisplayColumns(); i++) {
            if (!selectedElements.contains(table.getElement(selRow, i))) {
              newRow = false;
              break;
            }
          }
          if (newRow) {
            elements.add(trElement);
          }
        }
      }

      // The table element itself is cleared only when every cell is selected.
      if (table.getCellCount() == selectedElements.size()) {
        elements.add(table.getTableElement());
      }
    }

  List allowed = attributeKeys();
  for (Element element : elements) {
    AttributeSet attrs = element.getAttributes();
    HTML.Tag htmlTag = (HTML.Tag) attrs.getAttribute(StyleConstants.NameAttribute);
    // Each element gets its own copy, because the block branch appends extra keys to it.
    List atts = new ArrayList(allowed);
    // Holds the replacement values handed to setElementAttributes together with the keys to strip.
    MutableAttributeSet cleanedAttrs = new AttributeSetImpl();
    if (htmlTag.isBlock()) {
      // A block of paragraph StyleType whose tag is neither P nor IMPLIED is given the name P.
      if (StyleType.typeOf(htmlTag) == StyleType.TYPE_PARAGRAPH && (htmlTag != HTML.Tag.P && htmlTag != HTML.Tag.IMPLIED)) {
        cleanedAttrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
      }
      atts.add(HTML.Attribute.CLASS);
      atts.add(HTML.Attribute.STYLE);
      // Table, row and cell elements also lose their border, alignment, padding, spacing and
      // background attributes.
      if (ElementUtils.isCellTag(htmlTag) || htmlTag == HTML.Tag.TR || htmlTag == HTML.Tag.TABLE) {
        atts.add(HTML.Attribute.BORDER);
        atts.add(HTML.Attribute.ALIGN);
        atts.add(HTML.Attribute.CELLPADDING);
        atts.add(HTML.Attribute.CELLSPACING);
        atts.add(HTML.Attribute.BACKGROUND); 
        atts.add(HTML.Attribute.BGCOLOR);
        if (htmlTag == HTML.Tag.TABLE) {
          // A table keeps only the presence of these attributes, normalised to border 1 and
          // padding and spacing 0.
          if (attrs.isDefined(HTML.Attribute.BORDER)) {
            cleanedAttrs.addAttribute(HTML.Attribute.BORDER, "1");
          }
          if (attrs.isDefined(HTML.Attribute.CELLPADDING)) {
            cleanedAttrs.addAttribute(HTML.Attribute.CELLPADDING, "0");
          }
          if (attrs.isDefined(HTML.Attribute.CELLSPACING)) {
            cleanedAttrs.addAttribute(HTML.Attribute.CELLSPACING, "0");
          }
        }
      }
      doc.setElementAttributes(element, cleanedAttrs, atts);
    } else if (attrs.isDefined(HTML.Tag.SPAN)) {
      atts.add(HTML.Tag.SPAN);
      AttributeSet spanAttributes = (AttributeSet) attrs.getAttribute(HTML.Tag.SPAN);
      if (spanAttributes.isDefined(CSS.Attribute.VERTICAL_ALIGN)) {
        AttributeSetImpl spans = new AttributeSetImpl();
        spans.addAttribute(CSS.Attribute.VERTICAL_ALIGN, spanAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN));
        cleanedAttrs.addAttribute(HTML.Tag.SPAN, spans);
      }
      doc.setElementAttributes(element, cleanedAttrs, atts);
    } else if (attrs.isDefined(HTML.Tag.A)) {
      // A is not in the key list, so the link survives and only its formatting keys go. Inline
      // elements with neither SPAN nor A are left unchanged here.
      doc.setElementAttributes(element, cleanedAttrs, atts);
    }
  }
}

  private static boolean isInSelection(EditLivePane editor, Element element) {
    // The end bound is one past the selection end. With a selection of 10 to 20, an element
    // spanning 10 to 21 counts and one spanning 10 to 22 does not.
    return element.getStartOffset() >= editor.getSelectionStart() &&
      element.getEndOffset() <= (editor.getSelectionEnd() + 1);
  }

  private static void collectChildren(Element element, Set<Element> elements) {
    // Recurses depth first through branch elements; leaf elements end the recursion.
    if (element instanceof AbstractDocument.BranchElement) {
      AbstractDocument.BranchElement bel = (AbstractDocument.BranchElement)element;
      for (Enumeration<?> nodeEnum = bel.children(); nodeEnum.hasMoreElements();) {
        Element childElement = (Element) nodeEnum.nextElement();
        elements.add(childElement);
        collectChildren(childElement, elements);
      }
    }
  }

  @Override
  public final Collection<TextEvent> createEvents(EditLivePane editor) {
        // Clearing emits no toggle events.
        return Collections.emptyList();
  }
}
