package app.editor;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

/**
 * A computed layout, giving the preferred location of one or more components.
 */
public final class LayoutResult {
    private final Component component;
    private final IntRect bounds;
    private final List<LayoutResult> included;
    private final List<Component> excluded;

    /**
     * The lists are stored without copying, so later changes by the caller show through the
     * getters.
     */
    private LayoutResult(Component component, IntRect bounds, List<LayoutResult> included, List<Component> excluded) {
        this.component = component;
        this.bounds = bounds;
        this.included = included;
        this.excluded = excluded;
    }

    public static LayoutResult create(Component component, IntRect bounds, List<LayoutResult> included, List<Component> excluded) {
        return new LayoutResult(component, bounds, included, excluded);
    }

    /**
     * A leaf result with no included or excluded components.
     */
    public static LayoutResult create(Component component, IntRect bounds) {
        return create(component, bounds, Collections.<LayoutResult>emptyList(), Collections.<Component>emptyList());
    }

    /**
     * Returns the component associated with this layout.
     */
    public final Component getComponent() {
        return component;
    }

    /**
     * Returns the bounds of the associated component into the parent component.
     */
    public final IntRect getBounds() {
        return bounds;
    }

    /**
     * For composite components, returns all the sub-components of this component with their respective layouts.
     */
    public final List<LayoutResult> getIncluded() {
        // Read-only view: it cannot be changed through here but reflects the stored list.
        return Collections.unmodifiableList(included);
    }

    /**
     * Returns a list of components that are contained in this component, but are to be hidden.
     */
    public final List<Component> getExcluded() {
        return Collections.unmodifiableList(excluded);
    }

    /**
     * Returns a new LayoutResult with the bounds moved to the point {@code loc}, keeping the included and
     * excluded components.
     *
     * @return a new LayoutResult with the bounds moved to the point {@code loc}.
     */
    public final LayoutResult moveTo(IntPoint loc) {
        // Only the origin changes; the size and both lists are shared with this result.
        return new LayoutResult(this.component, this.bounds.withOrigin(loc),
                included, excluded);
    }

    @Override
    public final String toString() {
        return "LayoutResult{component=(" + component.getClass().getSimpleName() + "), position=" + bounds + ", included=" + included + ", excluded=" + excluded + '}';
    }

    @Override
    public final boolean equals(Object o) {
        LayoutResult other = (LayoutResult) o;
        return component.equals(other.component)
                && bounds.equals(other.bounds)
                && included.equals(other.included)
                && excluded.equals(other.excluded);
    }
}
