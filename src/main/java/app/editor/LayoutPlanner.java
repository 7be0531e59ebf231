/*
 * Computes where a container's children go for a given container width.
 */
package app.editor;

import java.awt.Container;

public interface LayoutPlanner {

	LayoutResult layout(Container parent, int parentWidth);

}
