/*
 * An immutable key and value pair built only through of. Its constructor passes both to
 * ArgumentCheck.requireNonNull, so equals and hashCode use them without null checks. Two pairs are
 * equal when their keys are equal and their values are equal.
 */
package app.editor;

public final class AttributePair {
    private final Object key;
    private final Object value;

    private AttributePair(Object key, Object value) {
        ArgumentCheck.requireNonNull(key);
        ArgumentCheck.requireNonNull(value);
        this.key = key;
        this.value = value;
    }

    public static AttributePair of(Object key, Object value) {
        return new AttributePair(key, value);
    }

    public final Object getKey() {
        return key;
    }

    public final Object getValue() {
        return value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Matching on the exact class keeps equality symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AttributePair that = (AttributePair) o;
        if (!key.equals(that.key)) {
            return false;
        }
        if (!value.equals(that.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result;
        result = key.hashCode();
        // The usual 31-multiplier mix, so pairs that are equal under equals hash alike.
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Attribute key: " + key + ", Value: " + value;
    }
}
