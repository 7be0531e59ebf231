/*
 * Marker view pairing an ElementChecker with the ConfigHolder passed in.
 */
package app.editor;

public class ElementCheckView extends AccessibilityView {
	
	public ElementCheckView(Object o) {
		configure(new ElementChecker(), (ConfigHolder) o);
	}

}
