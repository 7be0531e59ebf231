/*
 * Marker view pairing an ImageAltChecker with the ConfigHolder passed in.
 */
package app.editor;

public class ImageAltView extends AccessibilityView {
	
	public ImageAltView(Object o) {
		configure(new ImageAltChecker(), (ConfigHolder) o);
	}

}
