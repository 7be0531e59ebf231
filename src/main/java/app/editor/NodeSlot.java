package app.editor;

/**
 * Holds the node read from an embedded script block inside a tag, until the attribute it belongs
 * to is made.
 */
public final class NodeSlot {
    /**
     * Stays null until set is called.
     */
    private Object node;

    public Object get() {
        return node;
    }

    public void set(Object node) {
        this.node = node;
    }
}
