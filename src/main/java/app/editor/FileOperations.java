/*
 * Exposes directory creation and file deletion as Mapper functions that return the boolean result
 * of File.mkdirs and File.delete, so either can be passed where a File mapper is expected.
 */
package app.editor;

import java.io.File;

public final class FileOperations {
    public static final Mapper<File, Boolean> makeDirectoryAction = new Mapper<File, Boolean>() {
        @Override
        public final Boolean apply(File file) {
            return file.mkdirs();
        }
    };

    public static final Mapper<File, Boolean> deleteAction = new Mapper<File, Boolean>() {
        @Override
        public final Boolean apply(File file) {
            return file.delete();
        }
    };

}
