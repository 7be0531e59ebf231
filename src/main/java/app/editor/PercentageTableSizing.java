/*
 * Handles the percentageTableSizing action. When the selection starts inside a table, it has the
 * table manager convert that table's cells to percentage sizes.
 */
package app.editor;

import com.lorvoria.editlive.ELJBean;

import javax.swing.JTextPane;
import javax.swing.text.Element;

public final class PercentageTableSizing extends TableSizingListener {

	public PercentageTableSizing(final ELJBean bean, final JTextPane pane) {
		super(bean, pane, "percentageTableSizing", bean.getSelectionManager(), bean.getTableManager());
	}

	@Override
	protected final void applyToTable(final Element table) {
		bean.getTableManager().convertCellsToPercentage(table);
	}
}
