/*
 * Provides one shared consumer that logs any Throwable it receives at error level, with a fixed
 * message, through a logger named after this class.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public final class ErrorLogger {
    private static final Log log = LogFactory.getLog(ErrorLogger.class);

    public static final ValueConsumer<Throwable> errorConsumer = new ValueConsumer<Throwable>() {
        @Override
        public void accept(Throwable value) {
            log.error("Error", value);
        }
    };

    private ErrorLogger() {}
}
