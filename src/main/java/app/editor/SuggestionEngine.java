package app.editor;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Spell checker that looks words up in a set of dictionary sources and
 * generates spelling suggestions.  Its behaviour is controlled by a set of
 * option bit flags (see setOption).
 */

public class SuggestionEngine implements Serializable,Cloneable {

	private DictionarySource[] rules = null;
	// option bit flags
	private int options = 0x25621;

	private String word = null;
	private int position = 0;

	/**
	 * Static, so every engine shares these settings.
	 */
	private static Hashtable<Integer,Integer> settings = null;

	public final int check(String word) {
		return(check(word, new StringBuffer(word.length())));
	}

	/**
	 * Check whether a word is valid.
	 *
	 * @param word a String containing a single word.
	 * @param buffer a StringBuffer in which the word, with its case
	 *          adjusted, is returned.
	 *
	 * @return a bitwise combination of result flags; 0x10 marks a
	 *          misspelled word.
	 */
	public final int check(String word, StringBuffer buffer) {
		int result = 0;
		String lcword;
		int leng, i;

		if(0 != (options & 0x4000)) {
			lcword = stripPossessive(word);
		} else {
			lcword = word;
		}
		leng = lcword.length();

		if(0 == leng) {
			// we pass, obviously.
			return(0);
		}

		buffer.setLength(0);
		buffer.append(word);
		// Record the word and offset of the failure; the recursive checks below overwrite these,
		// which is why the split loop saves and restores them.
		this.word = word;
		this.position = 0;

		// Skip rules apply only when dictionary lookup (0x200) is off; with it off and the word
		// not skipped, result stays 0 and the word passes.
		if(0 == (options & 0x200)) {
			if(shouldSkip(lcword)) {
				return(0);
			}
		}

		if(0 != (options & 0x200)) {
			result = checkWord(lcword, buffer);
			if(0 != (result & 0x10)) {
				if(0 != (options & 0x2000)) {
					// try to split the word into two known words
					boolean found = false;
					// Both halves must be at least two characters, so "abcdef" tries splits after
					// 2, 3 and 4 characters.
					for(i = 2; i <= leng - 2 && !found; i++) {
						String part1 = lcword.substring(0, i);
						String oldword = this.word;
						int oldpos = this.position;
						// The first half is checked with splitting turned off so it cannot be
						// split again; the second half keeps 0x2000 and may itself be split.
						options &= ~0x2000;
						boolean first = check(part1) == 0;
						options |= 0x2000;
						if(first && check(lcword.substring(i)) == 0) {
							found = true;
						}
						this.word = oldword;
						this.position = oldpos;
					}
					if(found) {
						result &= ~0x10;
					}
				}
				if((result & 0x10) != 0
						&& 0 != (options & (0x1000 | 0x800))) {
					// Check the parts between separator characters.
					boolean ok;
					char c;
					StringBuffer part;
					ok = false;
					for(i = 0; i < lcword.length(); i++) {
						c = lcword.charAt(i);
						if(0 != (options & 0x1000) && CharTypes.isSeparator(c)) {
							ok = true;
						} else if(0 != (options & 0x800)
								&& CharTypes.isApostrophe(c)) {
							ok = true;
						}
					}
					if(ok) {
						// the word contains separators - check each part
						ok = true;
						i = 0;
						part = new StringBuffer();
						// On the first unknown part, this.word holds that part and this.position
						// its start offset in the stripped word.
						while(i < leng && ok) {
							this.position = i;
							// extractPart returns the characters consumed including the separator,
							// so i moves past it: "well-known" yields "well" (5 consumed) and then
							// "known".
							i += extractPart(lcword.substring(i), part);
							if((checkWord(part.toString(), buffer) & 0x10) != 0) {
								this.word = part.toString();
								ok = false;
							}
						}
						if(ok) {
							result &= ~0x10;
						}
					}
				}
			}
		}

		if(0 != (options & 0x80) && hasMixedCase(lcword)) {
			// The word has mixed case.
			result |= 0x20;
			for(i = 0; i < buffer.length(); i++) {
				buffer.setCharAt(i, Character.toLowerCase(buffer.charAt(i)));
			}

			if(CharTypes.isUpperCase(word.charAt(0)) && buffer.length() > 0) {
				buffer.setCharAt(0, Character.toUpperCase(buffer.charAt(0)));
			}
		}

		if(0 != (options & 0x100)) {
			for(i = 0; i < leng; i++) {
				char c = lcword.charAt(i);
				if(!CharTypes.isApostrophe(c) && !CharTypes.isLetter(c) && !CharTypes.isSeparator(c)) {
					// Some character in this name is invalid.
					result |= 0x40;
					break;
				}
			}
		}

		// Insert a space wherever a letter meets a digit or a non-letter meets a letter, so
		// "abc12" becomes "abc 12" and "12x" becomes "12 x"; the extra i++ steps over the inserted
		// space.
		if((result & 0x40) != 0) {
			// insert spaces where letters and other characters meet
			boolean lastCapitalized = CharTypes.isLetter(buffer.charAt(0));

			for(i = 0; i < buffer.length(); i++) {
				char c = buffer.charAt(i);
				if((lastCapitalized && CharTypes.isDigit(c))
						|| (!lastCapitalized && CharTypes.isLetter(c))) {
					buffer.insert(i, ' ');
					i++;
				}
				lastCapitalized = CharTypes.isLetter(c);
			}
		}

		// Needs both 0x400 and 0x1; a hit sets 0x80 and replaces the buffer but leaves 0x10 set.
		if(0 != (options & 0x400)
				&& 0 != (options & 0x1)
				&& (result & 0x10) != 0
				&& CharTypes.isLowerCase(word.charAt(0))) {
			// It's unknown, so try it with a capital first letter.
			StringBuffer tmpword = new StringBuffer();
			tmpword.append(Character.toUpperCase(lcword.charAt(0)));
			tmpword.append(word.substring(1));

			if(checkRules(tmpword.toString(), lcword, buffer) != 0) {
				// Yes, the word is known when capitalized
				buffer.setLength(0);
				buffer.append(tmpword.toString());
				result |= 0x80;
			} else {
				tmpword = new StringBuffer(word.toUpperCase());

				if(checkRules(tmpword.toString(), lcword, buffer) != 0) {
					// Yes, apparently we are talking about an ALLCAPS
					// word after all
					buffer.setLength(0);
					buffer.append(tmpword.toString());
					result |= 0x80;
				}
			}
		}

		// Unless 0x20000 is set, a word that otherwise passed is marked misspelled when it
		// contains an uppercase accented letter, and the buffer gets unaccented capitals.
		if(0 == (options & 0x20000) && (result & 0x10) == 0) {
			for(i = 0; i < leng; i++) {
				char c = lcword.charAt(i);
				if(CharTypes.isUpperCase(c) && c != CharTypes.stripAccent(c)) {
					// uppercase accented letter
					result |= 0x10;
					applyCase(buffer, false, true, buffer.toString());
					break;
				}
			}
		}

		if(buffer.length() > 0) {
			appendPossessive(buffer, word);
		}
		return(result);
	}

