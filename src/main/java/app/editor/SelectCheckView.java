/*
 * Marker view pairing a SelectChecker with the ConfigHolder passed in.
 */
package app.editor;

public class SelectCheckView extends AccessibilityView {
	
	public SelectCheckView(Object o) {
		configure(new SelectChecker(), (ConfigHolder) o);
	}

}
