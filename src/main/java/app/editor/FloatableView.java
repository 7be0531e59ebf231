/*
 * A view that can float, giving its floated state, side and Swing view.
 */
package app.editor;

import javax.swing.text.View;

public interface FloatableView {
    boolean isFloated();

    boolean isOnLeft();

    View getView();
}
