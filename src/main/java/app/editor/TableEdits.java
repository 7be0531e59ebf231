package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * <p>Table Edit Operations.</p>
 */
public final class TableEdits {

  /**
   * Inserts table rows through the given OperationManager.
   *
   * @param operationManager   operationManager to use.
   * @param epane              edit pane to use.
   * @param eDoc               document on which to perform the operation.
   * @param rows               number of rows to insert.
   * @param tableProportion    position value passed on to the row insertion.
   */
  public static void performOperation(OperationManager operationManager, EditLivePane epane, EditorDocument eDoc, int rows, int tableProportion) {
    // All validation of rows and tableProportion is left to TableUtils.insertTableRows.
    TableUtils.insertTableRows(operationManager, epane, eDoc, rows, tableProportion);
  }

  /**
   * Places the DocumentModifier into pauseTracking mode if the operation manager needs it
   * for the given component.
   *
   * @param modifier   the DocumentModifier in question.
   * @param component  the component that is checked.
   * @return true if tracking was paused, false otherwise.
   */
  public static boolean pauseTrackingIfNeeded(DocumentModifier modifier, Component component) {
    boolean result;
    // The assignment inside the condition keeps the check's result so the caller learns whether
    // pauseTracking was called and can resume tracking only in that case.
    if (result = OperationMerger.confirmTrackedChange(component, modifier.getOperationManager())) {
      modifier.pauseTracking();
    }
    return result;
  }

  public static void removeRange(OperationManager operationManager, EditorDocument eDoc, int selectionStart, int selectionEnd) {
    // The removed range starts at selectionStart and spans as many characters as follow
    // selectionEnd, so its length is the document length minus selectionEnd. With a length of 100,
    // a start of 10 and an end of 40, characters 10 to 70 are removed.
    int tableEndPos = eDoc.getLength() - selectionEnd;
    // This cast requires the operation manager to be a TrackChangesManager; any other manager
    // throws ClassCastException.
    ((TrackChangesManager)operationManager).recordRemoval(eDoc, selectionStart, selectionStart + tableEndPos);
  }

  /**
   * Gets an integer attribute from an AttributeSet
   * @param attributeSet the AttributeSet
   * @param key the attribute attribute key
   * @return the value of the attribute for the key as an int. 1 will be returned
   * if the attribute is not defined for the particular key, or a NumberFormatException
   * occurs while parsing the value.
   */
  public static int getIntAttribute(AttributeSet attributeSet, Object key) {
    // 1 is the fallback both when the key is absent and when the value does not parse, so callers
    // cannot tell a missing attribute from an explicit 1.
    int val = 1;
    if (attributeSet.isDefined(key)) {
      try {
        // The value goes through toString, so any attribute object whose text is an integer is
        // accepted. A value such as "2.5" or " 3" throws NumberFormatException and yields 1.
        val = Integer.parseInt((attributeSet.getAttribute(key).toString()));
      } catch (NumberFormatException nfe) {
        // do nothing -- val should default to 1.
      }
    }
    return val;
  }

  /**
   * Creates a ThunkAction which resets the spans of the edit pane.
   *
   * @param modifier  the modifier to use.
   * @param epane     the editor pane to use.
   * @return the ThunkAction.
   */
  public static ThunkAction createFormatTask(final OperationDocumentModifier modifier, final EditLivePane epane) {
    // The returned action captures modifier and epane and does nothing until run is called, so the
    // spans are reset at that later time.
    return new ThunkAction() {

      @Override
      public final void run() {
        TableUtils.resetSpans(modifier, epane);
      }
    };
  }

  /**
   * Creates a ThunkAction which applies the table operation to the selection.
   *
   * @param epane     the editor pane to use.
   * @param eDoc      the epane document to use.
   * @param modifier  the modifier to use.
   * @return the ThunkAction.
   */
  public static ThunkAction createSelectionTask(final EditLivePane epane, final EditorDocument eDoc, final OperationDocumentModifier modifier) {
    // The selection is read when run is called, not when this action is created.
    return new ThunkAction() {
      @Override
      public final void run() {
        TableUtils.fixTableWidths(epane, eDoc, modifier);
      }
    };
  }

  /**
   * Creates a ThunkAction which operates on the given table cells.
   *
   * @param cells    The collection of table cells to be iterated.
   * @param modifier The modifier.
   * @param target   The current target.
   * @return the ThunkAction.
   */
  public static ThunkAction createCellTask(final Collection<Element> cells, final DocumentModifier modifier, final Container target) {
    // The cells collection is captured by reference, so changes made to it before run are seen by
    // the action.
    return new ThunkAction() {

      @Override
      public final void run() {
        TableUtils.operateOnCells(modifier, cells, target);
      }
    };
  }

  /**
   * Creates a ThunkAction which deletes the given rows.
   *
   * @param modifier  The modifier to use.
   * @param editor    The editor to use.
   * @param rowView   the collection of row elements.
   * @return the ThunkAction.
   */
  public static ThunkAction createRangeTask(final Collection<Element> rowView, final OperationDocumentModifier modifier, final Editor editor) {
    // Rows are deleted only when run is called, using the rowView collection as it stands at that
    // moment.
    return new ThunkAction() {

      @Override
      public final void run() {
        TableUtils.deleteSelectedRows(modifier, rowView, editor);
      }
    };
  }

}