	/**
	 * Return a SuggestionEngine which is functionally identical to this one.
	 * Note that data will be copied if not immutable.
	 *
	 * @return an object clone of this SuggestionEngine.
	 */
	public Object clone() {
		SuggestionEngine s = null;

		try {
			s = (SuggestionEngine) super.clone();
		} catch(CloneNotSupportedException e) {
			throw(new InternalError());
		}
		// Going through setRules runs the key check again, so a clone may end up with an empty
		// rules array even when this one has rules.
		s.setRules(this.rules);
		s.options = this.options;
		if(this.word != null) {
			s.word = new String(this.word);
		} else {
			s.word = null;
		}
		s.position = this.position;

		return(s);
	}

	/**
	 * Returns 0 when no setting has been stored yet or the key is absent.
	 */
	public static int getSetting(Integer index) {
		if(settings != null) {
			Integer result;
			result = (Integer) settings.get(index);
			if(result == null) {
				return(0);
			} else {
				return((int) result);
			}
		} else {
			return(0);
		}
	}

	/**
	 * Set the current spellchecking rules.
	 *
	 * @param rules a list of rules to load.
	 */
	public final void setRules(DictionarySource[] rules) {
		try {
			// A null array is treated like a rejected key: rules becomes an empty array, never
			// null.
			if(rules == null) throw new InvalidRulesException();
			try {
				// setting 0x20 holds the licence key
				int q = getSetting(new Integer(0x20));
				if((q & 0x000000FF) == 162) {
					// Only keys whose low byte is 162 take this branch; bits 8 to 12 hold a count
					// w and bits 13 to 24 hold w1, the number of days after the fixed base day at
					// which the key expires; for example w1 = 30 gives an expiry 30 days after
					// that day.
					int w = (q & 0x00001F00) >> 8;
					int w1 = (q & 0x01FFE000) >> 13;
					Date today = new Date();
					Date codeDate = (new GregorianCalendar(2000, 0, 1))
							.getTime();
					Date expiryDate = new Date(codeDate.getTime()
							+ ((long) w1 * 1000 * 60 * 60 * 24));
					long now = System.currentTimeMillis();
					// setting 0x10 holds the time the notice was last shown
					long ct = getSetting(new Integer(0x10));
					// Setting 0x10 is stored in seconds so that it fits in an Integer; convert to
					// milliseconds before comparing with now.
					ct = ct * 1000;
					// Count the set bits of q in bits 13 to 30; the key is rejected unless this
					// count equals w, so ncs = 0b101 << 13 needs w = 2.
					int ncs = q & 0x7FFFE000;
					int w0 = 0;
					for(int i = 0; i <= 31; i++) {
						w0 += ncs & 1;
						ncs = ncs >> 1;
					}
					if(w0 != w) throw new Exception();
					if(today.after(expiryDate)) {
						// The notice prints at most once per 15 minutes (900000 ms), and the time
						// it was shown is stored back into setting 0x10.
						if(now > ct + (long) 1000 * 60 * 15) {
							String[] lx = {
									"\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
									"\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00d0\u00c5\u00d2\u00c9\u00cf\u00c4\u00a0\u00c5\u00d8\u00d0\u00c9\u00d2\u00c5\u00c4",
									"\u00d3\u00e5\u00ee\u00f4\u00f2\u00f9\u00a0\u00d3\u00f0\u00e5\u00ec\u00ec\u00e9\u00ee\u00e7\u00ad\u00c3\u00e8\u00e5\u00e3\u00eb\u00e5\u00f2\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
									"\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
									"\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d3\u00e5\u00ee\u00f4\u00f2\u00f9\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00ae",
									"\u00d9\u00ef\u00f5\u00f2\u00a0\u00b3\u00b0\u00ad\u00e4\u00e1\u00f9\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00ec\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5\u00a0\u00e8\u00e1\u00f3\u00a0\u00ee\u00ef\u00f7\u00a0\u00e5\u00f8\u00f0\u00e9\u00f2\u00e5\u00e4\u00ae",
									"\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
									"\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f3\u00f3\u00e3\u00e5\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
									"\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
									"\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa" };
							for(int q1 = 0; q1 < lx.length; q1++) {
								for(int q2 = 0; q2 < lx[q1].length(); q2++) {
									// Each char is masked to its low 7 bits before printing.
									System.out
											.print((char) (lx[q1].charAt(q2) & 0x7F));
								}
								System.out.println();
							}
							putSetting(new Integer(0x10),
									new Integer((int) (now / 1000)));
						}
						// An expired key always throws here, whether or not the notice was
						// printed, so the engine ends up with no rules.
						throw new Exception();
					}
					if(now > ct + 1000 * 60 * 15) {
						String[] lx = {
								"\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
								"\u00d3\u00e5\u00ee\u00f4\u00f2\u00f9\u00a0\u00d3\u00f0\u00e5\u00ec\u00ec\u00e9\u00ee\u00e7\u00ad\u00c3\u00e8\u00e5\u00e3\u00eb\u00e5\u00f2\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
								"\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
								"\u00c6\u00cf\u00d2\u00a0\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00cf\u00ce\u00cc\u00d9\u00a0\u00ad\u00a0\u00ce\u00cf\u00d4\u00a0\u00c6\u00cf\u00d2\u00a0\u00d0\u00d2\u00cf\u00c4\u00d5\u00c3\u00d4\u00c9\u00cf\u00ce\u00a0\u00d5\u00d3\u00c5",
								"\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d3\u00e5\u00ee\u00f4\u00f2\u00f9\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00a1",
								"\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
								"\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f3\u00f3\u00e3\u00e5\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
								"\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
								"\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa" };
						for(int q1 = 0; q1 < lx.length; q1++) {
							for(int q2 = 0; q2 < lx[q1].length(); q2++) {
								System.out
										.print((char) (lx[q1].charAt(q2) & 0x7F));
							}
							System.out.println();
						}
						putSetting(new Integer(0x10),
								new Integer((int) (now / 1000)));
					}
				} else {
					// Any other key is XORed with a fixed mask and its 32 bits are reversed; the
					// result read as a decimal number must have 139 or 140 as its quotient by
					// 10000, with the remainder checked against a range for each.
					long ql = q ^ 0xa7d1fa59;
					long q64 = 0;
					// reverse the order of the 32 key bits
					for(int i = 0; i < 32; i++) {
						q64 |= ((ql >> i) & 1L) << (31 - i);
					}
					q = (int) (q64 / 10000);
					if(q != 139 && q != 140) throw new Exception();
					int q2 = (int) (q64 % 10000);
					if(q == 139 && q2 < 647 || q2 > 999) throw new Exception();
					// For 140 the remainder must lie in 151 to 299, so q64 = 1400200 passes and
					// 1400300 does not.
					if(q == 140 && (q2 < 151 || q2 > 299))
						throw new Exception();
				}
			} catch(Exception e) {
				// Every rejected key holds the calling thread for about one second before failing,
				// then the outer catch installs an empty rules array.
				long now = System.currentTimeMillis();
				while(System.currentTimeMillis() < now + 1000) {
				}
				throw new InvalidRulesException();
			}
			// The array is copied so later changes to the caller's array do not reach this engine;
			// the DictionarySource objects themselves are shared.
			this.rules = new DictionarySource[rules.length];
			for(int i = 0; i < rules.length; i++) {
				this.rules[i] = rules[i];
			}
		} catch(InvalidRulesException invalid) {
			this.rules = new DictionarySource[0];
		}
	}

