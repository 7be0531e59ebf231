package app.editor;

/**
 * Removes what Word puts in its HTML for its own use: processing instructions (<?xml ...?>),
 * XML data islands (<xml>...</xml>), conditional comments that only Word reads
 * (<!--[if ...]>...<![endif]-->) and the markers around what other browsers show (<![if ...]>,
 * <![endif]>), whose content stays.
 */
final class XmlHandler implements TagHandler {
   private static final CharSet stopChars = new CharSet("<");
   private static final char[] PROCESSING = "<?".toCharArray();
   private static final char[] XML_OPEN = "<xml".toCharArray();
   private static final char[] XML_CLOSE = "</xml>".toCharArray();
   private static final char[] HIDDEN_OPEN = "<!--[if".toCharArray();
   private static final char[] HIDDEN_CLOSE = "<![endif]-->".toCharArray();
   private static final char[] MARKER_OPEN = "<![if".toCharArray();
   private static final char[] MARKER_CLOSE = "<![endif".toCharArray();

   public final boolean handle(CharCursor cursor, TextBuffer out, char first) {
      // Instructions and markers are removed only up to their own '>', so any content they enclose
      // stays.
      if(cursor.matchesAtCursor(PROCESSING) || cursor.matchesAtCursor(MARKER_OPEN) || cursor.matchesAtCursor(MARKER_CLOSE)) {
         return skipPast(cursor, '>');
      }
      if(cursor.matchesAtCursor(HIDDEN_OPEN)) {
         // A block only Word reads is dropped with all its content, up to and including the
         // closing marker.
         return skipSequence(cursor, HIDDEN_CLOSE);
      }
      if(cursor.matchesAtCursor(XML_OPEN)) {
         // The character after <xml must be '>' or whitespace, so a tag such as <xmlfoo> is left
         // alone. At the end of the text it is 0 and nothing matches.
         char next = cursor.cursor + XML_OPEN.length < cursor.length ? cursor.chars[cursor.cursor + XML_OPEN.length] : 0;
         return (next == '>' || Character.isWhitespace(next)) && skipSequence(cursor, XML_CLOSE);
      }
      return false;
   }

   private static boolean skipPast(CharCursor cursor, char c) {
      // With no closing character the handler reports no match and the text is kept.
      if(!cursor.seekChar(c)) {
         return false;
      }
      // Resumes after the '>' itself.
      cursor.setCursor(cursor.cursor + 1);
      return true;
   }

   private static boolean skipSequence(CharCursor cursor, char[] end) {
      if(!cursor.findSequenceToEnd(end)) {
         return false;
      }
      // Resumes after the end marker.
      cursor.setCursor(cursor.cursor + end.length);
      return true;
   }

   public final boolean[] getStopChars() {
      return stopChars.flags;
   }
}
