/*
 * Value type keyed on a nullable name: equality and hashing depend on the name alone, and the
 * no-argument constructor gives a null name.
 */
package app.editor;

public class NameValue {
    private final String name;

    public NameValue() {
        this(null);
    }

    public NameValue(final String name) {
        this.name = name;
    }

    public final String getName() { return name; }


    @Override
    public String toString() {
        return "name=" + name + ", value=" + null;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o ||
                o instanceof NameValue &&
                        NullSafeEquality.equal(name, ((NameValue) o).name) && NullSafeEquality.equal(null, null);
    }

    @Override
    public int hashCode() {
        // Depends only on name, matching equals for subclasses with the same name.
        return name == null ? 0 : name.hashCode();
    }
}
