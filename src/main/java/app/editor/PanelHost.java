package app.editor;

import java.awt.Container;
import java.util.Collection;

/**
 * Supplies the container and the items for a panel built by PanelBuilder.
 */
public interface PanelHost {

    Container getContainer();

    /**
     * Called once the panel has been added to the container.
     */
    void onLayoutDone();

    /**
     * Called before the container's children are removed.
     */
    void beforeLayout();

    Collection<ActionItem> getItems();
}
