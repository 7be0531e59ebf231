/*
 * Content sink that passes characters, newlines and close straight to a Writer. Any IOException is
 * logged at debug level instead of thrown.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.Writer;

public class WriterOutput extends ContentSink {

    private static final Log log = LogFactory.getLog(WriterOutput.class);

    private Writer writer;

    public WriterOutput(final Writer writer) {
        super();
        this.writer = writer;
    }

    @Override
    public final void write(final int character) {
        try {
            writer.write(character);
        } catch (IOException e) {
            // The exception is only logged, and the call returns normally as if the write
            // succeeded.
            log.debug("Exception while parsing content", e);
        }
    }

    @Override
    public final void newline() {
        try {
            // A single line feed is always written, whatever the platform's line separator.
            writer.write("\n");
        } catch (IOException e) {
            log.debug("Exception while parsing content", e);
        }
    }

    @Override
    public final void close() {
        try {
            writer.close();
        } catch (IOException e) {
            log.debug("Exception while parsing content", e);
        }
    }

}
