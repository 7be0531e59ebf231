/*
 * Tracks whether the pointer is over a component. track attaches a mouse listener that stores each
 * change in a shared value and then forwards it to the caller's listener. The returned object
 * reads that same value. IS_HOVERED lets callers map any hover state to its current flag.
 */
package app.editor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class HoverState {
    public static final Mapper<HoverState, Boolean> IS_HOVERED = new Mapper<HoverState, Boolean>() {
        @Override
        public Boolean apply(final HoverState hoverState) {
            return hoverState.isHovered();
        }
    };

    public abstract boolean isHovered();

    public static HoverState track(final Component component, final Consumer_<Boolean> listener) {
        final SynchronizedValue<Boolean> hovered = SynchronizedValue.of(false);
        component.addMouseListener(new MouseAdapter() {
            // The value is stored before the listener is notified, so a listener that queries
            // isHovered already sees the new value.
            private void update(final boolean value) {
                hovered.set(value);
                listener.accept(value);
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                update(true);
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                update(false);
            }

            // A click or press counts as leaving hover, even while the pointer stays over the
            // component.
            @Override
            public void mouseClicked(final MouseEvent e) {
                update(false);
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                update(false);
            }
        });
        return new HoverState() {
            @Override
            public boolean isHovered() {
                return hovered.get();
            }
        };
    }
}
