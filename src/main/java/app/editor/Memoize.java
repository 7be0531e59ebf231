/*
 * Wraps a Thunk so that its delegate is computed on the first get and the result is reused
 * afterwards. memoizeLazy does not wrap a thunk that is already Memoized. memoize turns the result
 * into a ThunkAction through CallbackExecutors.
 */
package app.editor;

public final class Memoize {
    public static ThunkAction memoize(ThunkAction t) {
        return CallbackExecutors.fromSupplier(memoizeLazy((Thunk) t));
    }

    public static <T> Thunk<T> memoizeLazy(Thunk<T> t) {
        if (t instanceof Memoized) {
            return t;
        }
        return new Memoized(t);
    }

    static final class Memoized<T> extends Thunk<T> {
        /**
         * volatile so that a value written inside the lock is visible to threads that read it
         * without locking.
         */
        private volatile Maybe<T> cached;
        private final Thunk<T> delegate;

        public Memoized(Thunk<T> aDelegate) {
            this.delegate = aDelegate;
            this.cached = Maybe.empty();
        }

        // double-checked so the delegate is evaluated only once
        @Override
        public final T get() {
            if (this.cached.isEmpty()) {
                synchronized (this) {
                    if (this.cached.isEmpty()) {
                        // If delegate.get throws, cached stays empty and the next get tries again.
                        this.cached = Maybe.some(this.delegate.get());
                    }
                }
            }
            return this.cached.getOrDie();
        }
    }
}
