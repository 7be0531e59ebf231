package app.editor;

import java.awt.Component;

/**
 * A component with the x at which its row places it.
 */
public final class PlacedComponent {

    /**
     * This is final and set only at construction, so later moves of the component do not update
     * it.
     */
    public final int x;
    public final Component component;

    private PlacedComponent(int x, Component component) {
        this.x = x;
        this.component = component;
    }

    public static PlacedComponent of(int x, Component component) {
        return new PlacedComponent(x, component);
    }
}
