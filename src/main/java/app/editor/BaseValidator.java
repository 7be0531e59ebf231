/*
 * Serves as both a Swing file-chooser filter and a java.io filename filter under one rule.
 * Directories always pass so the user can navigate. Files pass only when they have a nonempty
 * extension that the subclass accepts.
 */
package app.editor;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public abstract class BaseValidator extends FileFilter implements FilenameFilter {
    private final String description;

    public BaseValidator(String description) {
        super();
        this.description = description;
    }

    @Override
    public boolean accept(File file, String s) {
        // The directory and name are combined into a File so both filter interfaces apply the same
        // rule.
        return this.accept(new File(file, s));
    }

    @Override
    public boolean accept(File file) {
        if (!file.isDirectory()) {
            String extension = FileUtils.getFileExtension(file);
            if (!extension.isEmpty() && this.acceptExtension(extension)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    protected abstract boolean acceptExtension(String extension);

    @Override
    public String getDescription() {
        return this.description;
    }
}
