/*
 * Background task that imports one file by running an external program. compute copies the source
 * to a temporary file, extracts the fjord file, runs the command, and returns true only when the
 * process exits with code 0. Both temporary files are deleted in a finally block, whatever the
 * outcome.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

public class ImportTask extends BackgroundTask {
  private static final Log log = LogFactory.getLog(ImportTask.class);
  private final File sourceFile;

  public ImportTask(Component parent, File sourceFile) {
    super(parent, ImportHelper.describeFile(sourceFile));
    this.sourceFile = sourceFile;
  }

  private static boolean runWordImport(File sourceFile) {
    File tempCopy = ImportHelper.createTempCopy(sourceFile);
    // No temporary location could be created, so the import fails before any file is copied.
    if (tempCopy == null) return false;
    try {
      log.debug("Copying file to " + tempCopy + " for importing");
      FileUtils.copyFile(sourceFile, tempCopy);
      ImportHelper.extractFjordFile();
      ArrayList<String> runImportParams = new ArrayList();
      // Runtime.exec treats the first array element as the program, so the extracted fjord file in
      // the home folder is launched with the temp copy's absolute path as its only argument.
      runImportParams.add("\"" + System.getProperty("user.home") + '\\' + "fjord.elj\"");
      runImportParams.add(tempCopy.getAbsolutePath());
      String[] cmdParams = runImportParams.toArray(new String[runImportParams.size()]);
      log.debug("Loading word to get document contents");
      // waitFor blocks this background thread until the external process ends.
      Process p = Runtime.getRuntime().exec(cmdParams);
      return p.waitFor() == 0;
    } catch (Exception ex) {
      // Checked failures, including the copy, extract and interrupt errors, reach the caller
      // wrapped in a RuntimeException; the finally block still cleans up.
      throw new RuntimeException(ex);
    } finally {
      log.debug("Deleting temporary files");
      ImportHelper.deleteImportFile();
      tempCopy.delete();
    }
  }

  public final Object compute() {
    return runWordImport(sourceFile);
  }
}
