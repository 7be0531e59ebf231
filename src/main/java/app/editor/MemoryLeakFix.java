/*
 * Clears Swing TransferHandler's private recognizer field through reflection so whatever it refers
 * to can be freed. The field is looked up once when the class loads. If that lookup fails, it is
 * logged at debug level and clearRecognizer then does nothing.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.TransferHandler;

public final class MemoryLeakFix {
    private static final Log logger = LogFactory.getLog(MemoryLeakFix.class);

    private static final Field recognizerField;

    static {
        Field currentField;

        try {
            currentField = TransferHandler.class.getDeclaredField("recognizer");
            currentField.setAccessible(true);
        } catch (Throwable e) {
            currentField = null;
            logger.debug("Unable to access internal TransferHandler variable, memory leaks will ensue", e);
        }

        recognizerField = currentField;
    }

    private MemoryLeakFix() {}

    /**
     * applies swing memory leak work around
     */
    public static void clearRecognizer() {
        if (recognizerField != null) {
            try {
                // The null target is how Field.set writes a static field. Any failure is logged at
                // debug level and swallowed.
                recognizerField.set(null, null);
            } catch (Throwable e) {
                logger.debug("Unable to fix JRE memory leak", e);
            }
        }
    }
}
