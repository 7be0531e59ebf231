/*
 * Shared Mapper that takes a FloatableView to its underlying Swing View.
 */
package app.editor;

import javax.swing.text.View;

public final class FloatViews {
    public static final Mapper<FloatableView, View> GET_VIEW = new Mapper<FloatableView, View>() {
        @Override
        public final View apply(FloatableView floatable) {
            return floatable.getView();
        }
    };
}
