/*
 * Formats log entries and prints those whose level passes the writer's threshold to standard
 * error. Each entry is built from the time, the level prefix, the short name, the thread name, the
 * message and any exception text. It is then printed in pieces of at most MAX_LIMIT characters.
 */
package com.lorvoria.apache.commons.logging;

import app.editor.ExceptionText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogWriter {

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS");
    private LogLevel level;

    public LogWriter(LogLevel level) {
        this.level = level;
    }

    public final LogLevel getLevel() {
        return level;
    }

    public final void setLevel(LogLevel level) {
        this.level = level;
    }

    /**
     * True when the message level ranks at or above the threshold. For example, warn (6) passes at
     * info (5), but debug (4) does not.
     */
    public final boolean isLevelEnabled(LogLevel messageLevel) {
        return messageLevel.isAtLeast(level);
    }

    public final void log(String name, LogLevel messageLevel, Object message) {
        log(name, messageLevel, message, null);
    }

    public final void log(String name, LogLevel messageLevel, Object message, Throwable t) {
        // The whole entry is built only after this check, so filtered calls cost just the rank
        // comparison.
        if (isLevelEnabled(messageLevel)) {
            final StringBuilder sb = new StringBuilder();
            // SimpleDateFormat is not thread-safe
            synchronized (timeFormat) {
                sb.append(timeFormat.format(new Date())).append(' ');
            }

            sb.append(messageLevel.prefix);
            sb.append(name).append(" - ");
            // The tab separates the header from the message text.
            sb.append('(').append(Thread.currentThread().getName()).append(")\t");
            sb.append(message);
            if (t != null) {
                sb.
                        append(":\n  ").
                        append(ExceptionText.asText(t));
            }

            printInChunks(sb);
        }
    }

    public static final int MAX_LIMIT = 10000;

    /**
     * Each pass prints up to MAX_LIMIT characters as a separate line. For example, a
     * 25000-character entry prints as 10000, 10000 and 5000, and an empty builder prints nothing.
     */
    private static void printInChunks(StringBuilder builder) {
        int startIndex = 0;
        int endIndex = 0;

        while(endIndex < builder.length()) {
            endIndex = Math.min(endIndex + MAX_LIMIT, builder.length());

            final String substring = builder.substring(startIndex, endIndex);
            System.err.println(substring);

            startIndex = endIndex;
        }

    }


}
