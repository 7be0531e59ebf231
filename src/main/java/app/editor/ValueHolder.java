package app.editor;

/**
 * Hands one value from the thread that makes it to a thread that waits for it: get blocks until
 * set has been called.
 */
public final class ValueHolder<T> {

    private Maybe<T> value;

    public synchronized void set(Maybe<T> value) {
        this.value = value;
        notifyAll();
    }

    public synchronized Maybe<T> get() {
        boolean interrupted = false;
        // The loop guards against spurious wakeups. Interrupts don't end the wait; the interrupt
        // flag is restored once a value arrives.
        while (value == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return value;
    }
}
