/*
 * Action that logs the throwable it receives, with a fixed message, at debug, error or trace level
 * on a given Log. The private constructor limits subclasses to the anonymous ones made by the
 * three factories, each capturing its log and message.
 */
package com.lorvoria.apache.commons.logging;

import app.editor.Action;

public abstract class ThrowableConsumer extends Action<Throwable> {

    private ThrowableConsumer() {
    }

    /**
     * Whether anything prints depends on the log's writer level when apply runs, not when the
     * consumer is created.
     */
    public static ThrowableConsumer forDebug(final Log log, final String message) {
        return new ThrowableConsumer() {
            @Override
            public final void apply(Throwable throwable) {
                log.debug(message, throwable);
            }
        };
    }

    public static ThrowableConsumer forError(final Log log, final String message) {
        return new ThrowableConsumer() {
            @Override
            public final void apply(Throwable throwable) {
                log.error(message, throwable);
            }
        };
    }

    public static ThrowableConsumer forTrace(final Log log, final String message) {
        return new ThrowableConsumer() {
            @Override
            public final void apply(Throwable throwable) {
                log.trace(message, throwable);
            }
        };
    }
    
}
