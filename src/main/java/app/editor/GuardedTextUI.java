/*
 * Wraps another TextUI so that painting, sizing, hit-testing, tooltip and damage calls run under a
 * LoadTracker. Each guarded call goes through runWithFallback. That method starts the tracker and
 * calls the delegate. On OutOfMemoryError or ApplicationError it runs the fallback action and
 * calls the delegate once more. After every guarded call the tracker is checkpointed and then
 * stopped, so one tracker's state is shared by all calls made through this instance. Editor kit,
 * root view, install, uninstall, contains and accessibility calls go straight to the delegate with
 * no tracking or retry.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Guards and provides fallback behaviour for methods which may take a long time.
 */
public class GuardedTextUI extends TextUI {
    private static final Log LOG = LogFactory.getLog(GuardedTextUI.class);
    /**
     * Drives timing: started before each guarded call, then checkpointed and stopped after it.
     */
    private final LoadTracker loadTracker;
    /**
     * Runs before the retry, once a guarded call has failed with OutOfMemoryError or
     * ApplicationError.
     */
    private final ThunkAction fallbackAction;
    /**
     * Package-visible TextUI that receives every call, guarded or not.
     */
    final TextUI delegate;

    public GuardedTextUI(TextUI delegate, LoadTracker loadTracker, ThunkAction fallbackAction) {
        this.delegate = delegate;
        this.loadTracker = loadTracker;
        this.fallbackAction = fallbackAction;
    }

    /**
     * Adapts a Thunk, which declares no checked exception, to runWithFallback with
     * RuntimeException as the thrown type, so callers need no throws clause.
     */
    private <B> B runGuarded(Thunk<B> task) {
        return runWithFallback(Functions.<B, RuntimeException>throwingSupplier(task));
    }

    /**
     * The retry made inside each catch is not caught again, so a second failure propagates to the
     * caller; the finally block still runs around it.
     */
    private <B, C extends Throwable> B runWithFallback(ThrowingThunkMapper<B, C> task) throws C {
        try {
            // TimeoutLoadTracker ignores start while a load is already running, so a nested
            // guarded call keeps the outer start time.
            loadTracker.start();
            return task.get();
        } catch(OutOfMemoryError oom) {
            LOG.error("Failed to paint, loading cached source", oom);
            return runFallback(task);
        } catch (ApplicationError timeout) {
            LOG.debug("Cancelling load due to timeout", timeout);
            return runFallback(task);
        } finally {
            try {
                // With TimeoutLoadTracker this throws ApplicationError once the limit has passed,
                // and an exception thrown here replaces the try's result or exception; the nested
                // finally makes stop run even then.
                loadTracker.checkpoint();
            } finally {
                loadTracker.stop();
            }
        }
    }

    /**
     * Second attempt: the fallback action runs first, then the same task is called again while the
     * tracker is still started.
     */
    private <B, C extends Throwable> B runFallback(ThrowingThunkMapper<B, C> task) throws C {
        fallbackAction.run();
        return task.get();
    }

    /**
     * Passes a ThrowingThunkMapper directly instead of going through runGuarded, so
     * BadLocationException stays a checked exception for the caller.
     */
    public Rectangle modelToView(final JTextComponent component, final int offset) throws BadLocationException {
        return runWithFallback(new ThrowingThunkMapper<Rectangle, BadLocationException>() {
            public final Rectangle get() throws BadLocationException {
                return delegate.modelToView(component, offset);
            }
        });
    }

    public Rectangle modelToView(final JTextComponent component,
                                 final int offset,
                                 final Position.Bias bias) throws BadLocationException {
        return runWithFallback(new ThrowingThunkMapper<Rectangle, BadLocationException>() {
            public final Rectangle get() throws BadLocationException {
                return delegate.modelToView(component, offset, bias);
            }
        });
    }

    /**
     * The Integer from the Thunk is unboxed on return.
     */
    public int viewToModel(final JTextComponent component, final Point point) {
        return runGuarded(new Thunk<Integer>() {
            public final Integer get() {
                return delegate.viewToModel(component, point);
            }
        });
    }

    public int viewToModel(final JTextComponent component,
                           final Point point,
                           final Position.Bias[] biases) {
        return runGuarded(new Thunk<Integer>() {
            public final Integer get() {
                return delegate.viewToModel(component, point, biases);
            }
        });
    }

    public int getNextVisualPositionFrom(final JTextComponent component,
                                         final int offset,
                                         final Position.Bias bias,
                                         final int direction,
                                         final Position.Bias[] biases) throws BadLocationException {
        return runWithFallback(new ThrowingThunkMapper<Integer, BadLocationException>() {
            public final Integer get() throws BadLocationException {
                return delegate.getNextVisualPositionFrom(component, offset, bias, direction, biases);
            }
        });
    }

    public void damageRange(final JTextComponent component,
                            final int offset,
                            final int length) {
        // Runs the ThunkAction through runGuarded for the timing and retry only; any returned
        // value is ignored.
        runGuarded(new ThunkAction() {
            public final void run() {
                delegate.damageRange(component, offset, length);
            }
        });
    }

    public void damageRange(final JTextComponent component,
                            final int offset,
                            final int length,
                            final Position.Bias biasStart,
                            final Position.Bias biasEnd) {
        runGuarded(new ThunkAction() {
            public final void run() {
                delegate.damageRange(component, offset, length, biasStart, biasEnd);
            }
        });
    }

    public String getToolTipText(final JTextComponent component,
                                 final Point point) {
        return runGuarded(new Thunk<String>() {
            public final String get() {
                return delegate.getToolTipText(component, point);
            }
        });
    }
    /**
     * On OutOfMemoryError during painting the fallback action runs and the delegate paints again
     * with the same Graphics.
     */
    public void paint(final Graphics graphics, final JComponent component) {
        runGuarded(new ThunkAction() {
            public final void run() {
                delegate.paint(graphics, component);
            }
        });
    }
    public void update(final Graphics graphics, final JComponent component) {
        runGuarded(new ThunkAction() {
            public final void run() {
                delegate.update(graphics, component);
            }
        });
    }
    public Dimension getPreferredSize(final JComponent component) {
        return runGuarded(new Thunk<Dimension>() {
            public final Dimension get() {
                return delegate.getPreferredSize(component);
            }
        });
    }

    public Dimension getMinimumSize(final JComponent component) {
        return runGuarded(new Thunk<Dimension>() {
            public final Dimension get() {
                return delegate.getMinimumSize(component);
            }
        });
    }
    public Dimension getMaximumSize(final JComponent component) {
        return runGuarded(new Thunk<Dimension>() {
            public final Dimension get() {
                return delegate.getMaximumSize(component);
            }
        });
    }

    public EditorKit getEditorKit(final JTextComponent component) {
        return delegate.getEditorKit(component);
    }

    public View getRootView(final JTextComponent component) {
        return delegate.getRootView(component);
    }

    /**
     * Forwarded without guarding, so all component setup and teardown is done by the delegate.
     */
    public void installUI(final JComponent component) {
        delegate.installUI(component);
    }

    public void uninstallUI(final JComponent component) {
        delegate.uninstallUI(component);
    }

    public boolean contains(final JComponent component, final int x, final int y) {
        return delegate.contains(component, x, y);
    }

    public int getAccessibleChildrenCount(final JComponent component) {
        return delegate.getAccessibleChildrenCount(component);
    }

    public Accessible getAccessibleChild(final JComponent component, final int index) {
        return delegate.getAccessibleChild(component, index);
    }
}
