package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.Collection;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * <p>Handles Delete and Backspace key presses in tables, and with track changes on anywhere.</p>
 */
public class TableKeyHandler implements Serializable {
  private final EditLivePane editor;
  private final KeyCallback callback;

  private static final Log log = LogFactory.getLog(TableKeyHandler.class);

  /**
   * Instantiate a new TableKeyHandler for the specified EditLivePane.
   * @param callback The callback that is notified when a key event is consumed.
   * @param editor The EditLivePane that is active.
   */
  public TableKeyHandler(KeyCallback callback, EditLivePane editor) {
    this.editor = editor;
    this.callback = callback;
  }

  /**
   * <p>Handles a Backspace or Delete key event. If the paragraph is selected, the table is removed.
   * Inside a table cell without a selection, the key is consumed where it would cross the cell
   * boundary. Otherwise a selection in a list or table is deleted.</p>
   * @param k The KeyEvent to handle.
   */
  public final void handleKeyEvent(KeyEvent k) {

    int caretPos = editor.getCaretPosition();

    // The paragraph under the caret decides which behaviour applies.
    Element elementToDeal = editor.getLorvoriaDocument().getParagraphElement(caretPos);
    // If the paragraph is a cell content, the parent will be the cell.
    Element parent = elementToDeal.getParentElement();

    // If the paragraph is selected, the whole table is removed.
    if (editor.getLorvoriaCaret().isWholeTableSelected()) {
      try {
        // If the paragraph is not in a table, tableEl may be null.
        Element tableEl = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, elementToDeal);
        DocumentModifier modifier = editor.getDocumentModifier();
        modifier.remove(tableEl);
      } catch (BadLocationException e) {
        log.error("Exception thrown while removing a cell", e);
      }
      consumeKey(k);
      return;
    }

    if (!ElementUtils.isCellElement(parent) || !editor.isSelectionEmpty()) {
      // If we can delete a range selected area of list or table text, we do.
      if (handleSelectionDelete()) {
        consumeKey(k);
      }
    } else {
      // the key behaviour of the backspace and delete
      // key down presses are overwritten if they are meant to
      // go across a cell.
      if (k.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
        // Backspace at the start of the cell is swallowed so that it cannot merge this cell with
        // the previous one.
        if (parent.getStartOffset() == caretPos) {
          consumeKey(k);
        }
      } else if (k.getKeyCode() == KeyEvent.VK_DELETE) {
        // If the caret is at the end of the cell, the key press must be overwritten.
        if (parent.getEndOffset() == caretPos + 1) {
          consumeKey(k);
        }
      }
    }
    // With track changes on, the key removes through the document modifier as the cut command does,
    // so the text is kept and marked removed (the keymap's own actions take it out unrecorded).
    if (!k.isConsumed() && editor.getDocumentModifier().getOperationManager().isTrackChangesEnabled()) {
      removeTracked(k.getKeyCode() == KeyEvent.VK_BACK_SPACE);
      consumeKey(k);
    }
    editor.repaint();
  }

  /**
   * Removes the selection, or the character before (Backspace) or after (Delete) the caret; a
   * Backspace leaves the caret before the removed text.
   */
  private void removeTracked(boolean backwards) {
    int start = editor.getSelectionStart();
    if (start == editor.getSelectionEnd()) {
      start = backwards ? Math.max(0, start - 1) : start;
      editor.select(start, backwards ? editor.getCaretPosition() : Math.min(start + 1, editor.getDocument().getLength()));
    }
    editor.replaceSelection("");
    if (backwards) {
      editor.setCaretPosition(start);
    }
  }


  /**
   * Deletes a selection inside a list or table.
   * @return true if the selection was handled and the key event should be consumed,
   *  false if it is not.
   */
  public final boolean handleSelectionDelete() {
    // Selections inside a list, other than selected cells, are left to the list's own key handling,
    // and return false, as does any selection handled by neither branch below: the key keeps its
    // default action.
    if (editor.hasSelection() && (editor.getLorvoriaCaret().isInSelection() || !ListActions.getSelectedListType((JTextPane)editor).isPresent())) {
      EditorDocument eDoc = editor.getLorvoriaDocument();
      EditorCaret caret = (EditorCaret)editor.getCaret();

      boolean selected = true;
      int dotPos = caret.getDot();

      // The selection covers table cells.
      if (caret.isInSelection()) {

        // A copy is taken because deleting contents changes the document the selection refers to.
        final Collection<Element> selection = caret.getSelectedElementsCopy();
        // Unless the callback handles the cells, we empty their contents.
        if (!callback.shouldDeleteCells(selection)) {
          deleteCellContents(selection, false);
        }
        selected = true;

      } else if (TableUtils.isParagraphInCaption(eDoc, dotPos) &&
        !caret.getDotElement().isLeaf() &&
        !caret.getMarkElement().isLeaf()) {
        // Remove the elements of the selected range.
        deleteCellContents(caret.getRangeElements(), true);
      } else {
        selected = false;
      }

      if (selected) {
        return true;
      }

    }
    return false;
  }

  /**
   * Deletes the contents for all specified cells.
   * @param selectedCellElements The cell elements to delete the contents for.
   * @param removeCell true to remove the elements themselves rather than their contents.
   */
  private void deleteCellContents(Collection<Element> selectedCellElements, boolean removeCell) {
    DocumentModifier modifier;
    for (Element element : selectedCellElements) {
      try {
        // The modifier is fetched again for each element rather than reused across the loop.
        modifier = editor.getDocumentModifier();
        if (removeCell) {
          modifier.remove(element);
        } else {
          // remove all but the last character of the element.
          modifier.remove(element.getStartOffset(), element.getEndOffset() - 1);
        }
      } catch (BadLocationException e) {
        log.error("Unable to delete contents of table cell", e);
      }
    }
  }

  /**
   * Consumes the event's key and calls the callback.
   * @param k The KeyEvent to consume.
   */
  private void consumeKey(KeyEvent k) {
    // Clearing the key code as well as consuming the event stops later handlers from acting on the
    // key.
    k.setKeyCode(KeyEvent.VK_UNDEFINED);
    k.consume();
    callback.onDelete();
  }

  /**
   * Implemented by the owner of the handler.
   */
  public interface KeyCallback {
    /**
     * <p>Called after a key event has been consumed.</p>
     */
    void onDelete();

    /**
     * <p>Gives the callback the chance to handle a collection of selected cell elements.</p>
     * @param selection Collection of selected table cell elements.
     * @return true if the cells were handled; otherwise their contents are deleted.
     */
    boolean shouldDeleteCells(Collection<Element> selection);
  }
}
