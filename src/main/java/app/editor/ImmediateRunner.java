/*
 * Runs a thunk at once on the calling thread and returns its result, so anything it throws reaches
 * the caller unchanged. One shared instance is used.
 */
package app.editor;

public final class ImmediateRunner implements Runner {
	
	private static final ImmediateRunner INSTANCE = new ImmediateRunner();

	private ImmediateRunner() {
		super();
	}
	
	public static ImmediateRunner getInstance() {
		return INSTANCE;
	}

	public <T> T run(Thunk<T> thunk) {
		return thunk.get();
	}

	public <T, X extends Throwable> T run(ThrowingThunkMapper<T, X> thunk) throws X {
		return thunk.get();
	}

}
