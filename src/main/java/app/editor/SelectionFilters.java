/*
 * Builds the two selection-based enabled filters. One starts enabled and uses the
 * selected-elements check; the other starts disabled and uses the selection-range check.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;

import java.util.List;

import javax.swing.text.Element;

public final class SelectionFilters {

    public static ToggleableFilter createEnabledFilter(EditorController c) {
      return new SelectionEnabledFilter(c, tableSelectionCheck, true);
    }

    public static ToggleableFilter createDisabledFilter(EditorController c) {
      return new SelectionEnabledFilter(c, selectionRangeCheck, false);
    }

    private static final Mapper<EditLivePane, Boolean> selectionRangeCheck =
            new Mapper<EditLivePane, Boolean>() {
      @Override
      public final Boolean apply(EditLivePane editor) {
        // Passes the selection's start and end offsets together with the editor's document.
        return EmbedElements.spansWholeEmbed(editor.getSelectionStart(), editor.getSelectionEnd(),
                editor.getLorvoriaDocument());
      }
    };

    /** 
     * Passes when nothing is selected or when no selected element matches the element filter.
     */
    private static final Mapper<EditLivePane, Boolean> tableSelectionCheck =
            new Mapper<EditLivePane, Boolean>() {
      @Override
      public final Boolean apply(EditLivePane editor) {
        final List<Element> selection = editor.getLorvoriaCaret().getSelectedElements();
        // Example: a selection of two elements, one of which TableElementFilter accepts, makes
        // this false, which disables the filter.
        return selection.isEmpty() || !Lists.anyMatch(elementFilter, selection);
      }
      // Created once with the static check instance and reused for every call.
      private final Mapper<Element, Boolean> elementFilter = new TableElementFilter();       
    };
}