	/**
	 * Set an option for this SuggestionEngine.  Multiple options may be
	 * set by ORing them together.
	 *
	 * @param q option flags to set.
	 *
	 * @return the previous settings for those flags; ie. if any of the
	 * 			flags was already set, true is returned.
	 */
	public final boolean setOption(int q, boolean enable) {
		// True when any of the given flags was set before the change.
		boolean result = (this.options & q) != 0;
		if(enable) {
			this.options |= q;
		} else {
			this.options &= ~q;
		}
		return(result);
	}

	public static void putSetting(Integer index, Integer value) {
		if(settings == null) {
			settings = new Hashtable<Integer,Integer>();
		}
		settings.put(index, value);
	}

	/**
	 * Given an input token, search through all dict. providers for
	 * suggestions.
	 *
	 * @param token the incorrect word.
	 * @param limit passed on to each dictionary source.
	 * @param alg   the phonetic algorithm used to score suggestions.
	 * @param sl  a list of strings to store suggestions in.
	 */
	public final void generateSuggestions(String token, int limit,
			PhoneticEncoder alg, SuggestionList sl) {
		String lcword = token;

		if(0 != (this.options & 0x4000)) {
			lcword = stripPossessive(token);
		}
		if(lcword.length() == 0) {
			// blank token
			return;
		}

		// Sources are queried from last to first.
		for(int i = this.rules.length - 1; i >= 0; i--) {
			if(this.rules[i] != null) {
				this.rules[i].indexWith(lcword, limit, alg, sl);
			}
		}

		if(0 != (this.options & 0x8000)) {
			// try to split in two words, eg. "featherlite" -> "feather lite"
			for(int i = 1; i < lcword.length(); i++) {
				String part1 = lcword.substring(0, i);
				String part2 = lcword.substring(i);
				int oldoptions = this.options;
				// Force dictionary lookup on so the parts are actually looked up, then restore the
				// caller's options; every split point is tried, including one-letter parts.
				this.options |= 0x200;
				if(check(part1) == 0 && check(part2) == 0) {
					String newword = part1 + " " + part2;
					sl.add(newword, alg.similarity(token, newword));
				}
				this.options = oldoptions;
			}
		}

		// handle possessives
		if(0 != (this.options & 0x4000)
				&& lcword.length() >= 2
				&& (lcword.charAt(lcword.length() - 1) == 's' || (lcword
						.charAt(lcword.length() - 1) == 'S' && !CharTypes.isApostrophe(lcword
						.charAt(lcword.length() - 2))))) {
			StringBuffer afterI;
			afterI = new StringBuffer(lcword);
			// Insert an apostrophe before the final s, so "dogs" becomes "dog's".
			afterI.insert(afterI.length() - 1, '\'');
			if(check(afterI.toString()) != 0x10) {
				sl.add(afterI.toString(), alg.similarity(token, afterI.toString()));
			}
		}

		// swapping characters:
		StringBuffer afterI = new StringBuffer(lcword);
		for(int i = 0; i < afterI.length() - 1; i++) {
			char x = afterI.charAt(i);
			char y = afterI.charAt(i + 1);

			// Swap the case along with the letters so the capital stays in front: "Hte" becomes
			// "The".
			char first = x;
			char second = y;
			if(CharTypes.isUpperCase(first) && CharTypes.isLowerCase(second)) {
				first = Character.toLowerCase(first);
				second = Character.toUpperCase(second);
			}
			afterI.setCharAt(i, second);
			afterI.setCharAt(i + 1, first);
			if((check(afterI.toString()) & 0x10) == 0) {
				sl.add(afterI.toString(), alg.similarity(token, afterI.toString()));
			}
			// Undo the swap so each pair is tried against the unchanged word.
			afterI.setCharAt(i + 1, y);
			afterI.setCharAt(i, x);
		}

		// delete one letter:
		for(int i = 0; i < lcword.length(); i++) {
			String before = "";
			String after = "";
			if(i > 0) {
				before = lcword.substring(0, i);
			}
			if(i + 1 < lcword.length()) {
				after = lcword.substring(i + 1);
			}
			String newword = before + after;
			if((check(newword) & 0x10) == 0) {
				sl.add(newword, alg.similarity(token, newword));
			}
		}

		// split at a single break character:
		int spaces = 0;
		for(int i = 0; i < lcword.length(); i++) {
			if(CharTypes.isBreakChar(lcword.charAt(i))) {
				spaces++;
			}
		}

		// Only a word with exactly one break character is split; pre or post stays null when it
		// sits at either end.
		if(spaces == 1) {
			// There is a single break character in that word.
			int i;

			for(i = 0; i < lcword.length() && !CharTypes.isBreakChar(lcword.charAt(i)); i++)
				;

			String pre = null, post = null;

			if(i > 0) {
				pre = lcword.substring(0, i);
			}
			if(i < lcword.length() - 1) {
				post = lcword.substring(i + 1);
			}

			int oldoptions = this.options;
			this.options |= 0x200;

			if(pre != null && post != null) {
				if(check(pre) == 0
						&& check(post) == 0) {
					StringBuffer sb = new StringBuffer(pre);
					sb.append(' ');
					sb.append(post);
					sl.add(sb.toString(), alg.similarity(token, sb.toString()));
				}
			}
			this.options = oldoptions;
		}

		// Adjust the case of the suggestions to match the token.
		for(int i = 0; i < sl.size(); i++) {
			// Only case-sensitive suggestions are recased to match the token and given its
			// possessive ending.
			if(sl.isCaseSensitive(i)) {
				// this suggestion is case sensitive
				String newWored = sl.get(i);
				StringBuffer newWord = new StringBuffer(newWored);
				applyCase(newWord, false,
						(this.options & 0x20000) != 0, token);
				appendPossessive(newWord, token);

				if(!newWored.equals(newWord.toString())) {
					sl.set(i, newWord.toString());
				}
			}
		}

		// check for duplicates in list
		for(int i = 0; i < sl.size(); i++) {
			for(int j = i + 1; j < sl.size(); j++) {
				if(sl.get(i).equals(sl.get(j))) {
					sl.remove(j--);
				}
			}
		}
	}

