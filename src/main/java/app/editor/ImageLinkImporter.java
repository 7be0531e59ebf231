/*
 * Rewrites each <img> whose src is a file: URL so that it points at a copy of that file in the
 * system temporary directory, and collects log messages along the way. importImages scans the img
 * tags and calls copyLocalFile once for each distinct path. It caches the URL of the copy and
 * splices it back into the tag through quoteReplacement. randomName supplies the prefix for the
 * temporary file. Sources that are not file: URLs are left as they are.
 */
package app.editor;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces local image links with the URL of a local file copy.
 *
 */
public final class ImageLinkImporter {

  /**
   * Builds an eight-letter prefix from 'a' to 'z' for File.createTempFile, which adds its own
   * unique part, so two equal prefixes do not clash.
   */
  private static String randomName() {
    final StringBuilder b = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      final int code = (int) (Math.random() * 26) + 'a';
      b.append((char) code);
    }
    return b.toString();
  }

  /**
   * Take a string of html, and replace each local <img> src by a
   * link to a temporary copy of the image
   *
   * @param html html to process
   * @return logged html string
   * @throws MalformedURLException when a filename does not convert into a URL
   */
  public static Logged<String> importImages(final String html)
      throws MalformedURLException {
    // Case-insensitive quick exit: without any img tag, the input is wrapped by Logged.pure and
    // nothing is copied.
    if (!html.toLowerCase().contains("<img")) {
      return Logged.pure(html);
    }
    else {
      final List<String> log = new LinkedList<String>();
      final boolean isWindows = Platform.detectOs() == OperatingSystem.WINDOWS;
      // Maps each path, less its extension, to the URL of its copy, so an image used several times
      // is copied only once and every tag using it gets the same URL.
      final Hashtable<String, String> replaced = new Hashtable<String, String>();
      final Pattern sourcePattern = Pattern.compile("<img[^>]*src=\"(.*?)\"", Pattern.CASE_INSENSITIVE);
      final Matcher sourceMatcher = sourcePattern.matcher(html);
      final StringBuffer buffer = new StringBuffer();
      while (sourceMatcher.find()) {
        final String fullName = sourceMatcher.group(1);
        final String name = FileUtils.stripExtension(fullName);
        final String slashedName = fullName.replace('\\', '/');
        final List<String> logFile;
        // Only src values that start with file: once backslashes become slashes are handled. For
        // the others no replacement is appended, so the next appendReplacement or appendTail
        // copies them unchanged.
        if (!slashedName.startsWith("file:")) {
          logFile = Collections.emptyList();
        }
        else {
          final String extension = FileUtils.getExtension(slashedName);
          final String baseName = FileUtils.stripExtension(slashedName);
          final boolean done = replaced.containsKey(baseName);
          if (!done) {
            final Logged<File> file = copyLocalFile(name, extension, isWindows);
            replaced.put(baseName, file.getValue().toURI().toURL().toExternalForm());
            logFile = file.getLog();
          }
          else {
            logFile = Collections.emptyList();
          }
          // Inside the matched tag text, the first literal occurrence of name.extension is
          // replaced by the URL of the copy. quoteReplacement is applied twice: the inner call is
          // for replaceFirst, and the outer one is needed because appendReplacement parses its
          // argument again.
          sourceMatcher.appendReplacement(buffer, quoteReplacement(Pattern.compile(
              Pattern.quote(name + '.' + extension))
              .matcher(sourceMatcher.group())
              .replaceFirst(quoteReplacement(replaced.get(baseName)))));
        }
        log.addAll(logFile);
      }
      sourceMatcher.appendTail(buffer);
      return Logged.withLog(buffer.toString(), log);
    }
  }

  /*
   * Escapes backslashes, dollar signs and plus signs.
   */
  private static String quoteReplacement(final String s) {
    return s.replaceAll("\\\\", "\\\\\\\\")
        .replaceAll("\\$", "\\\\\\$")
        .replaceAll("\\+", "\\\\+");
  }

  private static Logged<File> copyLocalFile(final String name,
                                            final String dotExtension,
                                            final boolean isWindows) {
    int start = 8;
    if (name.indexOf("//") > 0) {
      start = name.indexOf("//") + 2;
    }
    else if (name.startsWith("file:/")) {
      start = isWindows ? 6 : 5;
    }
    String path = name.substring(start);
    if (path.startsWith("localhost")) {
      path = path.substring(9);
    }
    // On Windows a drive path such as /C:/img/a loses its leading slash and becomes C:/img/a.
    if (isWindows && path.matches("/[A-Za-z]:.*")) {
      path = path.substring(1);
    }
    path = path + '.' + dotExtension;
    final File oldFile = new File(path);
    final String newName = randomName();
    try {
      final File newFile = File.createTempFile(newName, "." + dotExtension);
      FileUtils.copyFile(oldFile, newFile);
      return Logged.pure(newFile);
    }
    catch (Exception e) {
      return Logged.withMessage(oldFile,
          "An exception occured renaming a file while importing from Word.\n" + Dumps.stackTraceToString(e));
    }
  }
}
