package app.editor;

import java.io.File;

/**
 * File operations as functions, each giving whether it succeeded.
 */
public final class FileOps {

    private FileOps() {
    }

    /**
     * Creates the folder and any missing parents.
     */
    public static final Mapper<File, Boolean> MKDIRS = new Mapper<File, Boolean>() {
        public Boolean apply(File folder) {
            return folder.mkdirs();
        }
    };

    /**
     * Deletes the file.
     */
    public static final Mapper<File, Boolean> DELETE = new Mapper<File, Boolean>() {
        public Boolean apply(File file) {
            return file.delete();
        }
    };
}
