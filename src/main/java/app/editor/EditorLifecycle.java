/*
 * Declares no-argument callbacks for show, hide, enable and disable.
 */
package app.editor;

public interface EditorLifecycle {
	public void onShow();

	public void onHide();

	public void onEnable();

	public void onDisable();
}
