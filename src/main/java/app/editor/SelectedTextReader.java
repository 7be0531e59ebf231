/*
 * Reads the editor's current selection as an HTML fragment. getSelectedText orders the selection
 * ends and runs selectedTextSupplier through htmlCleaner.runWithinRange. The supplier finds the
 * element that encloses the selection, writes the range with EditLiveWriter, normalizes it with
 * textNormalizer, and strips it to the body while keeping the enclosing tags named by the ancestor
 * list. Any failure is logged and yields an empty string.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;

import java.io.StringWriter;
import java.util.LinkedList;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class SelectedTextReader {
  private static final Log log = LogFactory.getLog(SelectedTextReader.class);
  private final EditLivePane editor;
  private final HTMLDocument document;
  private final EditorController context;
  private final RangeGuard htmlCleaner;
  /**
   * Reads textNormalizer only when get is called, after the constructor has assigned it, even
   * though that field is declared below.
   */
  private final Thunk<String> selectedTextSupplier = new Thunk() {
    public final Object get() {
      return readSelectedText();
    }

    private String readSelectedText() {
      try {
        // A backward selection is reordered, for example ends 40 and 10 give start 10 and end 40.
        final int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        final int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        Element commonAncestor;
        // With the caret inside a selected object, the ancestor is the dot element's parent,
        // except that a table sitting directly in a TD is used itself.
        if (editor.getLorvoriaCaret().isInSelection()) {
          final Element hitElement = editor.getLorvoriaCaret().getDotElement();
          final HTML.Tag hitTag = ElementUtils.getTag(hitElement);
          final HTML.Tag parentTag = ElementUtils.getTag(hitElement.getParentElement());
          commonAncestor = hitTag == HTML.Tag.TABLE && parentTag == HTML.Tag.TD ? hitElement : hitElement.getParentElement();
        } else {
          // Otherwise the paragraphs at both ends are compared, and their common ancestor is used
          // when they differ.
          final Element startAncestor = document.getParagraphElement(start);
          final Element endAncestor = document.getParagraphElement(end);
          commonAncestor = startAncestor == endAncestor ? startAncestor : ElementUtils.findCommonAncestor(startAncestor, endAncestor);
        }
        // replace TR with TABLE if all table rows are to be copied
        final boolean seemsToBeAWholeTable =
          ElementUtils.getTag(commonAncestor) == HTML.Tag.TR &&
            commonAncestor.getParentElement().getStartOffset() == commonAncestor.getStartOffset() &&
            commonAncestor.getParentElement().getEndOffset() == commonAncestor.getEndOffset();
        if (seemsToBeAWholeTable) commonAncestor = commonAncestor.getParentElement();
        final StringWriter writer = new StringWriter();
        // The length passed is end - start, so exactly the selected range is written.
        EditLiveWriter.create(writer, document, start, end - start, context.getConfig(), Maybe.empty()).write();
        String content = writer.toString().trim();
        // The writer's output is trimmed first, and then passed through textNormalizer.serialize.
        content = textNormalizer.serialize(content);
        final LinkedList ancestorNames = EditLiveWriter.ancestorNames(commonAncestor);
        // The ancestor's own tag is added in front only when the selection lies inside its bounds
        // and it is not part of a table's structure.
        if (start >= commonAncestor.getStartOffset() && end <= commonAncestor.getEndOffset() &&
          !ElementUtils.isTableStructure(commonAncestor)) {
          ancestorNames.addFirst(commonAncestor.getName());
        }
        content = EditLiveWriter.extractBody(content, ancestorNames);
        return content;
      } catch (Exception e) {
        log.error("Failed to find currently selected text.", e);
        return "";
      }
    }
  };
  private final HtmlConverter textNormalizer;

  public SelectedTextReader(EditLivePane editor, HTMLDocument document, EditorController context) {
    this.editor = editor;
    this.document = document;
    this.context = context;
    this.htmlCleaner = new RangeGuard(this.context);
    this.textNormalizer = new HtmlConverter(this.context);
  }

  public final String getSelectedText() {
    final int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
    final int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
    return htmlCleaner.runWithinRange(start, end, selectedTextSupplier);
  }
}
