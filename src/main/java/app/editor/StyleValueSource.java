/*
 * Supplies the value for a linear selection: getCommonStyleValue calls accepts with the pane, then
 * getValue.
 */
package app.editor;

public interface StyleValueSource
{
	public boolean accepts(EditLivePane pane);

	public String getValue();
}
