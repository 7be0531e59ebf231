/*
 * Turns a "<v:imagedata " tag into the start of an "<img " tag. It writes "<img ", copies the
 * attributes before o:title, and resumes after the title's closing quote, so the caller's scan
 * copies the rest of the tag.
 */
package app.editor;

public final class VmlImageConverter {
   private static final char[] IMAGEDATA_TAG = "<v:imagedata ".toCharArray();

   public static boolean convertVmlImage(CharCursor cursor, TextBuffer out) {
      if(!(cursor.matchesAtCursor(IMAGEDATA_TAG) && cursor.seekChar('>'))) {
         return false;
      }

      int tagEnd = cursor.cursor;
      int attrStart = cursor.tagStart + IMAGEDATA_TAG.length;
      cursor.cursor = attrStart;
      // setCursor makes attrStart the resume point, so without an o:title the attributes follow
      // "<img " unchanged.
      cursor.setCursor(attrStart);
      char[] imgTag = "<img ".toCharArray();
      out.append(imgTag, 0, imgTag.length);
      char[] titleAttr = "o:title=\"".toCharArray();
      if(!cursor.findSequence(titleAttr, tagEnd)) {
         return true;
      }

      // copy the attributes before o:title and skip the title itself
      out.append(cursor.chars, attrStart, cursor.cursor - attrStart);
      cursor.cursor += titleAttr.length;
      if(!cursor.seekCharUntil('"', tagEnd)) {
         return true;
      }

      // Resuming past the closing quote drops the whole o:title attribute.
      ++cursor.cursor;
      cursor.setCursor(cursor.cursor);
      return true;
   }
}
