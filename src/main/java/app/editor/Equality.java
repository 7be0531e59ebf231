package app.editor;

/**
 * A test of whether two values of a type are equal.
 */
public abstract class Equality<T> {

    /**
     * Only the test is given; no matching hash code is defined here.
     */
    public abstract boolean isEqual(T one, T two);
}
