/*
 * Callback that receives both the previous value and the new value when an observed value changes.
 */
package app.editor;

public abstract class ChangeHandler<A> {
	public abstract void onChange(A old, A updated);

	public static <T> ChangeHandler<T> noOp() {
		return new ChangeHandler<T>() {
			@Override
			public void onChange(T old, T updated) {}
		};
	}
}