	/**
	 * Maps a source result code to check flags; 'e' maps to 0x10, so such an entry counts as
	 * misspelled, and unknown codes give 0.
	 */
	private static int classifyCode(int code) {
		switch(code) {
		case 'A':
		case 'a':
			return(0x1);
		case 'C':
		case 'c':
			return(0x2);
		case 'e':
			return(0x10);
		}
		return(0);
	}

	private int checkWord(String word, StringBuffer buffer) {
		// We want to check a pure word with no funny outside stuff.
		if(this.rules == null) {
			// Without rules every word counts as misspelled.
			return(0x10);
		}
		if(shouldSkip(word)) {
			return(0);
		}
		int resultCode = 0;

		resultCode = checkRules(word, word, buffer);

		if(0 != resultCode) {
			return(classifyCode(resultCode));
		}
		if(0 != (this.options & 0x1) && word.length() > 0
				&& CharTypes.isUpperCase(word.charAt(0))) {
			// Try again whilst selectively lowercase-izing it
			StringBuffer lccased = new StringBuffer(word.length());
			lccased.append(Character.toLowerCase(word.charAt(0)));
			lccased.append(word.substring(1));
			resultCode = checkRules(lccased.toString(), word, buffer);
			if(0 != resultCode) {
				return(classifyCode(resultCode));
			}
		}
		// An all-uppercase word is retried with 0x1 cleared.
		if(0 != (this.options & 0x1)) {
			// check if it might actually be uppercase
			boolean isUpcased = true;
			int leng = word.length();
			for(int i = 0; i < leng; i++) {
				if(CharTypes.isLetter(word.charAt(i))
						&& !CharTypes.isUpperCase(word.charAt(i))) {
					isUpcased = false;
					break;
				}
			}
			if(isUpcased) {
				int oldOptions = this.options;
				this.options &= ~0x1;
				resultCode = checkRules(word, word, buffer);
				this.options = oldOptions;
				if(0 != resultCode) {
					return(classifyCode(resultCode));
				}
			}
		}
		if(0 == (this.options & 0x20000)
				&& CharTypes.isUpperCase(word.charAt(0))) {
			// Try again whilst replacing the first letter with its
			// variants.
			StringBuffer sb = new StringBuffer(word);
			char newValue;
			do {
				int oldOptions = options;
				// Setting 0x20000 for the recursive call stops it from entering this branch again;
				// the loop ends when nextVariant returns 0.
				options |= 0x20000;
				resultCode = checkWord(sb.toString(), buffer);
				options = oldOptions;
				if(0 == (resultCode & 0x10)) {
					return(resultCode);
				}

				newValue = CharTypes.nextVariant(CharTypes.stripAccent(word.charAt(0)), sb
						.charAt(0));
				if(newValue != 0) {
					sb.setCharAt(0, newValue);
				}
			} while(newValue != 0);
		}
		return(0x10);
	}

