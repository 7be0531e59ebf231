/*
 * Toggles subscript and superscript. With a cell selection, each selected cell is set or cleared
 * according to the first cell's first character. Otherwise the toggle only acts when the
 * paragraph's style sheet does not already set that alignment. It then selects the word under a
 * collapsed caret. If nothing ends up selected, it edits the input attributes; if text is
 * selected, it adjusts the character attributes over the selection and restores the caret.
 * Instances report the matching on or off event.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditLiveEditorKit;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Toggle support for HTML vertical align.
 */
public class VerticalAlignToggle implements TextEventSource {
  private static final Log log = LogFactory.getLog(VerticalAlignToggle.class);
  /**
   * Chooses whether createEvents reports the superscript or the subscript event pair.
   */
  private final boolean superscript;

  public VerticalAlignToggle(boolean superscript) {
    this.superscript = superscript;
  }

  public static void toggleSubscript(DocumentModifier doc, EditLivePane editor) {
    EditorCaret caret = (EditorCaret) editor.getCaret();
    if (caret.isInSelection()) {
      MutableAttributeSet attributes = AttributeCopier.createDefault();
      // SUP and vertical-align are also stripped, so turning on subscript replaces any
      // superscript.
      List<?> attrs = FixedLists.listOf(CSS.Attribute.VERTICAL_ALIGN, HTML.Tag.SUB, HTML.Tag.SUP);
      Element element = caret.getSelectedElementsView().iterator().next();
      // If the first cell's first character is already subscript, attributes stays empty and
      // applying it only strips the keys, which turns subscript off in every selected cell.
      if (!hasSubscript(((StyledDocument) editor.getDocument()).getCharacterElement(element.getStartOffset()).getAttributes())) {
        attributes.addAttribute(HTML.Tag.SUB, new AttributeSetImpl());
      }
      applyToRuns(doc, caret, attributes, attrs);
    } else {
      EditorDocument styleDoc = (EditorDocument)editor.getDocument();
      Element paragraphElement = styleDoc.getParagraphElement(editor.getCaretPosition());
      RuleSource source = (RuleSource)styleDoc.getStyleSheet();
      ViewAttributeSet original = source.getOrCreateStyleAttributes(paragraphElement);
      // When the paragraph style already aligns to sub, nothing is changed.
      if (!hasVerticalAlign("sub", original)) {
        int caretPosition = editor.getCaretPosition();
        EditorCaret.CaretState cookie = caret.saveState();
        // getSelectedText returns null for an empty selection, so the null branch runs when the
        // caret sat on whitespace and no word was selected.
        selectWordIfCollapsed(editor);

        String selectedText = editor.getSelectedText();
        if (selectedText == null) {
          AttributeSet attrSet = editor.getInputAttributes();
          // Turning off removes every vertical-align form from the input attributes, including the
          // span's, and drops the span once it is empty.
          if (hasSubscript(attrSet)) {
            MutableAttributeSet attributeSet = editor.getInputAttributes();
            attributeSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
            attributeSet.removeAttribute(HTML.Tag.SUB);
            attributeSet.removeAttribute(HTML.Tag.SUP);
            MutableAttributeSet spanAttrs = (MutableAttributeSet)attributeSet.getAttribute(HTML.Tag.SPAN);
            if (spanAttrs != null) {
              final MutableAttributeSet newSet = AttributeCopier.copyOf(spanAttrs);
              newSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
              if (newSet.getAttributeCount() == 0) {
                attributeSet.removeAttribute(HTML.Tag.SPAN);
              } else {
                attributeSet.addAttribute(HTML.Tag.SPAN, newSet);
              }
            }
          } else {
            MutableAttributeSet newAttributes = AttributeCopier.createDefault();
            newAttributes.addAttribute(HTML.Tag.SUB, new AttributeSetImpl());
            final MutableAttributeSet currentAttributes = editor.getInputAttributes();
            // SUP is removed before SUB is added, so the two are never both set.
            currentAttributes.removeAttribute(HTML.Tag.SUP);
            currentAttributes.addAttributes(newAttributes);
          }
          editor.setCaretPosition(caretPosition);
          editor.requestFocus();
        } else {
          // The on or off decision comes from the input attributes, not from the selected text.
          boolean addSubscript = !hasSubscript(editor.getInputAttributes());
          MutableAttributeSet newAttributes = AttributeCopier.createDefault();
          if (addSubscript) {
            newAttributes.addAttribute(HTML.Tag.SUB, new AttributeSetImpl());
          }
          List<?> attrs = FixedLists.listOf(HTML.Tag.SUB, HTML.Tag.SUP, CSS.Attribute.VERTICAL_ALIGN);
          applyAttributes(doc, newAttributes, attrs, editor.getSelectionStart(), editor.getSelectionEnd());
          ((EditLiveEditorKit)editor.getEditorKit()).updateCaret(editor);
          // Puts back the caret saved before any temporary word selection, as CharacterFormatAction does.
          caret.restoreState(cookie);
        }
        editor.requestFocus();
      }
    }
  }

