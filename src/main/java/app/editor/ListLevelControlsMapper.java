/*
 * Maps a set of level controls to its current range by calling their result supplier.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListRange;

final class ListLevelControlsMapper implements Mapper<ListLevelControls, ListRange> {
    @Override
    public ListRange apply(final ListLevelControls c) {
        return c.resultSupplier.get();
    }
}
