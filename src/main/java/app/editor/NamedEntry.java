/*
 * Pairs a name with a CaretSnapshot; both are fixed at construction and read back through getters.
 */
package app.editor;

public final class NamedEntry {

    private final CaretSnapshot handler;

    private final String name;

    public NamedEntry(String name, CaretSnapshot handler) {
        this.handler = handler;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final CaretSnapshot getHandler() {
        return this.handler;
    }
}
