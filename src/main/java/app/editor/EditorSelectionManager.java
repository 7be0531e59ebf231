/*
 * Adapts an EditorCaret to the SelectionManager interface, answering each selection query from the
 * caret given at construction.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

public final class EditorSelectionManager implements SelectionManager {
   private final EditorCaret caret;

   public EditorSelectionManager(EditorCaret caret) {
      this.caret = caret;
   }

   @Override
   public final boolean isElementSelectionMode() {
      // Element selection mode is reported when the caret's selection ends in a branch element.
      return this.caret.endsInBranch();
   }

   @Override
   public final List<Element> getSelectedCells() {
      return this.caret.getSelectedElementsView();
   }

   @Override
   public final Collection<Element> getCellsAtCursor() {
      // The selected cells, or else the cell the caret sits in (none outside a table).
      final Collection<Element> cells = this.caret.getSelectedElementsCopy();
      // The copy is used here because a cell may be added to the result.
      if (cells.isEmpty()) {
         // When the dot element has no cell ancestor, the empty collection is returned as it is.
         final Element cell = ElementUtils.findCellAncestor(this.caret.getDotElement());
         if (cell != null) {
            cells.add(cell);
         }
      }
      return cells;
   }

   @Override
   public final Element getElementAtBeginningOfSelection() {
      return this.caret.getDotElement();
   }

   @Override
   public final List<Element> getSelectedElements() {
      // This is the range of elements, distinct from the cell selection that getSelectedCells
      // returns.
      return this.caret.getRangeElements();
   }

   @Override
   public final Caret getCaret() {
      return this.caret;
   }
}
