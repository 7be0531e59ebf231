/*
 * Shows an open, save or insert file dialog and returns the chosen file, or null when the user
 * cancels. The last-used directory is read from the editor registry under a key specific to the OS
 * user and is written back after a successful choice. Failures while reading or storing that
 * directory are only logged at debug level and do not stop the dialog. On Mac the native AWT
 * FileDialog is used; elsewhere a Swing JFileChooser is configured from the same arguments.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public final class FileChooser {
    private static final Log log = LogFactory.getLog(FileChooser.class);

    private FileChooser() {
    }

    public static File showFileDialog(Component parent, String title, BaseValidator filter, String chooserType) {
        File lastDir = null;
        String lastLocalChooserDirectory;
        try {
            // Keying the property by the OS user name keeps the remembered directory separate for
            // each user sharing the registry.
            lastLocalChooserDirectory = EditorController.getRegistry().getProperty("lastLocalChooserDirectory." + System.getProperty("user.name"));
            if (lastLocalChooserDirectory != null) {
                lastDir = new File(lastLocalChooserDirectory);
            }
        } catch (Exception e) {
            log.debug("Failed to retrieve last directory for file chooser.", e);
        }

        File selectedFile = null;
        // On Mac the native dialog is used, so only the filename filter, start directory and load
        // or save mode carry over. Any chooser type other than "save" opens in load mode.
        if (EditorUtils.isMac(RuntimePlatform.platform)) {
            FileDialog dialog = new FileDialog(JOptionPane.getFrameForComponent(parent), title);

            if (filter != null) {
                dialog.setFilenameFilter(filter);
            }

            if (lastDir != null) {
                dialog.setDirectory(lastDir.getAbsolutePath());
            }

            if ("save".equals(chooserType)) {
                dialog.setMode(FileDialog.SAVE);
            } else {
                dialog.setMode(FileDialog.LOAD);
            }

            dialog.setVisible(true);
            // A null file name means the dialog was cancelled, so selectedFile stays null.
            if (dialog.getFile() != null) {
                selectedFile = new File(dialog.getDirectory(), dialog.getFile());
            }

            dialog.dispose();
        } else {
            JFileChooser chooser = new JFileChooser();

            if (lastDir != null) {
                chooser.setCurrentDirectory(lastDir);
            }

            FileFilter oldFilter = chooser.getFileFilter();
            if (filter != null) {
                // The supplied filter replaces the chooser's default filter instead of being added
                // beside it.
                chooser.removeChoosableFileFilter(oldFilter);
                chooser.addChoosableFileFilter(filter);
            }

            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            if ("save".equals(chooserType)) {
                chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            } else if ("open".equals(chooserType)) {
                chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            } else if ("insert".equals(chooserType)) {
                chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
                chooser.setApproveButtonText(ResourceStrings.getString(309));
            }

            // Passing null as the approve text keeps whatever text the dialog type or the insert
            // branch set.
            int accept = chooser.showDialog(parent, null);
            if (accept == JFileChooser.APPROVE_OPTION) {
                selectedFile = chooser.getSelectedFile();
            }
        }

        if (selectedFile != null) {
            try {
                // The parent folder of the chosen file is stored, so the next dialog opens in that
                // folder.
                EditorController.getRegistry().addProperty("lastLocalChooserDirectory." + System.getProperty("user.name"), selectedFile.getParentFile().getAbsolutePath());
            } catch (Exception e) {
                log.debug("Failed to store last directory for file chooser.", e);
            }
        }

        return selectedFile;
    }
}
