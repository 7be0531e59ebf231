/*
 * Contract for acting on a window, for implementations that may be unavailable.
 */
package app.editor;

import java.awt.Window;

public interface WindowHandler extends Availability {
	void handle(Window window);
}
