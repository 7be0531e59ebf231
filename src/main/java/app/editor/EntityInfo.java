package app.editor;

/**
 * A character that has a named entity.
 */
public final class EntityInfo {
    public final String name;
    public final int code;
    /** The character is always written as an entity. */
    public final boolean forceEmit;

    public EntityInfo(String name, int code, boolean forceEmit) {
        this.name = name;
        this.code = code;
        this.forceEmit = forceEmit;
    }

    /** @return the entity as it is inside a quoted attribute value, where it is always written. */
    public EntityInfo quoted() {
        // A new instance with the same name and code; this one keeps its own forceEmit.
        return new EntityInfo(name, code, true);
    }
}
