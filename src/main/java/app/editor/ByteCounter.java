/*
 * Adds each count to one static total shared by all callers and, at debug level, logs the bytes as
 * ISO-8859-1 text, one character per byte. The single-byte and whole-array forms pass through the
 * synchronized method, so the total is updated under one lock.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.nio.charset.StandardCharsets;

/**
 * Writes the bytes a TrackingInputStream reads to the debug log, with the running total.
 */
public final class ByteCounter {

    private static final Log log = LogFactory.getLog(ByteCounter.class);
    private static long total;

    private ByteCounter() {
    }

    public static synchronized void count(byte[] bytes, int offset, int length) {
        // The total grows even with debug off, so it counts every byte reported since the class
        // loaded.
        total += length;
        if (log.isDebugEnabled()) {
            log.debug("Read " + length + " bytes, " + total + " in all: "
                    + new String(bytes, offset, length, StandardCharsets.ISO_8859_1));
        }
    }

    public static void count(int b) {
        count(new byte[] {(byte) b}, 0, 1);
    }

    public static void count(byte[] bytes) {
        count(bytes, 0, bytes.length);
    }
}