	private int checkRules(String word, String oldWord, StringBuffer buffer) {
		// if found anywhere, return its code
		for(int i = 0; i < this.rules.length; i++) {
			if(this.rules[i] != null) {
				int resultCode = this.rules[i].indexOf(word,
						(0 != (this.options & 0x1)), buffer);
				if(resultCode != 0) {
					// Only 'A' and 'C' results recase the buffer letter by letter from oldWord.
					if(resultCode == 'A' || resultCode == 'C') {
						// apply casing to buffer
						applyCase(buffer, true, (options & 0x20000) != 0, oldWord);
					}
					return(resultCode);
				}
			}
		}
		return(0); // not found
	}

	/**
	 * Fills buffer with the characters before the first enabled separator and returns the count
	 * consumed including it; "ab-cd" gives "ab" and returns 3.
	 */
	private int extractPart(String word, StringBuffer buffer) {
		// extract a single part for single-word checking
		int amt = 0;
		buffer.setLength(0);
		int leng = word.length();
		for(int i = 0; i < leng; i++) {
			char c = word.charAt(i);
			if(0 != (this.options & 0x1000) && CharTypes.isSeparator(c)) {
				// stop after a separator character
				amt++;
				break;
			}
			else if(0 != (this.options & 0x800) && CharTypes.isApostrophe(c)) {
				// stop after a separator character
				amt++;
				break;
			}
			buffer.append(c);
			amt++;
		}
		return(amt);
	}

