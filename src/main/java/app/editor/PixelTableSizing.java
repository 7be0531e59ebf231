/*
 * Handles the pixelTableSizing action. When the selection starts inside a table, it has the table
 * manager convert that table's cells to pixel sizes.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public final class PixelTableSizing extends TableSizingListener {

	public PixelTableSizing(final ELJBean bean, final JTextPane pane) {
		super(bean, pane, "pixelTableSizing", bean.getSelectionManager(), bean.getTableManager());
	}

	@Override
	protected final void applyToTable(final Element table) {
		bean.getTableManager().convertCellsToPixel(table);
	}
}
