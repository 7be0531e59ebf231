/*
 * Marker view pairing an InputChecker with the ConfigHolder passed in.
 */
package app.editor;

public class InputCheckView extends AccessibilityView {
	
	public InputCheckView(Object o) {
		configure(new InputChecker(), (ConfigHolder) o);
	}

}
