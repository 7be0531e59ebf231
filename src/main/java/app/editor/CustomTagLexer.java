/*
 * Splits HTML-like markup into LexerNode tokens: nextNode runs a character state machine over a
 * CharReader and copies input into one growing UTF-8 byte buffer that each node indexes by start
 * and end. Unknown tags, comments, processing instructions, ASP, PHP and CDATA blocks, and
 * brace-delimited WCM and VIP markers go through addCustomTag, which stores their source in the
 * shared customTagSources map under a generated id and retypes the node, or turns it into escaped
 * text. pushOpenTag and popOpenTag keep a stack of open elements, and countUnclosed arms a replay
 * in which later nextNode calls return synthetic copies of them. Nodes made through the add, new
 * and clone methods are listed in allNodes so that buffer growth can repoint them.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CustomTagLexer {

	private static final Log log = LogFactory.getLog(CustomTagLexer.class);

	/**
	 * Counter behind every generated id ("elCustomTag" plus N, "eljCustomAttribute" plus N plus
	 * "end"). It is read and then incremented at each use, and because it is static and public the
	 * numbering is shared by all lexers in the process.
	 */
	public static int customTagCount;

	/**
	 * Pairs a DTD name with the flags value that parseDoctype returns when a doctype names it.
	 */
	final static class Doctype {
		public Doctype(String name, short flags) {
			this.name = name;
			this.flags = flags;
		}

		final String name;
		final short flags;
	}

	/**
	 * parseDoctype checks W3C public identifiers only against entries 1 onward, and IETF
	 * identifiers only against entry 0.
	 */
	private static final Doctype[] doctypes = new Doctype[] { new Doctype("HTML 4.01", (short) 4),
			new Doctype("HTML 4.01 Transitional", (short) 8), new Doctype("HTML 4.01 Frameset", (short) 16),
			new Doctype("HTML 4.0", (short) 4), new Doctype("HTML 4.0 Transitional", (short) 8),
			new Doctype("HTML 4.0 Frameset", (short) 16), new Doctype("HTML 3.2", (short) 2),
			new Doctype("HTML 2.0", (short) 1), };

	/**
	 * Returns the next node of the input. The mode is 0 before any content was seen,
	 * 1 after content, 2 inside preformatted text and 3 where entities are not decoded.
	 */
	public final LexerNode nextNode(short mode) {
		// Target of "continue restart" when a style tag is dropped: the per-token counters below
		// start again and scanning resumes after the discarded tag.
		restart:
		while (true) {
			// A pending end returns currentTag a second time, once. If that node is text (kind 4)
			// and a replay of open tags is armed, the replay goes first and the repeat waits.
			if (endPending && (currentTag.kind != 4 || ((pendingStackIndex == -1) && (pendingTag == null)))) {
				endPending = false;
				return currentTag;
			}
			// Leaving the loop here goes straight to the replay code at the bottom, which returns
			// synthetic start tags or the held pendingTag.
			if (pendingStackIndex != -1 || pendingTag != null) {
				break;
			}
			lineMark = reader.line;
			lastWasSpace = false;
			// Each call starts its token at the current end of the buffer. The buffer is not
			// cleared between calls, so bytes that earlier nodes point at stay in place unless a
			// branch below hands them back.
			tokenStart = bufferLength;
			tokenEnd = bufferLength;
			int c;
			// Nesting depth and comment flag used while searching for the end of an unwrapped element
			int nestDepth = 0;
			boolean inComment = false;
			int commentCount = 0;

			// Used to show progress if it takes a long time:
			int progressMark = 0;
			int charMark = 0;

			while (true) {
				int currentPos = charMark++;
				// Reports progress every 10000 characters read within this call: at 10000, 20000
				// and so on.
				if (currentPos - progressMark >= 10000) {
					progressMark = currentPos; // reset for the next go round
					progressListener.markProgress("parsing " + currentPos + " characters");
				}

				if ((c = reader.read()) == -1) {
					break;
				}
				// needsSpace is set from outside; the space it asks for is written before the next
				// character of the token, but never while mode is 0.
				if (needsSpace && mode != 0) {
					appendChar(' ');
					lastWasSpace = true;
					needsSpace = false;
				}

				// A lone CR and a CRLF pair both become one '\n'. For "\r\n" the LF is consumed;
				// for "\rX" the X is pushed back.
				if (c == '\r') {
					int next;
					if ((next = reader.read()) != '\n') {
						reader.unread(next);
					}
					c = '\n';
				}

				// The character is appended before the switch, so every state finds it at
				// buffer[bufferLength - 1], and a state that strips a delimiter subtracts its byte
				// count from bufferLength.
				appendChar(c);

				switch (state) {
				// Text content
				case 0: {
					short flags;

					// In mode 0 whitespace that would be the first byte of the token is taken back
					// out, so text never begins with whitespace before content has been seen.
					if (((flags = charFlags((char) c)) & 8) != 0 && mode == 0 && bufferLength == tokenStart + 1) {
						--bufferLength;
						lastWasSpace = false;
						lineMark = reader.line;
						continue;
					}

					if (c == '<') {
						state = 1;
						continue;
					}
					// The '{' stays in the buffer. If the letters after it do not spell a WCM or
					// VIP marker, the marker states fall back to state 0 and everything read stays
					// as text.
					if ((c == '{') && (config.wcmTags || config.vipTags)) {
						state = 17;
						continue;
					}

					// Whitespace runs collapse outside modes 2 and 3: the first character becomes
					// a plain space and later ones are removed. Example: "a\t\tb" leaves "a b".
					// When the current tag is named input, the first character is kept as written.
					if ((flags & 8) != 0) {
						if (lastWasSpace) {
							if ((mode != 2) && (mode != 3)) {
								--bufferLength;
								lineMark = reader.line;
							}
							continue;
						}

						lastWasSpace = true;

						if ((mode != 2) && (mode != 3) && (c != ' ')
								&& !(this.currentTag != null && this.currentTag.tagName != null && "input".equalsIgnoreCase(this.currentTag.tagName))
								&& (bufferLength > 0)) {
							buffer[bufferLength - 1] = ' ';
						}
						continue;
					}
					// decodeEntity rewrites the '&' already appended, together with the entity
					// text after it, in place in the buffer.
					if ((c == '&') && (mode != 3)) {
						decodeEntity(mode, "");
					}

					// mode is the local parameter, so moving from 0 to 1 after the first content
					// affects only the rest of this call.
					if (mode == 0) {
						mode = 1;
					}
					lastWasSpace = false;
					continue;
				}

				// After '<'
				case 1: {
					// After "</" a name-start character means an end tag. The three bytes "</x"
					// are removed and x is pushed back, so state 2 sees x as the first name
					// character. Any text before the tag is returned first, and the end tag is
					// read on the next call.
					if (c == '/') {
						int next;
						if ((next = reader.read()) == -1) {
							reader.unread(-1);
							continue;
						}

						appendChar(next);
						if ((charFlags((char) next) & 2) != 0) {
							bufferLength -= 3;
							tokenEnd = bufferLength;
							reader.unread(next);
							state = 2;
							buffer[bufferLength] = 0;
							reader.position -= 2;

							// Emit the text before the end tag first.
							if (tokenEnd > tokenStart) {
								// In mode 0 a trailing space of the text is trimmed before the end
								// tag.
								if ((mode == 0) && (buffer[bufferLength - 1] == ' ')) {
									--bufferLength;
									tokenEnd = bufferLength;
								}
								currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
								return currentTag;
							}

							continue;
						}

						// "</" followed by a character that cannot start a name, such as "</ ",
						// stays in the text.
						lastWasSpace = false;
						state = 0;
						continue;
					}

					// In mode 3 only end tags are recognised; any other '<' is kept as text.
					if (mode == 3) {
						lastWasSpace = false;
						state = 0;
						continue;
					}

					if (c == '!') {
						int next;
						// "<!--" enters comment state. Only "<!" was appended, because the two
						// dashes were read straight from the reader, so removing 2 bytes leaves
						// the token starting after the dashes.
						if ((next = reader.read()) == '-') {
							if (reader.read() == '-') {
								state = 4;
								bufferLength -= 2;
								tokenEnd = bufferLength;
								if (tokenEnd > tokenStart) {
									currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
									return currentTag;
								}
								tokenStart = bufferLength;
								continue;
							}
						} else {
							// For "<!DOCTYPE html>" the 'D' was already read; the loop reads
							// "OCTYPE", skips the whitespace, and pushes back 'h', so the
							// declaration node's text begins "html".
							if (next == 'd' || next == 'D') {   // Matched beginning characters for "DOCTYPE"
								state = 5;
								bufferLength -= 2;
								tokenEnd = bufferLength;
								mode = 0;

								// Skip the keyword and the whitespace after it.
								skipKeyword:
								while (true) {
									int d;
									if ((d = reader.read()) == -1 || d == '>') {
										reader.unread(d);
										break;
									}

									if ((charFlags((char) d) & 8) != 0) {
										int w;
										do {
											if ((w = reader.read()) == -1 || w == '>') {
												reader.unread(w);
												break skipKeyword;
											}
										} while ((charFlags((char) w) & 8) != 0);
										reader.unread(w);
										break;
									}
								}

								if (tokenEnd > tokenStart) {
									currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
									return currentTag;
								}

								tokenStart = bufferLength;
								continue;
							}
							// "<![" opens a marked section; state 9 switches to CDATA handling
							// when the next six bytes are "CDATA[".
							if (next == '[') {
								bufferLength -= 2;
								state = 9;
								tokenEnd = bufferLength;
								if (tokenEnd > tokenStart) {
									currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
									return currentTag;
								}

								tokenStart = bufferLength;
								continue;
							}
						}

						// Any other declaration is skipped up to '>'.
						int skipped;
						// Any other "<!" declaration is consumed through its '>' and nothing is
						// emitted for it.
						while ((skipped = reader.read()) != '>') {
							if (skipped == -1) {
								reader.unread(-1);
								break;
							}
						}
						bufferLength -= 2;
						buffer[bufferLength] = 0;
						state = 0;
						continue;
					}
					// PI
					if (c == '?') {
						bufferLength -= 2;
						state = 6;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					// ASP style
					if (c == '%') {
						bufferLength -= 2;
						state = 10;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					if (c == '#') {
						bufferLength -= 2;
						state = 11;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					// The name-start character is pushed back and "<x" removed from the buffer, so
					// state 3 re-reads x as the first character of the tag name.
					if ((charFlags((char) c) & 2) != 0) {
						reader.unread(c);
						bufferLength -= 2;
						tokenEnd = bufferLength;
						state = 3;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}

						continue;
					}
					// A '<' followed by anything else, for example "a < b", stays as text.
					state = 0;
					lastWasSpace = false;
					continue;
				}

				// End tag name
				case 2: {
					// The name begins at the character just appended. readName appends the rest of
					// the name and leaves its first character after the name in next.
					tokenStart = bufferLength - 1;
					reader.position += 2;
					int next = readName();
					currentTag = addNamedNode((short) 6, buffer, tokenStart, tokenEnd, fromBytes(buffer, tokenStart, tokenEnd - tokenStart));
					if (mode != 2) {
						// A name that starts with "st" and contains ':' counts as a style tag,
						// which config.dropStyleTags discards when the tag is unknown.
						boolean isStyleTag = false;
						String tagText;
						if (((tagText = fromBytes(buffer, tokenStart, tokenEnd - tokenStart)).startsWith("st") || tagText.startsWith("/st"))
								&& tagText.indexOf(':') >= 0) {
							isStyleTag = true;
						}
						if (currentTag.type == null) {
							// For an unknown end tag, nameBuffer already holds the name and
							// collects the rest of the tag up to '>' as custom tag source;
							// addCustomTag adds the leading '/' back for kind 6.
							StringBuffer custom = nameBuffer;
							while (next != '>') {
								custom.append((char) next);
								if ((next = reader.read()) == -1) {
									break;
								}
							}
							if (isStyleTag && config.dropStyleTags) {
								tokenStart = bufferLength;
								tokenEnd = bufferLength;
								state = 0;
								continue restart;
							}
							addCustomTag(currentTag, custom.toString(), keepSource);
						}
					}
					// The tag name was captured as a String when the node was made, so its bytes
					// are handed back and later text reuses that space.
					bufferLength = tokenStart;
					tokenEnd = tokenStart;
					// Skips the rest of the end tag through '>' unless the unknown-tag loop above
					// already reached it.
					while (next != '>' && (next = reader.read()) != -1) {
					}
					if (next == -1) {
						reader.unread(-1);
						continue;
					}
					state = 0;
					lastWasSpace = false;
					return currentTag;
				}

				// Start tag name
				case 3: {
					tokenStart = bufferLength - 1;
					int next = readName();

					// First case when we have a new tag. All previous processing is finished.
					TagFlags extraFlags = new TagFlags();
					// selfClosing is false when the node is created, so it starts as kind 5; it
					// becomes kind 7 further down if parseAttributes finds "/>".
					extraFlags.selfClosing = false;
					AttrEntry attrs = null;

					currentTag = addNamedNode(((extraFlags.selfClosing) ? (short) 7 : (short) 5), buffer, tokenStart, tokenEnd,
							fromBytes(buffer, tokenStart, tokenEnd - tokenStart));

					boolean specialTag = false;
					// An unknown start tag is read up to a '>' outside quotes into nameBuffer.
					// Example: <x:a b="1>2"> collects x:a b="1>2", because the '>' inside double
					// quotes does not end it.
					if (currentTag.type == null) {

						boolean isStyleTag = false;
						String doctype;
						if (((doctype = fromBytes(buffer, tokenStart, tokenEnd - tokenStart)).startsWith("st") || doctype.startsWith("/st"))
								&& doctype.indexOf(':') >= 0) {
							isStyleTag = true;
						}

						StringBuffer custom = nameBuffer;
						boolean inDoubleQuote = false;
						boolean inSingleQuote = false;

						while (next != -1) {
							if (next == '\"' && inSingleQuote == false) {
								inDoubleQuote = inDoubleQuote ? false : true;
							}
							if (next == '\'' && inDoubleQuote == false) {
								inSingleQuote = inSingleQuote ? false : true;
							}
							if ((next == '>') && (inDoubleQuote == false) && (inSingleQuote == false)) {
								break;
							}

							custom.append((char) next);
							next = reader.read();
						}

						String rawName = custom.toString();
						doctype = rawName;

						// rawName is cut at the first space, and doctype (reused here) becomes the
						// part after a ':' prefix, so "m:math" is matched like "math".
						if (rawName.indexOf(' ') > 0) {
							rawName = rawName.substring(0, rawName.indexOf(' '));
						}
						if (rawName.indexOf(':') >= 0) {
							doctype = rawName.substring(rawName.indexOf(':') + 1);
						}

						// Special handler code for <math> tag: the whole element is kept as source.
						if (((next != -1) && (doctype.startsWith("math "))) || ((doctype.startsWith("math")) && (next == '>'))) {
							custom.append('>');

							// The expected closing text is "/" plus rawName, without attributes or
							// '>'; the loop below compares it case-insensitively against what
							// follows each '<'.
							String endtag = "/" + rawName;
							if (endtag.indexOf(' ') >= 0) {
								endtag = endtag.substring(0, endtag.indexOf(' '));
							}
							if (endtag.indexOf('>') >= 0) {
								endtag = endtag.substring(0, endtag.indexOf('>'));
							}

							mathLoop:
							while (true) {
								int k;
								if ((k = reader.read()) == '<') {
									StringBuilder endTagBuffer = new StringBuilder();
									boolean matchendtag = false;
									while (true) {
										// Characters after '<' are collected while they are still
										// a prefix of the end tag. A full match appends "<" plus
										// the end tag and the rest up to '>'; otherwise the
										// collected characters are pushed back in reverse so they
										// are read again as element content.
										if ((endtag.startsWith(endTagBuffer.toString().toLowerCase())) || (endTagBuffer.length() == 0)) {
											int m;
											if ((m = reader.read()) != -1) {
												endTagBuffer.append((char) m);

												if (!endTagBuffer.toString().equalsIgnoreCase(endtag)) {
													continue;
												}
												custom.append('<').append(endtag);

												// keep reading until '>'
												k = reader.read();
												while (k != '>') {
													custom.append((char) k);
													if ((k = reader.read()) == -1) {
														break;
													}
												}
												matchendtag = true;
											} else {
												custom.append(endTagBuffer.toString());
											}
										}

										if (!matchendtag) {
											// No matching end tag: push the read characters back.
											String tempstring = endTagBuffer.toString();
											for (int i = tempstring.length() - 1; i >= 0; i--) {
												reader.unread(tempstring.charAt(i));
											}
											break;
										}
										// We got a matched end tag.
										break mathLoop;
									}
								}
								if (k == -1) {
									break;
								}
								custom.append((char) k);
							}

							LexerNode mathTag = currentTag;
							String source = custom.toString();
							// Unless plainOutput is set, the whole element source, from the name
							// through the closing tag, is stored under a fresh id, and the node
							// carries that id with type CUSTOM_TAG_ID; no attributes are parsed.
							if (!config.plainOutput) {
								String id = "elCustomTag" + customTagCount;
								customTagCount++;

								customTagSources.put(id, source);
								mathTag.setAttribute("id", id);
								LexerNode.setType(mathTag, TagTypes.CUSTOM_TAG_ID);
								mathTag.synthetic = false;
							}

							state = 0;
							return currentTag;
						}

						// A dropped style tag emits nothing: the buffer bounds are reset and
						// scanning restarts after the tag.
						if (isStyleTag && config.dropStyleTags) {
							tokenStart = bufferLength;
							tokenEnd = bufferLength;
							state = 0;
							continue restart;
						}

						// A tag that is not known and not a math tag becomes a custom tag.
						addCustomTag(currentTag, custom.toString(), keepSource);
						// addCustomTag set attributes on the node; attrs keeps them so the
						// assignment of attrs further down preserves them.
						attrs = currentTag.attributes;
					} else if ((currentTag.type.flags & 0x800000) != 0) {
						if (next != '>') {
							if (next == '/') {
								reader.unread('/');
							}
							currentTag.attributes = parseAttributes(extraFlags);
						}

						specialTag = true;

						if (config.unwrapContent) {
							if (currentTag.attributes != null) {
								AttrEntry last = null;
								for (AttrEntry attr = currentTag.attributes; attr != null; attr = attr.parent) {
									if ("eljcontent".equalsIgnoreCase(attr.name)) {
										// The attribute value is form-decoded and pushed back into
										// the reader in reverse order, so the decoded markup is
										// read next as ordinary input. The entry is then unlinked
										// from the list, which is chained through parent.
										String html = UrlEncoder.decodeForm(attr.value, config.encoding.charset);
										for (int i = html.length() - 1; i >= 0; i--) {
											reader.unread(html.charAt(i));
										}

										if (last == null) {
											currentTag.attributes = attr.parent;
										} else {
											last.parent = attr.parent;
										}
									}
									last = attr;
								}
								attrs = currentTag.attributes;
							}

							// This clears bit 1 on the NodeType object itself, not on a copy held
							// by this node.
							currentTag.type.flags = currentTag.type.flags & ~1;
						} else {
							boolean found = false;
							for (AttrEntry attr = currentTag.attributes; attr != null; attr = attr.parent) {
								if ("eljcontent".equalsIgnoreCase(attr.name)) {
									found = true;
									attrs = currentTag.attributes;
								}
							}

							if (!found) {
								// For a self-closing element, the bytes after the name up to the
								// buffer end, plus a synthesized closing tag, are parsed into an
								// entry that is put in front of the attribute list.
								if (extraFlags.selfClosing) {
									tokenStart += currentTag.type.name.length();
									AttrEntry content;
									(content = ContentNodes.parse(fromBytes(buffer, tokenStart, bufferLength - tokenStart) + "</" + currentTag.type.name + '>',
											config.encoding.encodingName, currentTag)).parent = currentTag.attributes;
									currentTag.attributes = content;
									state = 0;
									bufferLength = tokenStart;
									tokenEnd = tokenStart;
									lastWasSpace = false;
									reader.unread(next);
									return currentTag;
								}

								// Otherwise state 19 scans on to the matching end tag; tokenStart
								// still marks the element name, so the scanned content builds up
								// after it in the buffer.
								state = 19;
								continue;
							}
						}
					}

					if (!specialTag && (next != '>')) {
						// A '/' is pushed back so that parseAttributes can recognise "/>" and set
						// selfClosing.
						if (next == '/') {
							reader.unread('/');
						}
						attrs = parseAttributes(extraFlags);
					}

					if (extraFlags.selfClosing) {
						currentTag.kind = 7;
					}

					currentTag.attributes = attrs;
					// The name bytes are handed back as for end tags; the node keeps its name as a
					// String.
					bufferLength = tokenStart;
					tokenEnd = tokenStart;
					LexerNode tag = currentTag;
					// A line break right after the tag is swallowed when the tag is kind 5 with no
					// type or a type without bit 1, or its type is RAW_TEXT, and the type is not
					// NO_SPACE. Example: for such a tag, "\nText" after it yields "Text", and
					// lastWasSpace is set so further leading whitespace is dropped.
					if (!(tag.kind == 5 && (tag.type == null || (tag.type.flags & 1) == 0)) && currentTag.type != TagTypes.RAW_TEXT
							|| currentTag.type == TagTypes.NO_SPACE) {
						lastWasSpace = false;
					} else {
						int after;
						if ((after = reader.read()) == '\r') {
							int afterCr;
							if ((afterCr = reader.read()) != '\n') {
								reader.unread(afterCr);
							}
						} else if (after != '\n' && after != '\f') {
							reader.unread(after);
						}
						lastWasSpace = true;
					}

					state = 0;
					// Known types narrow allFlags by their allowedFlags and are handed to
					// processNode, but only when preserveCase is off.
					if (currentTag.type != null && !config.preserveCase) {
						allFlags &= currentTag.type.allowedFlags;
						processNode(currentTag);
					}

					return currentTag;
				}

				// Comment
				case 4:
					// A "--" not followed by '>' has a dash rewritten to '='. With keepDoubleDash
					// off, "a--b" is stored as "a-=b" because the second dash is replaced once the
					// next character is appended.
					if (c == '-') {
						int next = reader.read();
						appendChar(next);
						if (next == '-') {
							int d;
							do {
								if ((d = reader.read()) == '>') {
									// tokenEnd excludes the two closing dashes, so the node holds
									// only the comment body.
									tokenEnd = bufferLength - 2;
									buffer[bufferLength] = 0;
									state = 0;
									lastWasSpace = false;
									currentTag = addNode((short) 2, buffer, tokenStart, tokenEnd);

									int after;
									// One following line break (LF, CRLF or a lone CR) is consumed
									// and recorded in newlineAfter; any other character is pushed
									// back.
									if ((after = reader.read()) == '\r' && (after = reader.read()) != '\n') {
										currentTag.newlineAfter = true;
									}

									if (after == '\n') {
										currentTag.newlineAfter = true;
									} else {
										reader.unread(after);
									}

									// The comment is registered as a custom tag with "!--" and
									// "--" restored around its body, except in mode 2 or when
									// skipComments is set.
									if (mode != 2 && !config.skipComments) {
										addCustomTag(currentTag, "!--" + fromBytes(buffer, tokenStart, tokenEnd - tokenStart) + "--", keepSource);
									}

									return currentTag;
								}
								if (commentCount == 0) {
									lineMark = reader.line;
								}

								commentCount++;

								if (config.keepDoubleDash) {
									buffer[bufferLength - 2] = '=';
								}

								appendChar(d);
							} while (d == '-');

							buffer[bufferLength - 2] = '=';
						}
					}
					continue;

				// Doctype declaration
				case 5:
					// Inside a doctype, runs of whitespace shrink to their first character, which
					// is kept as written rather than turned into a space.
					if ((charFlags((char) c) & 8) == 0) {
						lastWasSpace = false;
					} else {
						if (lastWasSpace) {
							--bufferLength;
						}
						lastWasSpace = true;
					}
					if (c == '>') {
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 1, buffer, tokenStart, tokenEnd);
						parseDoctype(currentTag);
						return currentTag;
					}
					continue;

				// Processing instruction
				case 6:
					// When the first three bytes after "<?" are "php", scanning switches to the
					// PHP block state, which ends only at "?>".
					if (bufferLength - tokenStart == 3 && "php".equals(fromBytes(buffer, tokenStart, 3))) {
						state = 12;
						continue;
					}

					// With processInstructions set, the instruction ends only at "?>" and the '?'
					// stays at the end of the node text; otherwise the first '>' ends it.
					if (config.processInstructions) {
						if (c != '?') {
							continue;
						}
						if ((c = reader.read()) == -1) {
							reader.unread(-1);
							continue;
						}
						appendChar(c);
					}
					if (c == '>') {
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 3, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// CDATA section
				case 8:
					// A CDATA section ends at "]]>". Only the first ']' was appended, because the
					// other two characters were read straight from the reader, so one byte is
					// removed.
					if (c == 0x5d) {
						int next;
						if ((next = reader.read()) != 0x5d) {
							reader.unread(next);
							continue;
						}
						int last;
						if ((last = reader.read()) != 0x3e) {
							reader.unread(last);
							continue;
						}
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 8, buffer, tokenStart, tokenEnd);

						if (mode != 2) {
							addCustomTag(currentTag, "![CDATA[" + fromBytes(buffer, tokenStart, tokenEnd - tokenStart) + "]]", keepSource);
						}
						return currentTag;
					}
					continue;

				// Marked section after "<!["
				case 9:
					// After "<![", reading "CDATA[" (six bytes, the last being the '[' just read)
					// switches to CDATA and drops those bytes; otherwise the section ends at "]>".
					if (c == 0x5b && bufferLength == tokenStart + 6 && "CDATA[".equals(fromBytes(buffer, tokenStart, 6))) {
						state = 8;
						bufferLength -= 6;
						continue;
					}
					if (c == 0x5d) {
						int next;
						if ((next = reader.read()) != 0x3e) {
							reader.unread(next);
							continue;
						}
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 9, buffer, tokenStart, tokenEnd);
						return currentTag;
					}
					continue;

				// <% ... %>
				case 10:
					if (c == '%') {
						int next;
						if ((next = reader.read()) != '>') {
							reader.unread(next);
							continue;
						}
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 10, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// <# ... #>
				case 11:
					if (c == '#') {
						int next;
						if ((next = reader.read()) != '>') {
							reader.unread(next);
							continue;
						}
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 11, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// <?php ... ?>
				case 12:
					if (c == '?') {
						int next;
						if ((next = reader.read()) != '>') {
							reader.unread(next);
							continue;
						}
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 12, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// Body of {WCM...}
				case 13:
					if (c == '}') {
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 17, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// After "{W"
				case 15:
					if (c == 'C') {
						state = 16;
						continue;
					}
					state = 0;
					continue;

				// After "{WC"
				case 16:
					if (c == 'M') {
						// "{WCM" is four bytes; they are removed so the node holds only the text
						// between "{WCM" and '}'.
						bufferLength -= 4;
						state = 13;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					state = 0;
					continue;

				// After '{'
				case 17:
					if (c == 'W' && config.wcmTags) {
						state = 15;
						continue;
					}
					// 'VIP' tags are in the format of '{VIP<tag>}', '{/VIP<tag>}'.
					if (c == 'V' && config.vipTags) {
						state = 29;
						continue;
					}
					if (c == '/' && (config.wcmTags || config.vipTags)) {
						state = 21;
						continue;
					}
					state = 0;
					continue;

				// Content of an element to be unwrapped, up to its matching end tag
				case 19: {
					// The whole element text read so far, starting at its name, is lowercased on
					// every character so that nested openings and closings of the same name can be
					// counted, skipping any inside comments.
					String text = fromBytes(buffer, tokenStart, bufferLength - tokenStart).toLowerCase();
					String name = currentTag.type.name.toLowerCase();
					if (text.length() > 3 && "<!--".equals(text.substring(text.length() - 4, text.length()))) {
						inComment = true;
					}
					if (text.length() > 2 && "-->".equals(text.substring(text.length() - 3, text.length()))) {
						inComment = false;
					}
					if (!inComment && text.endsWith("<" + name)) {
						nestDepth++;
						continue;
					}
					// A closing "</name" at depth 0 is the element's own end; at a greater depth
					// it closes a nested element of the same name.
					if (!inComment && text.endsWith("</" + name)) {
						if (nestDepth == 0) {
							state = 20;
							continue;
						}
						nestDepth--;
					}
					continue;
				}

				// After the matching "</name"
				case 20:
					// The text handed to ContentNodes.parse starts after the name and ends with
					// the closing tag as read, as in the self-closing branch. Any character other
					// than '>', as in "</names", returns to scanning.
					if (c == '>') {
						tokenStart += currentTag.type.name.length();
						AttrEntry content;
						(content = ContentNodes.parse(fromBytes(buffer, tokenStart, bufferLength - tokenStart), config.encoding.encodingName, currentTag)).parent = currentTag.attributes;
						currentTag.attributes = content;
						state = 0;
						bufferLength = tokenStart;
						tokenEnd = tokenStart;
						lastWasSpace = false;
						return currentTag;
					}
					state = 19;
					continue;

				// After "{/"
				case 21:
					if (c == 'W' && config.wcmTags) {
						state = 23;
						continue;
					}
					if (c == 'V' && config.vipTags) {
						state = 26;
						continue;
					}
					state = 0;
					continue;

				// Body of {/WCM...}
				case 22:
					if (c == '}') {
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 18, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// After "{/W"
				case 23:
					if (c == 'C') {
						state = 24;
						continue;
					}
					state = 0;
					continue;

				// After "{/WC"
				case 24:
					if (c == 'M') {
						// "{/WCM" is five bytes; any text before it is returned first, and the
						// marker body is read on the next call.
						bufferLength -= 5;
						state = 22;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					state = 0;
					continue;

				// Body of {/VIP...}
				case 25:
					if (c == '}') {
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 16, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// After "{/V"
				case 26:
					if (c == 'I') {
						state = 27;
						continue;
					}
					state = 0;
					continue;

				// After "{/VI"
				case 27:
					if (c == 'P') {
						bufferLength -= 5;
						state = 25;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					state = 0;
					continue;

				// Body of {VIP...}
				case 28:
					if (c == '}') {
						--bufferLength;
						tokenEnd = bufferLength;
						buffer[bufferLength] = 0;
						state = 0;
						lastWasSpace = false;
						currentTag = addNode((short) 14, buffer, tokenStart, tokenEnd);
						if (mode != 2) {
							addCustomTag(currentTag, fromBytes(buffer, tokenStart, tokenEnd - tokenStart), keepSource);
						}
						return currentTag;
					}
					continue;

				// After "{V"
				case 29:
					if (c == 'I') {
						state = 30;
						continue;
					}
					state = 0;
					continue;

				// After "{VI"
				case 30:
					if (c == 'P') {
						bufferLength -= 4;
						state = 28;
						tokenEnd = bufferLength;
						if (tokenEnd > tokenStart) {
							currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
							return currentTag;
						}
						tokenStart = bufferLength;
						continue;
					}
					state = 0;
					continue;

				default:
					continue;
				}
			}

			// At end of input, text still being built is returned with a trailing space trimmed,
			// and an unterminated comment is returned with whatever was read. Any other state
			// returns null.
			if (state == 0) {
				tokenEnd = bufferLength;

				if (tokenEnd > tokenStart) {
					reader.unread(c);

					if (buffer[bufferLength - 1] == ' ') {
						--bufferLength;
						tokenEnd = bufferLength;
					}
					currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
					return currentTag;
				}
			} else if (state == 4) {
				tokenEnd = bufferLength;
				buffer[bufferLength] = 0;
				state = 0;
				lastWasSpace = false;

				currentTag = addNode((short) 2, buffer, tokenStart, tokenEnd);
				return currentTag;
			}
			return null;
		}
		// Replay: once every open tag has been produced, the held node is returned once and
		// cleared.
		if (pendingStackIndex == -1) {
			final LexerNode tag = pendingTag;
			pendingTag = null;
			return tag;
		}

		if (pendingTag == null) {
			lineMark = reader.line;
		}

		// Synthetic start tags are produced from stackBase upward. Example: with open tags A, B,
		// C, D and stackBase 2, calls return copies of C and D and then the held node.
		final LexerNode node = addNode((short) 5, buffer, tokenStart, tokenEnd);
		node.synthetic = true;
		final OpenTag openTag = openTags.elementAt(pendingStackIndex);
		node.tagName = openTag.name;
		node.type = openTag.type;
		if (openTag.attributes != null) {
			node.attributes = cloneAttributes(openTag.attributes);
		}

		pendingStackIndex++;
		if (pendingStackIndex >= openTags.size()) {
			pendingStackIndex = -1;
		}
		return node;
	}

	public final void processNode(LexerNode node) {
		// Nodes without a type, or whose type has no handler, handle themselves; otherwise
		// prepare() runs before the type's handler processes the node.
		if (node.type == null || node.type.handler == null) {
			node.handle(this);
		} else {
			node.prepare();
			node.type.handler.process(this, node);
		}
	}

	/**
	 * In template mode, comments that begin with the listed start and end markers are left
	 * untouched.
	 */
	public final void addCustomTag(LexerNode node, String custom, boolean b) {
		if (config.plainOutput) {
			return;
		}

		// Template markers are left alone in template mode.
		if (config.templateMode && custom.startsWith("!")) {
			if (custom.startsWith("!--startelement") || custom.startsWith("!--endelement") || custom.startsWith("!--starttemplate") || custom.startsWith("!--endtemplate")
					|| custom.startsWith("!--startcopyof") || custom.startsWith("!--endcopyof") || custom.startsWith("!--startapply") || custom.startsWith("!--endapply")) {
				return;
			}
		}

		// "TBODY" becomes "tbody" unless a table helper is present, enabled and writable; in that
		// case the uppercase form misses the "tbody" exemption below and becomes escaped text
		// unless htmlOnly is set.
		if (custom.startsWith("TBODY")) {
			if ((tableHelper == null) || !tableHelper.isEnabled()) {
				custom = "tbody";
			}
			else if (tableHelper.isReadOnly()) {
				custom = "tbody";
			}
		}

		// Anything that is not kept as a custom tag is turned into escaped text.
		if (!config.htmlOnly && !(custom.startsWith("!--")) && !(custom.startsWith("script")) && !(custom.startsWith("tbody")) && !(custom.startsWith("/tbody")) && !(custom.startsWith("thead"))
				&& !(custom.startsWith("/thead")) && !(custom.startsWith("tfoot")) && !(custom.startsWith("/tfoot"))
				&& !(custom.startsWith("![CDATA["))) {
			// The node becomes a text node (kind 4) with its own byte array, holding the escaped
			// form of "<" plus the source plus ">", so it shows as literal text and is not
			// registered.
			node.cachedText = null;
			node.type = new NodeType("", (short) 26, 16, ContentModel.TEXT, null);
			node.kind = 4;
			StringBuffer escaped = new StringBuffer();
			MarkupEscaper.escape("<" + custom + ">", escaped);
			node.bytes = toBytes(escaped.toString());
			node.start = 0;
			node.end = node.bytes.length;
			return;
		}

		String thisID = "elCustomTag" + customTagCount;
		++customTagCount;

		// Restore the delimiters that were stripped while scanning, by node kind.
		switch (node.kind) {
		case 6:
			custom = "/" + custom;
			break;
		case 10:
			custom = "%" + custom + "%";
			break;
		case 11:
			custom = "#" + custom + "#";
			break;
		case 3:
			custom = "?" + custom;
			break;
		case 12:
			custom = "?" + custom + "?";
			break;
		case 14:
			custom = "{VIP" + custom + "}";
			break;
		case 16:
			custom = "{/VIP" + custom + "}";
			break;
		case 17:
			custom = "{WCM" + custom + "}";
			break;
		case 18:
			custom = "{/WCM" + custom + "}";
			break;
		default:
			break;
		}

		customTagSources.put(thisID, custom);

		// With keepSource, the id goes in "name" and the node gets value="custom". Otherwise it
		// goes in "id", with a src from TagSourceDialog.classifyTag and alt "Custom Tag" replacing
		// any existing ones.
		String idName = b ? "name" : "id";
		node.setAttribute("isELJCustomTag", "true");
		if (b) {
			node.setAttribute("value", "custom");
		} else {
			String text = TagSourceDialog.classifyTag(custom);
			AttrEntry oldSrc = node.attribute("src");
			if (oldSrc != null) {
				node.removeAttribute(oldSrc);
			}
			node.setAttribute("src", text);

			AttrEntry atemp = node.attribute("alt");
			if (atemp != null) {
				node.removeAttribute(atemp);
			}
			node.setAttribute("alt", "Custom Tag");
		}

		// Any existing id or name attribute, whichever is used, is replaced by the new id, so each
		// node carries exactly one.
		final AttrEntry existingAttr = node.attribute(idName);
		if (existingAttr != null) {
			node.removeAttribute(existingAttr);
		}
		node.setAttribute(idName, thisID);

		// Type choice in order: in the head, HEAD_CUSTOM; otherwise with b, META; otherwise a
		// script tag while inScript, SCRIPT_CUSTOM; anything else stays CUSTOM.
		NodeType type = TagTypes.CUSTOM;
		if (inHead) {
			type = TagTypes.HEAD_CUSTOM;
		} else if (b) {
			type = TagTypes.META;
		} else if (node.tagName != null && "script".equalsIgnoreCase(node.tagName)) {
			if (inScript) {
				type = TagTypes.SCRIPT_CUSTOM;
			}
		}
		LexerNode.setType(node, type);

		node.synthetic = false;
	}

	// Returns true if s is a valid tag or attribute name: the first character
	// must be allowed to start a name and every following one must be a name character.
	private static boolean isTagName(String s) {
		// s must not be empty; parseAttributes passes only names of at least one character. Digits
		// and "-.:_" are name characters but cannot start a name, so "1a" is rejected.
		if ((charFlags(s.charAt(0)) & 2) == 0) {
			return false;
		}

		for (int i = 1; i < s.length(); ++i) {
			if ((charFlags(s.charAt(i)) & 4) == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Entries are chained through parent, each new entry pointing at the one before it, so the
	 * returned head is the last attribute in source order. Attributes that are dropped are skipped
	 * without ending the scan.
	 */
	private AttrEntry parseAttributes(TagFlags tagFlags) {
		QuoteState quote = new QuoteState();
		NodeSlot eruby = new NodeSlot();
		NodeSlot jsp = new NodeSlot();
		AttrEntry pending = null;
		while (!reader.atEnd()) {

			// Both slots must be cleared on every pass through the loop.
			eruby.set(null);
			jsp.set(null);

			while (true) {
				String token;
				scan: {
					int c;
					// "/>" ends the list and marks the tag self-closing; a '/' followed by
					// anything else is scanned as part of a name.
					if ((c = reader.read()) == '/') { // Scan for the next attribute name
						int next;
						if ((next = reader.read()) == '>') {
							tagFlags.selfClosing = true;
							token = null;
							break scan;
						}
						reader.unread(next);
						c = '/';
					} else {
						if (c == '>') {
							token = null;
							break scan;
						}
						if (c == '<') {
							// "<%...%>" or "<?...?>" inside a tag becomes a node of kind 10 or 12
							// that is stored in an attribute entry with no name; an empty block
							// gives no entry.
							if ((c = reader.read()) == '%') {
								tokenStart = bufferLength;
								while (true) {
									int d = reader.read();
									if (d == -1) {
										reader.unread(-1);
										token = null;
										break scan;
									}
									appendChar(d);
									if (d == '%') {
										int e = reader.read();
										if (e == -1) {
											reader.unread(-1);
											token = null;
											break scan;
										}
										appendChar(e);
										if (e == '>') {
											bufferLength -= 2;
											tokenEnd = bufferLength;
											LexerNode node = null;
											if (tokenEnd > tokenStart) {
												node = addNode((short) 10, buffer, tokenStart, tokenEnd);
											}
											tokenStart = tokenEnd;
											eruby.set(node);
											token = null;
											break scan;
										}
									}
								}
							}
							if (c == '?') {
								tokenStart = bufferLength;
								while (true) {
									int d = reader.read();
									if (d == -1) {
										reader.unread(-1);
										token = null;
										break scan;
									}
									appendChar(d);
									if (d == '?') {
										int e = reader.read();
										if (e == -1) {
											reader.unread(-1);
											token = null;
											break scan;
										}
										appendChar(e);
										if (e == '>') {
											bufferLength -= 2;
											tokenEnd = bufferLength;
											LexerNode node = null;
											if (tokenEnd > tokenStart) {
												node = addNode((short) 12, buffer, tokenStart, tokenEnd);
											}
											tokenStart = tokenEnd;
											jsp.set(node);
											token = null;
											break scan;
										}
									}
								}
							}

							// Any other '<' is pushed back; the name scan stops on it at once, so
							// the attribute list ends there and the '<' is read again as the start
							// of the next token.
							reader.unread(c);
							c = '<';
							log.debug("Unexpected '<', assuming previous tag was not closed");
						} else {
							if (c == '"' || c == '\'') {
								continue;
							}
							if (c == -1) {
								reader.unread(-1);
								token = null;
								break scan;
							}
							if ((charFlags((char) c) & 8) != 0) {
								continue;
							}
						}
					}

					int start = bufferLength;
					// Scan the attribute's name up to '=', '>', '<', whitespace or EOF.
					while (true) {
						if (c == '=' || c == '>') {
							reader.unread(c);
							break;
						}
						if (c == '<' || c == -1) {
							reader.unread(c);
							break;
						}
						short flags;
						if (((flags = charFlags((char) c)) & 8) != 0) {
							break;
						}
						// Without preserveCase, uppercase ASCII letters are lowercased by adding
						// 32, for example 'H' (72) becomes 'h' (104).
						if (!config.preserveCase && (flags & 0x40) != 0) {
							c += 32;
						}
						appendChar(c);
						c = reader.read();
					}

					int nameLength;
					token = (nameLength = bufferLength - start) > 0 ? fromBytes(buffer, start, nameLength) : null;
					bufferLength = start;
				}

				if (token == null) {
					if (eruby.get() != null) {
						pending = new AttrEntry(currentTag, pending, null, (LexerNode) eruby.get(), null, 0, null, null);
						break;
					}
					if (jsp.get() != null) {
						pending = new AttrEntry(currentTag, pending, null, null, (LexerNode) jsp.get(), 0, null, null);
						break;
					}

					return pending;
				}

				// Attribute name completed; now the value.
				String attributeName = token;
				quote.value = '"';

				int c;
				do {
					if ((c = reader.read()) == -1) {
						reader.unread(-1);
						break;
					}
				} while ((charFlags((char) c) & 8) != 0);

				if (c == '=') {
					int first;
					do {
						if ((first = reader.read()) == -1) {
							reader.unread(-1);
							break;
						}
					} while ((charFlags((char) first) & 8) != 0);

					int quoteChar = 0;
					valueScan: {
						// A value that starts with '<' is copied as an embedded tag. For "<%",
						// "<?" and "<@" whitespace is kept and the closing '>' is included; other
						// tags stop at whitespace or at '>', which is pushed back.
						if (first != '"' && first != '\'') {
							if (first == '<') { // Value starting with an embedded tag
								int start = bufferLength;
								appendChar('<');
								int kind = reader.read();
								appendChar(kind);
								boolean special = false;

								if ((kind == '%') || (kind == '?') || (kind == '@')) {
									special = true;
								}

								int usedQuote = '"';
								int d;
								while ((d = reader.read()) != -1) {
									if (d == '>') {
										if (special) {
											appendChar('>');
										} else {
											reader.unread('>');
										}
										break;
									}
									if ((special == false) && ((charFlags((char) d) & 8) != 0)) {
										break;
									}
									appendChar(d);

									if (d == '"') {
										int e;
										do {
											e = reader.read();
											appendChar(e);
										} while (e != '"');
										// After a double-quoted part inside the embedded tag, the
										// attribute's quote becomes a single quote so the value
										// can be written back without clashing.
										usedQuote = '\'';
										continue;
									}

									if (d == '\'') {
										int e;
										do {
											e = reader.read();
											appendChar(e);
										} while (e != '\'');
									}
								}
								quote.value = usedQuote;
								int valueLength = bufferLength - start;
								bufferLength = start;
								token = valueLength > 0 ? fromBytes(buffer, start, valueLength) : null;
								break valueScan;
							}
							reader.unread(first); // We have an unquoted value
						} else {
							quoteChar = first;
						}

						int start = bufferLength;
						while (true) {
							int d;
							if ((d = reader.read()) == -1) {
								reader.unread(-1);
								break;
							}

							if (d == '<') {
								int nextChar = reader.read();
								StringBuffer customTag = new StringBuffer();
								customTag.append('<');

								if ((nextChar != '?') && (nextChar != '%')) {
									// A complete tag inside the value is stored under
									// "eljCustomAttribute" plus N plus "end", and only that id
									// goes into the value; "<?" and "<%" forms are kept inline as
									// read.
									d = CustomAttrReader.readCustomChar(nextChar, quoteChar, customTag, reader);
									if (customTag.indexOf(">") >= 0) {   // a complete tag inside the value
										String id = "eljCustomAttribute" + customTagCount + "end";
										customTagCount++;

										customTagSources.put(id, customTag.toString());
										appendString(id);
										reader.unread(d);
										continue;
									}
								} else {
									CustomAttrReader.readCustomChar(nextChar, '>', customTag, reader);
									customTag.append('>');
									d = CustomAttrReader.readCustomChar(reader.read(), quoteChar, customTag, reader);
								}
								appendString(customTag.toString());
							}

							if (quoteChar == 0) {
								if (d == '>') {
									reader.unread('>');
									break;
								}
								if (d == '"' || d == '\'') {
									break;
								}
								if (d == '/') {
									int next;
									// "/>" ends an unquoted value and marks the tag self-closing,
									// unless AttributeSpecs.allowsSelfClose accepts the attribute name;
									// then the '/' stays in the value.
									if ((next = reader.read()) == '>' && !AttributeSpecs.allowsSelfClose(attributeName)) {
										tagFlags.selfClosing = true;
										reader.unread('>');
										break;
									}
									reader.unread(next);
									d = '/';
								}
							} else {
								if (d == quoteChar) {
									break;
								}
								if (d == '\r') {
									int next;
									if ((next = reader.read()) != '\n') {
										reader.unread(next);
									}
									d = '\n';
								}
							}

							if (d == '&') {
								appendChar('&');
								// In href, an entity without ';' stays as written. Example:
								// "?a=1&copy=2" keeps "&copy".
								decodeEntity((short) 0, attributeName);
								continue;
							}

							// A backslash followed by a newline is replaced by the newline; any
							// other backslash is kept.
							if (d == '\\' && (d = reader.read()) != '\n') {
								reader.unread(d);
								d = '\\';
							}

							if ((charFlags((char) d) & 8) != 0 && quoteChar == 0) {
								break;
							}

							appendChar(d);
						}
						int unquotedLength = bufferLength - start;
						bufferLength = start;

						// An unquoted value with no characters gives null, while a quoted empty
						// value gives "". Example: a="" yields an empty string, but a= followed by
						// '>' yields null.
						token = unquotedLength <= 0 && quoteChar == 0 ? null : fromBytes(buffer, start, unquotedLength);
						quote.value = quoteChar == 0 ? '"' : quoteChar;
					}
				} else { // attribute has no value
					reader.unread(c);
					token = null;
				}

				// Names that fail isTagName are discarded, as are style and class when
				// keepStyleAttrs is set; the loop then moves on to the next attribute.
				if (config.keepStyleAttrs && ("style".equals(attributeName) || "class".equals(attributeName)) || !isTagName(attributeName)) {
					break;
				}

				AttrEntry entry = new AttrEntry(currentTag, pending, null, null, null, quote.value, attributeName, token);
				pending = entry;
				entry.attributeSpec = AttributeSpecs.lookup(entry);
				break;
			}
		}

		return pending;
	}

	/**
	 * Reads raw text up to a closing tag whose name equals node.tagName ignoring case, which is
	 * consumed but not emitted. Example: for a node named script, "a<b</script>" yields text
	 * "a<b"; other end tags stay in the text.
	 */
	public final LexerNode readUntilEndTag(LexerNode node) {
		lineMark = reader.line;
		lastWasSpace = false;
		tokenStart = bufferLength;
		tokenEnd = bufferLength;
		int c;
		int lastc = 0;
		int tagStart = -1;
		boolean inSlash = false;
		int len;
		while ((c = reader.read()) != -1) {
			if (c == '/' && lastc == '<') {
				if (inSlash) {
					lineMark = reader.line;
				}
				// The name starts one byte after the '/', which is appended after this branch; on
				// '>' the length of the bytes since then is compared with the node's name.
				tagStart = bufferLength + 1;
				inSlash = true;
			} else if (c == '>' && tagStart >= 0) {
				if ((len = bufferLength - tagStart) == node.tagName.length() && (compareIgnoreCase(fromBytes(buffer, tagStart, len), node.tagName) == 0)) {
					tokenEnd = tagStart - 2;
					break;
				}
				lineMark = reader.line;
				tagStart = -1;
			} else if (c == '\r') {
				int next;
				if ((next = reader.read()) != '\n') {
					reader.unread(next);
				}
				c = '\n';
			}
			appendChar(c);
			tokenEnd = bufferLength;
			lastc = c;
		}

		if (tokenEnd > tokenStart) {
			currentTag = addNode((short) 4, buffer, tokenStart, tokenEnd);
			return currentTag;
		}
		return null;
	}

	public final void setEndPending() {
		endPending = true;
	}

	public final void setKeepSource(boolean b) {
		this.keepSource = b;
	}

	public final void setInHead(boolean inHead) {
		this.inHead = inHead;
	}

	static private boolean isSkippable(LexerNode n) {
		NodeType type;

		// Only typed nodes whose flags have bit 0x10 set and bit 0x800 clear are kept on the
		// open-tag stack; untyped nodes are always skipped.
		if ((type = n.type) != null && (type.flags & 0x10) != 0 && (type.flags & 0x800) == 0) {
			return false;
		}
		return true;
	}

	public final void pushOpenTag(LexerNode src) {
		// Only real tags that are not skippable are remembered, and each type only
		// once unless it is the root marker.
		if (!src.synthetic && !isSkippable(src) && (src.type == TagTypes.ROOT_MARK || !isOpenTag(src))) {
			final OpenTag openTag = new OpenTag();
			openTag.type = src.type;
			openTag.name = src.tagName;
			if (src.attributes != null) {
				// The attributes are cloned, so later changes to the source node do not reach the
				// synthetic copies made from this entry.
				openTag.attributes = cloneAttributes(src.attributes);
			}
			openTags.push(openTag);
		}
	}

	public final void popOpenTag(LexerNode src) {
		if (src != null) {
			if (isSkippable(src)) {
				return;
			}

			// A BOUNDARY end pops entries up to and including the nearest BOUNDARY entry, or
			// empties the stack if there is none; an armed replay index past the new top is
			// cancelled.
			if (src.type == TagTypes.BOUNDARY) {
				while (!openTags.isEmpty() && openTags.pop().type != TagTypes.BOUNDARY) {
				}

				if (pendingStackIndex >= openTags.size()) {
					pendingStackIndex = -1;
				}
				return;
			}
		}

		// A null src, or any other non-skippable node, pops exactly one entry.
		if (!openTags.isEmpty()) {
			openTags.pop();
			if (pendingStackIndex >= openTags.size()) {
				pendingStackIndex = -1;
			}
		}
	}

	public final boolean isOpenTag(LexerNode src) {
		for (int i = openTags.size() - 1; i >= 0; --i) {
			if (openTags.elementAt(i).type == src.type) {
				return true;
			}
		}
		return false;
	}

	public final int countUnclosed(LexerNode tag) {
		int unclosedCount;
		// Counts entries above stackBase; when there are any, the next nextNode calls replay them
		// and then return tag.
		if ((unclosedCount = openTags.size() - stackBase) > 0) {
			pendingStackIndex = stackBase;
			pendingTag = tag;
		}
		return unclosedCount;
	}

	/**
	 * Returns only 0 for equal ignoring case and 1 otherwise, never a negative value, so it cannot
	 * be used for ordering.
	 */
	public static int compareIgnoreCase(String s, String s2) {
		int d = 1;
		if (s.equalsIgnoreCase(s2)) { d = 0; } else { d = 1; }
		return d;
	}

	public final void markPosition() {
		int mark = lineMark;
	}

	public final boolean isWrappable(LexerNode node) {
		// Text is always wrappable. Any other node must have no children and a type, must not be a
		// custom tag, closed, or carry an id or name, and table, row, cell and section types
		// qualify only with wrapTables.
		if (node.kind == 4) {
			return true;
		}

		if (node.firstChild == null && node.type != null && !(node.type == TagTypes.BOUNDARY && node.attributes != null)
				&& !((node.type == TagTypes.TABLE && !config.wrapTables) || (node.type == TagTypes.ROW && !config.wrapTables)
						|| (node.type == TagTypes.CELL && !config.wrapTables) || (node.type == TagTypes.SECTION && !config.wrapTables))
				&& (node.type.flags & 0x200) == 0 && node.type != TagTypes.NO_WRAP_A && node.type != TagTypes.NO_WRAP_B
				&& node.type != TagTypes.NO_WRAP_C && node.type != TagTypes.NO_WRAP_D && node.attribute("isELJCustomTag") == null && !node.isClosedTag()
				&& !(node.attributes != null && (node.attribute("id") != null || node.attribute("name") != null))) {
			return true;
		}

		return false;
	}

	public final void copyNameToId(LexerNode e) {
		AttrEntry nameAttr = e.attribute("name");
		AttrEntry idAttr = e.attribute("id");
		// name is copied to id only when nameToId is set and the node has no id yet.
		if (nameAttr != null && idAttr == null && config.nameToId) {
			e.setAttribute("id", nameAttr.value);
		}
	}

	/**
	 * Cancels any armed replay but leaves the open-tag stack as it is.
	 */
	public final void resetStack() {
		pendingStackIndex = -1;
		pendingTag = null;
	}

	public CustomTagLexer(CharReader reader, ParserConfig pConfig,
			Map<String, String> customTagSources, ConfigSource tableHelper, LoadTracker progressListener) {
		this.progressListener = progressListener;
		ArgumentCheck.requireNonNull(pConfig);
		this.customTagSources = customTagSources;
		this.reader = reader;
		this.tableHelper = tableHelper;
		lineMark = 1;
		state = 0;
		lastWasSpace = false;
		endPending = false;
		needsSpace = false;
		ignoring = false;
		allFlags = 479;
		tokenStart = 0;
		tokenEnd = 0;
		currentTag = null;

		// The buffer is allocated on the first appended byte, and nameBuffer is created by
		// readName, so neither needs to exist before nextNode runs.
		buffer = null;
		bufferCapacity = 0;
		bufferLength = 0;
		pendingTag = null;
		pendingStackIndex = -1;
		openTags = new Stack<OpenTag>();
		stackBase = 0;
		config = pConfig;
		depth = 0;
		allNodes = new ArrayList<LexerNode>();
	}

	public final LexerNode newNode() {
		LexerNode o = new LexerNode();
		allNodes.add(o);
		return o;
	}

	/**
	 * Every node goes into allNodes so that appendByte can repoint it when the buffer is replaced.
	 */
	public final LexerNode addNode(short kind, byte[] b, int start, int end) {
		LexerNode o = new LexerNode(kind, b, start, end);
		allNodes.add(o);
		return o;
	}

	public final LexerNode addNamedNode(short kind, byte[] b, int start, int end, String tagName) {
		// Seeing a tag named "o:p" sets officeParagraph on the config object shared with the
		// caller.
		if("o:p".equalsIgnoreCase(tagName)){
			config.officeParagraph = true;
		}
		LexerNode o = new LexerNode(kind, b, start, end, tagName);
		allNodes.add(o);
		return o;
	}

	public final LexerNode cloneNode(LexerNode src) {
		LexerNode o = (LexerNode) src.clone();
		allNodes.add(o);
		// Nodes that hang off the cloned attribute entries are tracked as well, so buffer growth
		// repoints them too.
		for (AttrEntry attrs = o.attributes; attrs != null; attrs = attrs.parent) {
			if (attrs.nameNode != null) {
				allNodes.add(attrs.nameNode);
			}
			if (attrs.valueNode != null) {
				allNodes.add(attrs.valueNode);
			}
		}
		return o;
	}

	private AttrEntry cloneAttributes(AttrEntry e) {
		AttrEntry clone = (AttrEntry) e.clone();
		for (AttrEntry attrs = clone; attrs != null; attrs = attrs.parent) {
			if (attrs.nameNode != null) {
				allNodes.add(attrs.nameNode);
			}
			if (attrs.valueNode != null) {
				allNodes.add(attrs.valueNode);
			}
		}
		return clone;
	}

	public boolean xhtml;

	public boolean ignoring;
	protected int depth;
	/**
	 * Set by setEndPending; nextNode then returns currentTag once more before reading further.
	 */
	private boolean endPending;

	private CharReader reader;
	private int lineMark;

	public boolean lastWasSpace;
	/**
	 * Open elements recorded by pushOpenTag; the replay in nextNode copies entries from stackBase
	 * upward.
	 */
	public final Stack<OpenTag> openTags;
	private final LoadTracker progressListener;

	/**
	 * Byte offsets into buffer of the token being built; nodes are created from these bounds.
	 */
	private int tokenStart;
	private int tokenEnd;
	/**
	 * Current state of the nextNode state machine; 0 is plain text, and it persists across calls,
	 * so a token can span two calls.
	 */
	private short state;
	private LexerNode currentTag;
	protected boolean keepSource;
	private boolean inHead;
	private StringBuffer nameBuffer;

	private byte[] buffer;
	private int bufferCapacity;
	public int bufferLength;

	private LexerNode pendingTag;

	/**
	 * Index of the next open tag to replay, or -1 when no replay is armed.
	 */
	public int pendingStackIndex;

	public int stackBase;

	public boolean needsSpace;
	public boolean inScript;
	public short allFlags;

	private final List<LexerNode> allNodes;
	/**
	 * Shared map from generated ids to custom tag source; it is filled here and belongs to the
	 * caller.
	 */
	private final Map<String, String> customTagSources;
	private ConfigSource tableHelper;

	public final ParserConfig config;

	// Appends a character to the buffer as UTF-8.
	private void appendChar(int ch) {
		// Example: 'é' (0xE9) is written as 0xC3 then 0xA9, since 0xE9 >> 6 is 3 and 0xE9 & 0x3F
		// is 0x29.
		if (ch < 0x80) {
			appendByte(ch);
		} else if (ch <= 0x7FF) {
			appendByte(0xC0 | (ch >> 6));
			appendByte(0x80 | (ch & 0x3F));
		} else if (ch <= 0xFFFF) {
			appendByte(0xE0 | (ch >> 12));
			appendByte(0x80 | ((ch >> 6) & 0x3F));
			appendByte(0x80 | (ch & 0x3F));
		} else if (ch <= 0x1FFFFF) {
			appendByte(0xF0 | (ch >> 18));
			appendByte(0x80 | ((ch >> 12) & 0x3F));
			appendByte(0x80 | ((ch >> 6) & 0x3F));
			appendByte(0x80 | (ch & 0x3F));
		} else {
			appendByte(0xF8 | (ch >> 24));
			appendByte(0x80 | ((ch >> 18) & 0x3F));
			appendByte(0x80 | ((ch >> 12) & 0x3F));
			appendByte(0x80 | ((ch >> 6) & 0x3F));
			appendByte(0x80 | (ch & 0x3F));
		}
	}

	private void appendByte(int bt) {
		// Reserve one extra byte at end for null terminator
		if (bufferLength + 1 >= bufferCapacity) {
			// Capacity starts at 0x2000 (8192) and doubles; it grows when bufferLength reaches
			// capacity - 1, for example at 8191 it becomes 16384.
			while (bufferLength + 1 >= bufferCapacity) {
				bufferCapacity = bufferCapacity == 0 ? 0x2000 : bufferCapacity << 1;
			}

			byte[] oldBuffer = buffer;
			buffer = new byte[bufferCapacity];
			if (oldBuffer != null) {
				System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
				// Nodes that pointed at the old buffer now point at the new one.
				byte[] newBuffer = buffer;
				for (LexerNode node : allNodes) {
					// Arrays.equals compares length and contents, so nodes whose byte array
					// matches the old buffer byte for byte are moved to the new array.
					if (Arrays.equals(node.bytes, oldBuffer)) {
						node.bytes = newBuffer;
					}
				}
			}
		}
		buffer[bufferLength++] = (byte) bt;
		buffer[bufferLength] = 0; // Ensure buffer always null-terminated
	}

	/**
	 * Parse a doctype tag.
	 *
	 * @param tag an LexerNode with its kind set to a declaration
	 * @return the flags of the recognised HTML version, or 0
	 */
	private short parseDoctype(LexerNode tag) {
		// Check for "HTML" in any case:
		if (compareIgnoreCase(fromBytes(buffer, tag.start, 5), "html ") != 0) {
			return 0;
		}

		// The seven bytes after "html " are checked for "SYSTEM " or "PUBLIC " ignoring case, and
		// the keyword is rewritten in uppercase in the buffer.
		String type = fromBytes(buffer, tag.start + 5, 7);
		if (compareIgnoreCase(type, "SYSTEM ") == 0) {
			if (!"SYSTEM".equals(type.substring(0, 6))) {
				System.arraycopy("SYSTEM".getBytes(ByteCodec.CHARSET), 0, buffer, tag.start + 5, 6); // force uc
			}
			return 0; // We don't track this style
		} else if (compareIgnoreCase(type, "PUBLIC ") == 0) {
			if (!"PUBLIC".equals(type.substring(0, 6))) {
				System.arraycopy("PUBLIC ".getBytes(ByteCodec.CHARSET), 0, buffer, tag.start + 5, 6); // force uc
			}
		}

		// Only the first quoted string in the doctype is examined.
		for (int start = tag.start; start < tag.end; start++) {
			if (buffer[start] == '"') {
				type = fromBytes(buffer, start + 1, 12);
				String rev = fromBytes(buffer, start + 1, 13);
				// The name runs from after the 12-character W3C prefix to the next '/'. Example:
				// "-//W3C//DTD HTML 4.01 Transitional//EN" gives "HTML 4.01 Transitional", so 8 is
				// returned.
				if ("-//W3C//DTD ".equals(type)) {
					int stop;
					for (stop = start + 13; stop < tag.end; stop++) {
						if (buffer[stop] == '/') {
							break;
						}
					}

					type = fromBytes(buffer, start + 13, stop - (start + 13));
					for (int i = 1; i < doctypes.length; i++) {
						if (type.length() == doctypes[i].name.length() && (doctypes[i].name.equals(type))) {
							return doctypes[i].flags;
						}
					}
				} else if ("-//IETF//DTD ".equals(rev)) /* IETF DTD */
				{
					int stop;
					for (stop = start + 14; stop < tag.end; stop++) {
						if (buffer[stop] == '/') {
							break;
						}
					}

					type = fromBytes(buffer, start + 14, stop - (start + 14));
					if (type.length() == doctypes[0].name.length() && (doctypes[0].name.equals(type))) {
						return doctypes[0].flags;
					}
				}
				break;
			}
		}
		return 0;
	}

	public final LexerNode createElement(String name) {
		// The node uses the current token bounds, as no input bytes back it.
		final LexerNode node = addNamedNode((short) 5, buffer, tokenStart, tokenEnd, name);
		// Marked synthetic since there is no backing source data.
		node.synthetic = true;

		return node;
	}

	/**
	 * Reads the rest of a tag name into the buffer and into nameBuffer.
	 *
	 * @return the first character after the name
	 */
	private char readName() {
		int c;
		// The first name character was accepted as a name start, so it is ASCII and one byte. Only
		// ASCII name characters continue the name, since charFlags gives 0 for everything else.
		byte b = buffer[tokenStart];
		nameBuffer = new StringBuffer();
		nameBuffer.append((char) b);
		while ((c = reader.read()) != -1 && (charFlags((char) c) & 4) != 0) {
			nameBuffer.append((char) c);
			appendChar(c);
		}
		tokenEnd = bufferLength;
		return (char) c;
	}

	private void appendString(String s) {
		for (int i = 0; i < s.length(); i++) {
			appendChar(s.charAt(i));
		}
	}

	/**
	 * If <code>element</code> doesn't already have a generator meta tag, add
	 * one. If it does have a generator meta tag, it is updated if it names
	 * another version.
	 *
	 * @param element an LexerNode to which the generator meta tag will be added
	 * @return true if the generator meta tag was added or updated
	 */
	public final boolean addGeneratorMeta(LexerNode element) {
		LexerNode meta, head;
		String fullVersion;

		// See if we can find a head tag (doc may be fragment)
		if ((head = LexerNode.findHead(element)) == null) {
			return false;
		}

		fullVersion = EditorUtils.getFullVersionNumber();

		// Search the <head> tag for a generator meta tag.
		for (meta = head.firstChild; meta != null; meta = meta.nextSibling) {
			if (meta.type == TagTypes.META) {
				AttrEntry nameAttr = meta.attribute("name");
				if (nameAttr != null && nameAttr.value != null && compareIgnoreCase(nameAttr.value, "generator") == 0) {
					AttrEntry contentAttr = meta.attribute("content");
					if (contentAttr != null && contentAttr.value != null) {
						// Only a content value of at least 9 characters that begins with
						// generatorName is updated; a generator meta naming something else does
						// not stop a new one being appended.
						if (contentAttr.value.length() >= 9) {
							if (contentAttr.value.indexOf(config.generatorName) == 0) {
								if (contentAttr.value.contains(fullVersion)) {
									return false;
								} else {
									contentAttr.value = config.generatorName + ' ' + fullVersion;
									return true;
								}
							}
						}
					}
				}
			}
		}

		// Create a generator meta tag and append it to the head.
		meta = createElement("meta");
		meta.setAttribute("content", config.generatorName + ' ' + fullVersion);
		meta.setAttribute("name", "generator");
		LexerNode.appendChild(head, meta);

		return true;
	}

	// Character classes: 1 digit, 2 name start, 4 name character, 8 whitespace,
	// 16 line break, 0x20 lower case, 0x40 upper case, 0x80 hex letter.
	private static final short[] mark = new short[128];
	static {
		// Bits combine per character: 'a' gets 166 (0x80 hex, 0x20 lower, 4 name, 2 name start),
		// digits get 5 (name character and digit), and line breaks get 24 (line break and
		// whitespace).
		mapChars("\r\n\f", (short) 24);
		mapChars(" \t", (short) 8);
		mapChars("-.:_", (short) 4);
		mapChars("0123456789", (short) 5);
		mapChars("abcdef", (short) 166);
		mapChars("ABCDEF", (short) 198);
		mapChars("ghijklmnopqrstuvwxyz", (short) 38);
		mapChars("GHIJKLMNOPQRSTUVWXYZ", (short) 70);
	}

	/**
	 * Only ASCII letters change case, through the table; all other characters are returned
	 * unchanged.
	 */
	public static char changeCase(char c, boolean upper, boolean preserveCases) {
		if (!preserveCases) {
			short tableEntry = charFlags(c);
			if (upper) {
				if ((tableEntry & 0x20) != 0) {
					return (char) (c + 'A' - 'a');
				}
			} else if ((tableEntry & 0x40) != 0) {
				return (char) (c + 'a' - 'A');
			}
		}
		return c;
	}

	public static byte[] toBytes(String s) {
		return s.getBytes(ByteCodec.CHARSET);
	}

	public static String fromBytes(byte[] bytes, int start, int length) {
		return ByteCodec.decodeBytes(bytes, start, length, ByteCodec.CHARSET);
	}

	private static void mapChars(String s, short alsoInto) {
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			mark[c] |= alsoInto;
		}
	}

	/**
	 * Anything outside ASCII gets no flags, so it is never whitespace, a name start or a name
	 * character, as with U+00A0.
	 */
	private static short charFlags(char utfChar) {
		if (utfChar < 0x80) {
			return mark[utfChar];
		}
		return 0;
	}

	// Decodes the entity after the '&' that was just appended.
	private void decodeEntity(short flags, String attr) {
		// show means entities are written back as characters or references through the configured
		// encoding; otherwise they are replaced by the character itself.
		boolean show = (config.encoding.code == -1 && !config.lenient);
		int start = bufferLength - 1;
		boolean isHex = false;
		boolean isDigit = false;
		boolean legalEntity = false;
		boolean firstData = true;
		int value;
		while ((value = reader.read()) != -1) {
			// A ';' is consumed but not appended; legalEntity records it so that it can be
			// restored if the entity is kept as written.
			if (value == ';') {
				legalEntity = true;
				break;
			}

			if ((firstData) && (value == '#')) {
				appendChar('#');
				firstData = false;
				isDigit = true;
				continue;
			}
			firstData = false;

			short flag = charFlags((char) value);
			// '#' must come first; 'x' switches to hex, after which a to f count as digits.
			// Example: "&#x41;" decodes to 65.
			if ((isDigit) && ((value == 'x') || ((flag & 1) != 0) || (isHex && ((flag & 0x80) != 0)))) {
				if (value == 'x') {
					isHex = true;
				}
				appendChar(value);
				continue;
			}
			// Named entities take name characters; numeric ones stop at the first character that
			// is not a digit, an 'x' or a hex letter after 'x'. That character is pushed back.
			if (isDigit || (flag & 4) == 0) {
				reader.unread(value);
				break;
			}
			appendChar(value);
		}
		int c = EntityParser.parseCode(EntityTable.stripEntityName(fromBytes(buffer, start, bufferLength - start)));
		// Without a ';', an entity inside an href attribute is left as written.
		if (c > 0 && !(!legalEntity && "href".equalsIgnoreCase(attr))) {
			if (show) {
				bufferLength = start;
				EntityInfo info = EntityTable.lookup(c);
				String entityName = info == null ? null : info.name;
				// A character the encoding can write is kept as is. Otherwise, when namedEntities
				// is off and a name exists, it becomes "&name;", and in every other case "&#N;".
				if (supportsChar((char) c, info != null && info.code == '"' && !config.rawEntities ? info.quoted() : info)) {
					appendChar(c);
					return;
				}
				appendChar('&');
				String reference;
				if (!config.namedEntities && entityName != null) {
					reference = entityName;
				} else {
					appendChar('#');
					reference = String.valueOf(c);
				}

				appendString(reference);
				appendChar(';');
				return;
			}
			if (value != ';') {
				lineMark = reader.line;
			}
			bufferLength = start;
			// flags is the caller's mode, so in mode 2 "&nbsp;" (160) becomes a plain space;
			// attribute values pass 0 and keep 160.
			appendChar(c == 160 && (flags & 2) != 0 ? ' ' : c);
		} else {
			// Not a usable entity: keep the text as it was read.
			lineMark = reader.line;
			// The text read stays in the buffer; the consumed ';' is added back when more than the
			// '&' was read.
			if (bufferLength > start + 1) {
				if (legalEntity) {
					appendChar(';');
				}
				return;
			}
		}
	}

	private boolean supportsChar(char ch, EntityInfo encodingInfo) {
		boolean supported = false;
		// Entries marked forceEmit are never reported as supported, so they are always written as
		// references; an exception from canEncode also counts as unsupported.
		if (encodingInfo == null || !encodingInfo.forceEmit) {
			try {
				if (config.encoding.canEncode(ch)) {
					supported = true;
				}
			}
			catch (Exception e) {
				log.debug("Exception thrown when checking for support of a character, assuming unsupported.", e);
			}
		}
		return supported;
	}
}
