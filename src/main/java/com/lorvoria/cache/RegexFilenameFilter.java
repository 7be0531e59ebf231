/*
 * Accepts a file name only when the whole name matches the stored regular expression, so cache.*
 * admits names starting with cache; Pattern.matches recompiles the pattern on every call.
 */
package com.lorvoria.cache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class RegexFilenameFilter implements FilenameFilter {
   private final String pattern;

   public RegexFilenameFilter(String pattern) {
      this.pattern = pattern;
   }

   public final boolean accept(File dir, String fileName) {
      return Pattern.matches(this.pattern, fileName);
   }
}
