/*
 * Pairs an index with an AWT component as an immutable value, built through the static factory.
 * Two instances are equal only when both the indexes and the components match.
 */
package app.editor;

import java.awt.Component;

/**
 * A component and its index
 */
public final class IndexedComponent
{
    public final int index;
    public final Component component;

    private IndexedComponent(int index, Component component)
    {
        this.index = index;
        this.component = component;
    }

    public static IndexedComponent of(int index, Component component)
    {
        return new IndexedComponent(index, component);
    }

    public final boolean equals(Object other)
    {
        if (other instanceof IndexedComponent)
        {
            IndexedComponent that = (IndexedComponent)other;
           // The index is compared first, then the receiver's component decides equality through
           // its equals method, so that component must not be null.
           return (this.index == that.index) && this.component.equals(that.component);
        }
        else
        {
            return false;
        }
    }

    public final String toString()
    {
        return "XComponent: " + this.index + ": " + this.component;
    }
}