  private static void applyToRuns(DocumentModifier doc, EditorCaret caret, MutableAttributeSet attributes, List<?> attrs) {
    // Example: a cell spanning 5 to 9 is formatted over 5 to 8, while a cell spanning 5 to 6 keeps
    // 5 to 6, since max(6, 5) is 6.
    for (Element selectedElement : caret.getSelectedElementsView()) {
      // Short of the cell's closing newline unless that is all it holds, as other formatting over
      // cells: formatted apart from text of other formatting, it wrote an empty tag after it.
      applyAttributes(doc, attributes, attrs, selectedElement.getStartOffset(),
          Math.max(selectedElement.getStartOffset() + 1, selectedElement.getEndOffset() - 1));
    }
  }

  /**
   * Unlike subscript, the paragraph style check runs before the cell selection test, and both
   * "super" and "sup" count.
   */
  public static void toggleSuperscript(DocumentModifier doc, EditLivePane editor) {
    EditorDocument styleDoc = (EditorDocument)editor.getDocument();
    Element paragraphElement = styleDoc.getParagraphElement(editor.getCaretPosition());
    RuleSource source = (RuleSource)styleDoc.getStyleSheet();
    ViewAttributeSet original = source.getOrCreateStyleAttributes(paragraphElement);
    if (!(hasVerticalAlign("super", original) || hasVerticalAlign("sup", original))) {

      EditorCaret caret = (EditorCaret) editor.getCaret();
      if (caret.isInSelection()) {
        MutableAttributeSet attributes = new AttributeSetImpl();
        List<?> attrs = FixedLists.listOf(CSS.Attribute.VERTICAL_ALIGN, HTML.Tag.SUP, HTML.Tag.SUB);
        Element element = caret.getSelectedElementsView().iterator().next();
        // As in subscript, an already superscript first character leaves attributes empty, so
        // applying it clears superscript in every cell.
        if (!hasSuperscript(((StyledDocument) editor.getDocument()).getCharacterElement(element.getStartOffset()).getAttributes())) {
          attributes.addAttribute(HTML.Tag.SUP, new AttributeSetImpl());
        }
        applyToRuns(doc, caret, attributes, attrs);
      } else {
        int caretPosition = editor.getCaretPosition();
        EditorCaret.CaretState cookie = caret.saveState();
        selectWordIfCollapsed(editor);

        String selectedText = editor.getSelectedText();
        if (selectedText == null) {
          // Turning off edits the nested span first, then removes the top-level keys.
          if (hasSuperscript(editor.getInputAttributes())) {
            MutableAttributeSet attributeSet = editor.getInputAttributes();
            MutableAttributeSet spanAttrs = (MutableAttributeSet)attributeSet.getAttribute(HTML.Tag.SPAN);
            if (spanAttrs != null) {
              final MutableAttributeSet newSet = AttributeCopier.copyOf(spanAttrs);
              newSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
              if (newSet.getAttributeCount() == 0) {
                attributeSet.removeAttribute(HTML.Tag.SPAN);
              } else {
                attributeSet.addAttribute(HTML.Tag.SPAN, newSet);
              }
            }
            attributeSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
            attributeSet.removeAttribute(HTML.Tag.SUP);
            attributeSet.removeAttribute(HTML.Tag.SUB);
          } else {
            // SUB is removed before SUP is added, keeping the two exclusive in the input
            // attributes.
            MutableAttributeSet newAttributes = new AttributeSetImpl();
            newAttributes.addAttribute(HTML.Tag.SUP, new AttributeSetImpl());
            final MutableAttributeSet currentAttributes = editor.getInputAttributes();
            currentAttributes.removeAttribute(HTML.Tag.SUB);
            currentAttributes.addAttributes(newAttributes);
          }
          editor.setCaretPosition(caretPosition);
        } else {
          boolean addSuperscript = !hasSuperscript(editor.getInputAttributes());
          MutableAttributeSet newAttributes = new AttributeSetImpl();
          if (addSuperscript) {
            newAttributes.addAttribute(HTML.Tag.SUP, new AttributeSetImpl());
          }
          // These are the same three keys as in the subscript path, so any prior script alignment
          // is replaced.
          List<Object> attrs = new ArrayList<Object>();
          attrs.add(HTML.Tag.SUP);
          attrs.add(HTML.Tag.SUB);
          attrs.add(CSS.Attribute.VERTICAL_ALIGN);
          applyAttributes(doc, newAttributes, attrs, editor.getSelectionStart(), editor.getSelectionEnd());
          ((EditLiveEditorKit)editor.getEditorKit()).updateCaret(editor);
          caret.restoreState(cookie);
        }
        editor.requestFocus();
      }
    }
  }