	private boolean shouldSkip(String buffer) {
		// run through the flags.
		// if we hit one, then we need to skip the word.

		int leng = buffer.length();
		// With 0x20, a word holding no letter at all is skipped.
		if(0 != (this.options & 0x20)) {
			boolean aCapsWordCanBeHere = false;
			int i;

			// look for a letter.
			for(i = 0; i < leng && !aCapsWordCanBeHere; i++) {
				char c = buffer.charAt(i);
				if(CharTypes.isLetter(c)) {
					aCapsWordCanBeHere = true;
				}
			}

			if(!aCapsWordCanBeHere) {
				// no letters - nothing to check.
				return(true);
			}
		}

		if(0 != (this.options & 0x4)
				&& CharTypes.isUpperCase(buffer.charAt(0))) {
			return(true);
		}

		if(0 != (this.options & 0x8)) {
			if(hasMixedCase(buffer)) {
				// this word has mixed case - better off leaving it
				// alone
				return(true);
			}
		}

		if(0 != (this.options & 0x10)) {
			for(int i = 0; i < leng; i++) {
				if(CharTypes.isDigit(buffer.charAt(i))) {
					return(true);
				}
			}
		}

		// A single uppercase letter is not skipped by 0x2; only all-caps words of two or more
		// characters are.
		if(0 != (this.options & 0x2)) {
			// Check for all uppercase and length of more than 1.
			boolean allUpper = true;
			for(int i = 0; i < leng; i++) {
				if(!CharTypes.isUpperCase(buffer.charAt(i))) {
					allUpper = false;
					break;
				}
			}

			if(allUpper && leng > 1) {
				return(true);
			}
		}

		if(0 != (this.options & 0x10000)) {
			// skip things that look like web addresses

			int pos;
			// Skip when 2 to 4 domain characters follow the last dot, so "example.com" is skipped
			// and a 5-character suffix is not.
			if((pos = buffer.lastIndexOf('.')) >= 0) {
				pos++;
				boolean properFormat = true;
				int bit = 0;
				while(pos < leng && properFormat && bit <= 4) {
					if(!CharTypes.isDomainChar(buffer.charAt(pos))) {
						properFormat = false;
					}
					pos++;
					bit++;
				}
				if(properFormat && bit >= 2 && bit <= 4) {
					// .com syndrome
					return(true);
				}
			}
			if(buffer.indexOf("://") >= 0) return(true);
			if((pos = buffer.indexOf('/')) >= 0) {
				pos--;
				boolean properFormat = true;
				int bit = 0;
				while(pos >= 0 && leng != '.' && properFormat && bit <= 4) {
					if(!CharTypes.isDomainChar(buffer.charAt(pos))) {
						properFormat = false;
					}
					pos--;
					bit++;
				}
				if(properFormat && bit >= 2 && bit <= 4) {
					// .com syndrome
					return(true);
				}
			}
		}
		return(false);
	}

