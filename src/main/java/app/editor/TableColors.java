/*
 * Reads the table grid and selection colours from the look and feel once; the grid falls back to
 * gray when missing or white, and the selection falls back to white.
 */
package app.editor;

import java.awt.Color;

import javax.swing.UIManager;

public final class TableColors
{
	public static final Color gridColor;
	public static final Color selectionColor;

	static
	{
		Color table = UIManager.getColor( "Table.gridColor");
		gridColor = table != null && !table.equals( Color.white)
				? table
				: Color.gray;
		Color jtable = UIManager.getColor( "Table.selectionBackground");
		selectionColor = jtable != null ? jtable : Color.white;
	}
}