  private static void selectWordIfCollapsed(EditLivePane editor) {
    // A word is selected only when the selection is empty and the caret is not on whitespace.
    if ((editor.getSelectionStart() == editor.getSelectionEnd())
          && !DocumentTextUtil.isWhitespaceAt(editor, editor.getCaretPosition())) {
        SelectWordAction selectWordAction = new SelectWordAction();
        selectWordAction.actionPerformed(new ActionEvent(editor, 1, "selectWordAction"));
    }
  }

  private static void applyAttributes(DocumentModifier doc, AttributeSet newAttributes, Collection<?> attrs, int start, int end) {
    // An empty range is skipped. A BadLocationException is logged and not rethrown.
    if (start != end) {
      try {
        doc.adjustCharacterAttributes(start, end, newAttributes, attrs);
      } catch (BadLocationException e) {
        log.error("Failed to apply sub.", e);
      }
    }
  }

  private static boolean hasSuperscript(AttributeSet set) {
    // True when there is a SUP tag or a vertical-align token of "sup" or "super".
    boolean hasSuper = false;
    if (set.getAttribute(HTML.Tag.SUP) != null) {
      hasSuper = true;
    } else if (hasVerticalAlign("sup", set) || hasVerticalAlign("super", set)) {
      hasSuper = true;
    }
    return hasSuper;
  }

  private static boolean hasSubscript(AttributeSet set) {
    // True when there is a SUB tag or a vertical-align token of "sub".
    boolean hasSub = false;
    if (set.getAttribute(HTML.Tag.SUB) != null) {
      hasSub = true;
    } else if (hasVerticalAlign("sub", set)) {
      hasSub = true;
    }
    return hasSub;
  }

  private static boolean hasVerticalAlign(String value, AttributeSet set) {
    boolean hasVertAlign = false;
    Object align = set.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
    if (align != null) {
      // The value is split on whitespace and compared case-insensitively, so "baseline SUB"
      // matches "sub" but "subscript" does not.
      StringTokenizer tok = new StringTokenizer(String.valueOf(align));
      while (tok.hasMoreElements()) {
        String next = tok.nextToken();
        if (next.equalsIgnoreCase(value)) {
          hasVertAlign = true;
          break;
        }
      }
    }
    return hasVertAlign;
  }

  @Override
  public final Collection<TextEvent> createEvents(EditLivePane editor) {
    // Reads the editor's input attributes, not the selected text, to choose the on or off code.
    return Collections.singleton(EventFactory.create(superscript ?
      (hasSuperscript(editor.getInputAttributes()) ?
        TextEvent.SCRIPT_UPDATE_SUP_ON : TextEvent.SCRIPT_UPDATE_SUP_OFF)
      : (hasSubscript(editor.getInputAttributes()) ?
      TextEvent.SCRIPT_UPDATE_SUB_ON : TextEvent.SCRIPT_UPDATE_SUB_OFF)));
  }

  @Override
  public final void reset() {}
}
