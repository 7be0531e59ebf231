package app.editor;

import java.awt.Component;
import java.io.File;

/**
 * A task that runs in a background thread
 * while a busy dialog is shown.
 */
public abstract class BackgroundTask<T> {

	private final BusyDialog dialog;
	private final Thunk<T> supplier = new Thunk<T>() {
		@Override
        public final T get() {
			return compute();
		}
	};
	public BackgroundTask(Component owner, String title) {
		dialog = new BusyDialog(owner, title);
	}

	/**
	 * The work to be done.
	 * @return the task's result
	 */
	public abstract T compute();

	/**
	 * Helper method to run the task
	 * in a background thread.
	 */
	public final T execute() {
		// The result is read only after the modal dialog closes, when the worker has already
		// stored it.
		final WriteOnceValue<Either<Throwable, T>> result = WriteOnceValue.create();
		dialog.executeTask(new ThunkAction() {
			@Override
            public final void run() {
				// Failures are captured as an outcome so they can be rethrown on the caller's
				// thread.
				result.set(Attempts.attemptSupplier(supplier));
			}
		});
		return result.get().fold(ErrorMessages.rethrower(), Functions.identity());
	}
	public final void setMessage(String message) {
		dialog.setMessage(message);
	}
	public static String fileDisplayName(File file) {
		// A null file shows as an empty name.
		return TextUtils.truncate(file == null ? "" : file.getName());
	}
}
