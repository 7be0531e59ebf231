package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.nio.charset.StandardCharsets;

/**
 * Writes what is sent to a server to the debug log, as it is sent.
 */
final class OutputRecorder {

    private static final Log log = LogFactory.getLog(OutputRecorder.class);

    private OutputRecorder() {
    }

    static void record(byte[] buffer, int offset, int length) {
        // ISO-8859-1 maps each byte to one char, so any bytes can be logged without decoding
        // errors.
        log.debug("Sent: " + new String(buffer, offset, length, StandardCharsets.ISO_8859_1));
    }

    static void record(int b) {
        // Only the low 8 bits are logged, the byte that a single-int write sends.
        log.debug("Sent: " + (char) (b & 0xff));
    }

    static void record(byte[] buffer) {
        record(buffer, 0, buffer.length);
    }
}
