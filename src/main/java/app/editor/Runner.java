/*
 * Runs a value-producing thunk, optionally one that may throw a given exception type.
 */
package app.editor;

public interface Runner {

    <T> T run(Thunk<T> thunk);

    <T, X extends Throwable> T run(final ThrowingThunkMapper<T, X> thunk) throws X;
}