	/**
	 * The first character is ignored, so "Hello" is not mixed and "McDonald" is; a word with no
	 * letter after the first character is never mixed.
	 */
	private static boolean hasMixedCase(String buffer) {
		// compare with the case of the first letter after the first
		// character
		boolean firstCased = false;

		int pos = 1, leng = buffer.length();
		while(pos < leng) {
			if(CharTypes.isLetter(buffer.charAt(pos))) {
				firstCased = CharTypes.isLowerCase(buffer.charAt(pos));
				break;
			}
			pos++;
		}
		if(pos >= leng) {
			// couldn't find a letter
			return(false);
		}

		// If any letter has the other case, it's mixed
		while(pos < leng) {
			char c = buffer.charAt(pos);
			if(CharTypes.isLetter(c) &&
					((firstCased && CharTypes.isUpperCase(c)) ||
							(!firstCased && CharTypes.isLowerCase(c)))) {
				return(true);
			}
			pos++;
		}
		return(false);
	}

	private static void applyCase(StringBuffer string, boolean oldstyle, boolean casingIsLogical,
			String guide) {
		int leng = string.length();
		int guideleng = guide.length();
		if(leng == 0) {
			return;
		}
		if(guideleng == 0) {
			return;
		}

		// Copy case position by position; once the guide runs out its last character keeps
		// guiding, so "abcd" with guide "aB" becomes "aBCD".
		if(oldstyle) {
			int pos = 0;
			for(int i = 0; i < leng; i++) {
				char c = string.charAt(i);

				if(CharTypes.isUpperCase(guide.charAt(pos))) {
					// apply
					c = Character.toUpperCase(c);
					// Unless casing is logical, uppercased letters lose their accent.
					if(!(casingIsLogical) && (CharTypes.stripAccent(c) != c)) {
						c = CharTypes.stripAccent(c);
					}
					string.setCharAt(i, c);
				} else {
					// scrub
					c = Character.toLowerCase(string.charAt(i));
					string.setCharAt(i, c);
				}
				if(pos + 1 < guideleng) {
					pos++;
				}
			}
			return;
		} else {
			boolean allupcase = true;
			int q;

			for(q = 0; q < guideleng; q++) {
				char c = guide.charAt(q);
				if(CharTypes.isLetter(c) && !CharTypes.isUpperCase(c)) {
					allupcase = false;
					break;
				}
			}

			// A guide that is capitalized but not all caps only capitalizes the first character; a
			// single uppercase letter as guide changes nothing.
			if(!allupcase && CharTypes.isUpperCase(guide.charAt(0))) {
				// upcase first letter
				char c = string.charAt(0);
				string.setCharAt(0, Character.toUpperCase(c));
				if(!(casingIsLogical) && (CharTypes.stripAccent(c) != c)) {
					// upcase accented letter
					string.setCharAt(0, CharTypes.stripAccent(c));
				}
				return;
			} else if(allupcase && guide.length() > 1) {
				// the guide is all uppercase
				for(q = 0; q < leng; q++) {
					char c = Character.toUpperCase(string.charAt(q));
					if(!(casingIsLogical) && (CharTypes.stripAccent(c) != c)) {
						// upcase accented letter
						c = CharTypes.stripAccent(c);
					}
					string.setCharAt(q, c);
				}
			}
		}
	}

