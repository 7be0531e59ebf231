/*
 * Turns a Validated result into a Maybe, sending its error lines to the given Log at debug level.
 */
package com.lorvoria.apache.commons.logging;

import app.editor.Maybe;
import app.editor.Validated;

public final class LogObservables {

    public static <T> Maybe<T> adapt(Validated<T> validated, Log log) {
        return validated.reportErrors(LogConsumers.debugLines(log));
    }
    
}
