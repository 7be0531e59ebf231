/*
 * Copies a file's bytes into a supplied output stream, acting as a consumer of output streams.
 */
package app.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileContentWriter extends ThrowingConsumer<OutputStream, IOException> {
    private File file;

    FileContentWriter(File file) {
        this.file = file;
    }

    @Override
    public void accept(OutputStream os) throws IOException {
        InputStream is = new FileInputStream(file);

        // Only the file stream is closed, even when copying throws, and the output stream stays
        // open.
        try {
            StreamUtils.copyStream(is, os);
        } finally {
            is.close();
        }
    }
}