	/**
	 * Removes a trailing "'s" or "s'" with either case of s: "dog's" becomes "dog" and "dogs'"
	 * becomes "dogs".
	 */
	private static String stripPossessive(String lcword) {
		int last;
		if((last = lcword.length()) >= 2) {
			char prev = lcword.charAt(last - 2);
			char end = lcword.charAt(last - 1);
			if(CharTypes.isApostrophe(prev) && Character.toLowerCase(end) == 's') {
				// apostrophe followed by s
				return(lcword.substring(0, last - 2));
			}
			if(Character.toLowerCase(prev) == 's' && CharTypes.isApostrophe(end)) {
				// s followed by apostrophe
				return(lcword.substring(0, last - 1));
			}
		}
		return(lcword);
	}

	/**
	 * Copies the token's own apostrophe and s characters: with token "cats'", "dog" becomes
	 * "dog's" and "boss" becomes "boss'".
	 */
	private static void appendPossessive(StringBuffer newWord, String token) {
		char sChar = 0, mark = 0;
		boolean yes = false;

		char a0 = 0, a1 = 0;
		if(token.length() >= 2) {
			a0 = token.charAt(token.length() - 2);
			a1 = token.charAt(token.length() - 1);
		}

		if(CharTypes.isApostrophe(a0)
				&&
				Character.toLowerCase(a1) == 's') {
			sChar = a1;
			mark = a0;
			yes = true;
		} else if(Character.toLowerCase(a0) == 's'
				&& CharTypes.isApostrophe(a1)) {
			sChar = a0;
			mark = a1;
			yes = true;
		}
		if(yes) {
			if(newWord.length() > 0 &&
					Character.toLowerCase(newWord
							.charAt(newWord.length() - 1)) == 's') {
				newWord.append(mark);
			} else {
				newWord.append(mark);
				newWord.append(sChar);
			}
		}
	}
}
