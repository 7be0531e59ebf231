package app.editor;

/**
 * A position in the text the Word HTML rules scan. tagStart is where the construct under the
 * rules starts (and, once a rule matched, where copying resumes); cursor is where the scan is.
 * Letters are compared without regard to case, so "<STYLE" matches "<style".
 */
final class CharCursor {

   /**
    * chars may hold more than length characters; only the first length of them are scanned.
    */
   char[] chars;
   int length;
   int cursor;
   int tagStart;

   /** The value parseAttributeValue found: its first character, its end and what follows it. */
   int valueStart;
   int valueEnd;
   int valueNext;

   /** The class names of the style rules the rules removed, so their uses can go too. */
   char[][] excludedValues = new char[0][];

   CharCursor(String text) {
      this.chars = text.toCharArray();
      this.length = this.chars.length;
   }

   /**
    * Reuses the cursor for a new buffer; excludedValues and the value fields keep what they held.
    */
   final void reset(char[] chars, int length) {
      this.chars = chars;
      this.length = length;
      this.cursor = 0;
      this.tagStart = 0;
   }

   /** Moves both the scan and the construct start. */
   final void setCursor(int position) {
      this.cursor = position;
      this.tagStart = position;
   }

   /**
    * No bounds check; current and previous give 0 when the scan lies outside the text.
    */
   final int advance(int count) {
      this.cursor += count;
      return this.cursor;
   }

   /** The character at the scan, or 0 past the end. */
   final char current() {
      return this.cursor < this.length ? this.chars[this.cursor] : 0;
   }

   /** The character before the scan, or 0 at the start. */
   final char previous() {
      return this.cursor > 0 && this.cursor <= this.length ? this.chars[this.cursor - 1] : 0;
   }

   /**
    * Letters compare without regard to case; false, rather than an exception, when the sequence
    * would run past length.
    */
   final boolean matchesAt(int position, char[] sequence) {
      if (position < 0 || position + sequence.length > this.length) {
         return false;
      }
      for (int i = 0; i < sequence.length; ++i) {
         if (Character.toLowerCase(this.chars[position + i]) != Character.toLowerCase(sequence[i])) {
            return false;
         }
      }
      return true;
   }

   /** Whether the text at the scan starts with the sequence; the scan stays where it is. */
   final boolean matchesAtCursor(char[] sequence) {
      return matchesAt(this.cursor, sequence);
   }

   final boolean matchesAnyAt(int position, char[][] candidates) {
      for (char[] candidate : candidates) {
         if (matchesAt(position, candidate)) {
            return true;
         }
      }
      return false;
   }

   /** Moves the scan to the next c before end; false, the scan unmoved, when there is none. */
   final boolean seekCharUntil(char c, int end) {
      // The search stops at whichever comes first, end or length.
      for (int i = this.cursor; i < end && i < this.length; ++i) {
         if (this.chars[i] == c) {
            this.cursor = i;
            return true;
         }
      }
      return false;
   }

   final boolean seekChar(char c) {
      return seekCharUntil(c, this.length);
   }

   /** Moves the scan to the next of the characters before end. */
   final boolean seekAnyOf(char[] set, int end) {
      for (int i = this.cursor; i < end && i < this.length; ++i) {
         for (char c : set) {
            if (this.chars[i] == c) {
               this.cursor = i;
               return true;
            }
         }
      }
      return false;
   }

   /** Moves the scan past white space; false when that reaches the end. */
   final boolean skipWhitespace() {
      while (this.cursor < this.length && Character.isWhitespace(this.chars[this.cursor])) {
         ++this.cursor;
      }
      return this.cursor < this.length;
   }

   /** Moves the scan to the start of the next sequence before end. */
   final boolean findSequence(char[] sequence, int end) {
      // The sequence must fit wholly before both end and length.
      for (int i = this.cursor; i + sequence.length <= end && i + sequence.length <= this.length; ++i) {
         if (matchesAt(i, sequence)) {
            this.cursor = i;
            return true;
         }
      }
      return false;
   }

   final boolean findSequenceToEnd(char[] sequence) {
      return findSequence(sequence, this.length);
   }

   /** Whether the position lies inside a start tag: a '<' comes before it sooner than a '>'. */
   final boolean seekOpenTagBackward(int position) {
      // Looks back from just before the position and stops at the first '<' or '>'; reaching the
      // start of the text gives false.
      for (int i = position - 1; i >= 0; --i) {
         if (this.chars[i] == '>') {
            return false;
         }
         if (this.chars[i] == '<') {
            return true;
         }
      }
      return false;
   }

   /**
    * Reads the attribute at the scan, name=value: its value (quoted or not) is then from
    * valueStart to valueEnd, and valueNext is just past it and its closing quote. False when the
    * attribute has no value or the value does not end.
    */
   final boolean parseAttributeValue() {
      // Whichever of '=' or '>' comes first decides; a '>' first means the tag ends with no value.
      // The scan is left at that character.
      if (!seekAnyOf(new char[] {'=', '>'}, this.length) || current() != '=') {
         return false;
      }
      ++this.cursor;
      // An '=' with nothing but white space after it gives no value.
      if (!skipWhitespace()) {
         return false;
      }
      char quote = current();
      if (quote == '"' || quote == '\'') {
         // The closing quote must match the opening one, so the other kind may stand inside the
         // value.
         this.valueStart = ++this.cursor;
         // Without a closing quote the result is false, with valueStart set and the scan just past
         // the opening quote.
         if (!seekChar(quote)) {
            return false;
         }
         this.valueEnd = this.cursor;
         this.valueNext = this.cursor + 1;
         return true;
      }
      this.valueStart = this.cursor;
      // An unquoted value ends at white space or '>'; in width=50> it is "50", and valueEnd and
      // valueNext both lie at the '>'.
      while (this.cursor < this.length && !Character.isWhitespace(this.chars[this.cursor])
            && this.chars[this.cursor] != '>') {
         ++this.cursor;
      }
      this.valueEnd = this.cursor;
      this.valueNext = this.cursor;
      // False when '=' is followed directly by '>'.
      return this.valueEnd > this.valueStart;
   }

   /** Whether white space comes just before the position, as before an attribute name. */
   final boolean followsWhitespace(int position) {
      // False at position 0.
      return position > 0 && Character.isWhitespace(this.chars[position - 1]);
   }
}
