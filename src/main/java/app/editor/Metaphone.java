package app.editor;

/**
 * Similarity counts only when the phonetic codes of both words agree on their shared prefix.
 */
public final class Metaphone implements PhoneticEncoder {
  /**
   * Both words must be non-empty, since encode reads the first char unconditionally.
   */
  public final int similarity(String x, String y) {
    final String mx = encode(x.toLowerCase());
    final String my = encode(y.toLowerCase());

    final int score;

    // only compare when one phonetic code is a prefix of the other
    if (mx.startsWith(my) || my.startsWith(mx)) {
      // Distance is taken on the words as passed, not lowercased.
      score = new DifferenceCalculator().distance(x, y);
    } else {
      score = 0;
    }

    return score;
  }

  /**
   * Encodes the given string to it's Metaphone phonetic representation
   * 
   * @param in
   *          {String} absolutely must be in all lowercase
   * @return the encoded string.
   */
  private final static String encode(final String in) {
    // Collects uppercase code letters, plus the digit '0' for TH.
    final StringBuffer local = new StringBuffer();
    int offset = 0;

    /*
     * handle initial 2 characters exceptions
     */
    switch (in.charAt(0)) {
    case 'g':
    case 'k':
    case 'p':
      /* GN, KN and PN change to N */
      if (1 < in.length() && 'n' == in.charAt(1)) {
        local.append('N');
        offset += 2;
      }
      break;

    // "aerial" starts with E and resumes at 'r'.
    case 'a':
      /* looking for AE may change to E */
      if (1 < in.length() && 'e' == in.charAt(1)) {
        local.append('E');
        offset += 2;
      } else {
        local.append('A');
        offset += 1;
      }
      break;

    case 'w':
      /* looking for WR may change to R, WH changes to H */
      if (1 < in.length() && 'r' == in.charAt(1)) {
        local.append('R');
        offset += 2;
      } else if (1 < in.length() && 'h' == in.charAt(1)) {
        local.append('H');
        offset += 2;
      }
      break;

    case 'x':

      /* initial X changes to s */
      local.append('S');
      offset++;
      break;

    case 'e':
    case 'i':
    case 'o':
    case 'u':

      /* initial vowels are kept in upper case */
      local.append(Character.toUpperCase(in.charAt(0)));
      offset++;
      break;

    default:
      /* keep going */
      break;
    }

    /*
     * now modifiy others
     */
    char current, next, after;

    current = '\0';

    while (offset < in.length()) {

      current = in.charAt(offset);

      // doubled letters: CC gives KK, GG gives K, others count once
      if (offset + 1 < in.length() && current == in.charAt(offset + 1)) {
        if ('c' == current) {
          local.append("KK");
          offset += 2;
          continue;
        } else if ('g' == current) {
          local.append('K');
          offset += 2;
          continue;
        } else {
          // Skips the first of the pair; the switch below encodes the second, so "ll" yields one
          // L.
          offset++;
        }
      }

      // '\0' marks past-the-end so letter comparisons on next and after simply fail.
      next = offset + 1 < in.length() ? in.charAt(offset + 1) : '\0';
      after = offset + 2 < in.length() ? in.charAt(offset + 2) : '\0';

      switch (current) {

      case 'b':
        local.append('B');
        offset++;
        break;

      case 'c':

        /*
         * CIA becomes X, CI, CE and CY become S, CK and C become K
         */

        /* looking for 'cia' */
        if (offset + 2 < in.length() && 'i' == next && 'a' == after) {
          local.append('X');
          offset += 3;

        } else if (offset + 1 < in.length() &&
        /* 'cie' */
        ('i' == next || 'e' == next || 'y' == next)) {
          local.append('S');
          offset += 2;
        } else if (offset + 1 < in.length() && 'k' == next) {
          /* 'ck' */
          local.append('K');
          offset += 2;
        } else {
          local.append('K');
          offset++;
        }
        break;

      case 'f':
        local.append('F');
        offset++;
        break;

      case 'h':
        /*
         * H is dropped after a vowel when no vowel follows
         */
        if (offset > 0 && CharUtil.isVowel(in.charAt(offset - 1)) && offset + 1 < in.length()
            && !CharUtil.isVowel(in.charAt(offset + 1))) {
          // An h ending the word is kept even after a vowel, since a following char is required:
          // "ah" gives AH.
          offset++;
        } else {
          local.append('H');
          offset++;
        }
        break;

      case 'd':
        /*
         * d is d unless it looks like DGE which is now J
         */

        if (offset + 2 < in.length() && 'g' == next
            && ('e' == after || 'y' == after || 'i' == after)) {
          local.append('J');
          offset += 3;
        } else {
          local.append('T');
          offset++;
        }
        break;

      // "gem" gives JM: the initial switch leaves g alone and this case turns "ge" into J.
      case 'g':
        /*
         * GH, GG and G become K, GN becomes N, GI, GE and GY become J
         */
        if (offset + 1 < in.length() && 'h' == next
            && (offset + 2 <= in.length() || CharUtil.isVowel(in.charAt(offset + 2)))) {
          local.append('K');
          offset += 2;
        } else if (offset + 1 < in.length() && 'n' == next) {
          local.append('N');
          offset += 2;
        } else if (offset + 1 < in.length() && 'g' == next) {
          local.append('K');
          offset += 2;
        } else if (offset + 1 < in.length() && ('i' == next || 'e' == next || 'y' == next)) {
          local.append('J');
          offset += 2;
        } else {
          local.append('K');
          offset++;
        }
        break;

      case 'j':
        local.append('J');
        offset++;
        break;

      case 'k':
        local.append('K');
        offset++;
        break;

      case 'l':
        /* not much fanfare here */
        local.append('L');
        offset++;
        break;

      case 'm':
        /* a final MB becomes M */
        if (offset + 2 == in.length() && 'b' == next) {
          local.append('M');
          offset += 2;
        } else {
          local.append('M');
          offset++;
        }
        break;

      case 'n':
        /* not much fanfare here */
        local.append('N');
        offset++;
        break;

      case 'p':
        /*
         * PH changes to F
         */
        if (offset + 1 < in.length() && 'h' == next) {
          local.append('F');
          offset += 2;
        } else {
          local.append('P');
          offset++;
        }
        break;

      case 'q':
        /* Q becomes K */
        local.append('K');
        offset++;
        break;

      case 'r':
        /* R us always R */
        local.append('R');
        offset++;
        break;

      case 's':

        /*
         * SH, SIO and SIA become X, SCH becomes SK
         */

        if (offset + 1 < in.length() && 'h' == next) {
          local.append('X');
          offset += 2;
        } else if (offset + 2 < in.length() && 'i' == next && ('o' == after || 'a' == after)) {
          local.append('X');
          offset += 3;
        } else if (offset + 2 < in.length() && 'c' == next && 'h' == after) {
          local.append("SK");
          offset += 3;
        } else {
          local.append('S');
          offset++;
        }
        break;

      case 't':
        /*
         * TH becomes 0, TIA, TIO and TCH become X
         */

        if (offset + 1 < in.length() && 'h' == next) {
          // TH encodes as the digit zero: "the" gives "0".
          local.append('0');
          offset += 2;
        } else if (offset + 2 < in.length() && 'i' == next && ('o' == after || 'a' == after)) {
          local.append('X');
          offset += 3;
        } else if (offset + 2 < in.length() && 'c' == next && 'h' == after) {
          local.append('X');
          offset += 3;
        } else {
          local.append('T');
          offset++;
        }
        break;

      case 'v':
        local.append('F');
        offset++;
        break;

      case 'w':
        /* W is kept only before a vowel */
        if (offset + 1 < in.length() && CharUtil.isVowel(in.charAt(offset + 1))) {
          local.append('W');
          offset++;
        } else {
          offset++;
        }
        break;

      case 'y':
        /* Y is the same thing as w */
        if (offset + 1 < in.length() && CharUtil.isVowel(in.charAt(offset + 1))) {
          local.append('Y');
          offset++;
        } else {
          offset++;
        }
        break;

      case 'x':
        /* X becomes KS */
        local.append("KS");
        offset++;
        break;

      case 'z':
        /* Z is S */
        local.append('S');
        offset++;
        break;

      default:
        /* no changes */
        offset++;
        break;
      }
    }

    return local.toString();
  }

}
