/*
 * Builds Action callbacks that write each string of a collection to a Log as its own entry, at
 * debug or error level.
 */
package com.lorvoria.apache.commons.logging;

import app.editor.Action;

import java.util.Collection;

public final class LogConsumers {

    /**
     * LogObservables.adapt uses this to report validation errors. Each line becomes a separate
     * entry with its own timestamp and prefix, and an empty collection logs nothing.
     */
    public static Action<Collection<String>> debugLines(final Log log) {
        return new Action<Collection<String>>() {
            @Override
            public final void apply(Collection<String> messages) {
                for (String s : messages) {
                    log.debug(s);
                }
            }
        };
    }

    public static Action<Collection<String>> errorLines(final Log log) {
        return new Action<Collection<String>>() {
            @Override
            public final void apply(Collection<String> messages) {
                for (String s : messages) {
                    log.error(s);
                }
            }
        };
    }

}
