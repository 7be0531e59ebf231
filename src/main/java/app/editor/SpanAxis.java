/*
 * Describes a table cell's row and column spans, the rows it covers, its width and height
 * requirements, and a call that lays it out.
 */
package app.editor;

public interface SpanAxis
{
	void setRowSpan(int rowSpan);

	int getRowSpan();

	void setColumnSpan(int colSpan);

	int getColumnSpan();

	int getStartRow();

	int getEndRow();

	boolean isSpanning();

	float getMinimumWidth();

	float getPreferredWidth();

	float getMaximumWidth();

	float getMinimumHeight();

	float getPreferredHeight();

	void layoutCell();
}
