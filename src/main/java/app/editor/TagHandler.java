package app.editor;

/**
 * A rule of the Word HTML clean-up (WordHtmlRules): it is offered the text at each of its stop
 * characters, and when it matches it writes what stands in place of the construct to the output
 * and leaves the cursor's tagStart where copying resumes.
 */
interface TagHandler {

   /**
    * Returns true when the rule matched at this stop character.
    */
   boolean handle(CharCursor cursor, TextBuffer out, char first);

   /** The characters, below 256, at which the rule is tried. */
   boolean[] getStopChars();
}
