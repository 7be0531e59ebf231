package app.editor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 *  This class implements a searchable extensible thesaurus, using a file
 *  as a repository.
 */
public final class FileThesaurus extends MemoryThesaurus {

  // Keeps track of line processing from the file
  private String filePath;
  private int lineNumber;

  /**
   *  Constructor: Initializes the thesaurus, extracting the synonyms and
   *  formal categories from a given file.
   *
   *  @param   path   path of file containing thesarus
   */
  public FileThesaurus(String path)
    throws IOException, KeywordFormatException, ThesaurusException {

    // A file that cannot be opened is not an error: an empty thesaurus is written to the path,
    // which creates the file.
    this.filePath = path;

    InputStream in = null;
    try {

      in = new FileInputStream(path);

    }
    catch (IOException ie) { }

    if (in != null) {

      readFrom(in);
      in.close();
    }
    else
    {
      OutputStream os = new FileOutputStream(path);
      writeTo(os);
      os.close();
    }
  }

  /**
   *  Constructor: Initialize the thesaurus
   */
  public FileThesaurus() {

    super();
    this.filePath = null;
  }

  /**
   *  This utility method exports the thesarus contents to an OutputStream.
   *
   *  @param   out   OutputStream
   */
  private void writeTo(OutputStream out) throws IOException {

    // See if there is a Unicode character used
    String encoding = null;

    // Output switches to UnicodeBig as soon as any character above 255 appears, since such
    // characters cannot be written in a single-byte form; scanning stops at the first one found.
    for (Enumeration e = categories.elements(); e.hasMoreElements() &&
      encoding == null;) {

      Category cat = (Category) e.nextElement();

      for (int i = 0; i < cat.name.length(); i++)
        if (cat.name.charAt(i) > 255) {

          encoding = "UnicodeBig";
          break;
        }

      for (int i = 0; cat.target != null && i < cat.target.length(); i++)
        if (cat.target.charAt(i) > 255) {

          encoding = "UnicodeBig";
          break;
        }

      for (Enumeration synonyms = cat.synonyms.keys(); synonyms.hasMoreElements() &&
        encoding == null;) {

        String synonym = (String) synonyms.nextElement();

        for (int i = 0; i < synonym.length(); i++)
          if (synonym.charAt(i) > 255) {

            encoding = "UnicodeBig";
            break;
          }
      }
    }

    // autoflush is on, so each println is written out immediately.
    PrintWriter w = (encoding == null)
      ? new PrintWriter(new OutputStreamWriter(out), true)
      : new PrintWriter(new OutputStreamWriter(out, encoding), true);

    StringBuffer line = new StringBuffer();

    for (Enumeration e = categories.elements(); e.hasMoreElements();) {

      // Create a new category
      Category c = (Category) e.nextElement();

      // If there is a target, add this to the category line
      if (c.target != null)
        w.println((new StringBuffer(":").append(quoteIfNeeded(c.name, ' '))
          .append(" ").append(quoteIfNeeded(c.target, ' '))).toString());
      else
        w.println((new StringBuffer(":").append(quoteIfNeeded(c.name, ' '))).toString());

      // Write synonyms
      for (Enumeration synonyms = c.synonyms.keys(); synonyms.hasMoreElements();) {

        String synonym = (String) synonyms.nextElement();

        // Lines are wrapped so they stay under 80 characters; the 2 reserves room for the ", "
        // separator.
        if (line.length() + synonym.length() + 2 >= 80) {

          w.println(line.toString());
          line.setLength(0);
        }

        // Synonyms are quoted when they contain a comma, so that readToken keeps them as one
        // token.
        line.append(quoteIfNeeded(synonym, ','));

        if (synonyms.hasMoreElements())
          line.append(", ");
      }

      // Flushes any leftover synonyms so that the next category line starts on its own line.
      if (line.length() > 0) {

        w.println(line.toString());
        line.setLength(0);
      }
    }

    w.close();

    (new File(filePath)).lastModified();
  }

  /**
   *  This utility method imports the thesaurus contents from
   *  an InputStream.
   *
   *  @param   in   InputStream
   */
  private void readFrom(InputStream in) throws IOException, KeywordFormatException {

    // Reading replaces the whole contents rather than merging into them.
    categories.clear();

    byte buffer[] = new byte[0];

    // The whole stream is gathered into a buffer before decoding. A short read, or any exception,
    // ends the loop and keeps whatever was read.
    for (int done = 0; done == 0;) {

      try {

        int available = in.available();

        if (available == 0)
          available = 1024;

        byte data[] = new byte[available];
        int read;

        if ((read = in.read(data)) < data.length)
          done = 1;

        if (read > 0) {

          byte temp[] = new byte[buffer.length + read];
          System.arraycopy(buffer, 0, temp, 0, buffer.length);
          System.arraycopy(data, 0, temp, buffer.length, read);

          buffer = temp;
        }
      }
      catch (Exception e) {

        done = 1;
      }
    }

    String encoding = null;

    // A leading FE FF byte order mark, or a zero first byte, is taken as UTF-16 big-endian;
    // anything else uses the platform default encoding.
    if (buffer.length > 1 && ((buffer[0] == -2 && buffer[1] == -1) || buffer[0] == 0))
      encoding = "UnicodeBig";

    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

    BufferedReader r = (encoding == null)
      ? new BufferedReader(new InputStreamReader(bais))
      : new BufferedReader(new InputStreamReader(bais, encoding));

    Category currentCategory = null;
    String currentTag = null, line;

    for (lineNumber = 0; (line = r.readLine()) != null;) {

      // Drops a decoded byte order mark so that the first line can still start with ':' or '#'.
      if (lineNumber == 0 && line.startsWith("\uFEFF"))
        line = line.substring(1);

      lineNumber++;

      // Ignore blank lines
      if (line.length() == 0)
        continue;

      // Ignore comments
      if (line.charAt(0) == '#')
        continue;

      if (line.charAt(0) == ':') {

        try {

          // We found a category spec
          Category c = new ParsedCategory(line, currentTag);

          // Add the current category to the thesaurus if one exists
          if (currentCategory != null)
            addCategory(currentCategory);

          currentCategory = c;

          // Assign a new class (locator) if needed
          String name = ParsedCategory.extractName(line);

          // A name that starts with '/' sets the tag to its directory part, which later "./" and
          // "../" names resolve against; for example "/a/b/c" gives "/a/b/".
          if (name.charAt(0) == '/')
            currentTag = name.substring(0, name.lastIndexOf('/')+1);

        } catch (KeywordFormatException ke) {

          throw new KeywordFormatException(new StringBuffer().append(filePath).append("(").
            append(lineNumber).append(")").append(": ").append(ke.getMessage()).toString());
        }
      }
      else
      if (currentCategory == null)
        throw new KeywordFormatException(new StringBuffer().append(filePath).
          append("(").append(lineNumber).append("): ").append("Synonyms must be defined within a category").toString());
      else
      {
        try {

          // We found a synonym line.  Extract synonyms from it
          ((ParsedCategory) currentCategory).addSynonyms(line);
        }
        catch (KeywordFormatException ke) {

          throw new KeywordFormatException(new StringBuffer().append(filePath).append("(").append(lineNumber).
            append(")").append(": ").append(ke.getMessage()).toString());
        }
      }
    }

    r.close();

    if (currentCategory != null)
      addCategory(currentCategory);

    (new File(filePath)).lastModified();
  }

  /**
   *  This utility method wraps a token in quotes, if it needs to,
   *  for serialization.
   *
   *  @param   s   String to be processed
   *  @param   c   Additional character to be checked in the string
   *  @return  String to write
   */
  private static String quoteIfNeeded(String s, char c) {

    StringBuffer result = new StringBuffer();
    // Quotes are added only when the separator is present, but embedded quotes are always
    // backslash-escaped so that readToken can read them back.
    boolean doQuote = (s.indexOf(c) >= 0);

    if (doQuote)
      result.append('"');

    for (int i = 0; i < s.length(); i++) {

      if (s.charAt(i) == '\"')
        result.append('\\');

      result.append(s.charAt(i));
    }

    if (doQuote)
      result.append('\"');

    return result.toString();
  }

  /**
   *  This utility method reads a token from a string, starting at a given
   *  position after any leading whitespace, up to a terminating character.
   *  A token starting with a quote ends at the next quote.  A backslash
   *  escapes the character following it.
   *
   *  @param   s     String to be processed
   *  @param   pos   Position to start reading at
   *  @param   c     Character indicating termination
   *  @param   out   Output buffer
   *  @return  position of the terminating character, or the end of the string
   */
  protected static int readToken(String s, int pos, char c, StringBuffer out) {

    out.setLength(0);

    // Skip whitespace
    for (; pos < s.length() && Character.isWhitespace(s.charAt(pos)); pos++);

    // If we started with a quote, break out at the next quote
    if (pos < s.length() && s.charAt(pos) == '\"') {

      // A quoted token ends at the next unescaped quote, and the given terminator is ignored
      // inside it.
      pos++;
      c = '\"';
    }

    // Start transferring characters
    for (; pos < s.length() && s.charAt(pos) != c; pos++) {

      // Skip escape characters
      if (s.charAt(pos) == '\\')
        pos++;

      out.append(s.charAt(pos));
    }

    // Returns the index of the terminator, or the string length, so the caller can continue just
    // past it.
    return pos;
  }

  /**
   *  This nested class represents a category that is extracted
   *  from the file, which is augmented by information to help
   *  locate the category.
   */
  final class ParsedCategory extends MemoryThesaurus.Category {

    /**
     *  Constructor: Create a category by reading its string
     *  representation.
     *
     *  @param   line   Line describing the category and its optional target
     *  @param   tag    Current tag used to resolve relative category names
     */
    public ParsedCategory(String line, String tag) throws KeywordFormatException {

      // The name is assigned once the line has been parsed.
      super("");
      StringBuffer token = new StringBuffer();

      // Extract the name first
      int pos = readToken(line, 1, ' ', token);
      name = token.toString();

      if (name.length() == 0)
        throw new KeywordFormatException("Missing category name");

      // If there is an optional synonym target, add this to the object
      if (++pos < line.length()) {

        readToken(line, pos, ' ', token);

        if (token.length() > 0)
          target = token.toString();
      }

      // Fix up the name if it needs a tag (a leading .)
      if (name.startsWith("./"))
        name = (new StringBuffer()).append(tag).append(name.substring(2)).toString();

      // Check for parent reference
      int index = 0, parents = 0;
      String next = null;

      if (3 < name.length())
        next = name.substring(0, 3);

      // Counts leading "../" segments; each one removes a trailing path segment from the tag.
      while (next != null && next.equals("../")) {

        parents++;

        if ((index += 3) + 3 < name.length())
          next = name.substring(index, index + 3);
        else
          next = null;
      }

      if (parents > 0) {

        String newTag = tag;

        if (newTag.endsWith("/"))
          newTag = newTag.substring(0, newTag.length() - 1);

        for (int i = 0; i < parents; i++) {

          int slash = newTag.lastIndexOf('/');

          if (slash >= 0)
            newTag = newTag.substring(0, slash);
          else
            throw new KeywordFormatException((new StringBuffer("Invalid parent category reference ").
              append(name).append("(").append(tag).append(")").toString()));
        }

        // For example, "../x" with tag "/a/b/" trims the tag to "/a" and gives "/a/x".
        name = (new StringBuffer()).append(newTag).append('/').append(name.substring(parents * 3)).toString();
      }
    }

    /**
     *  Add synonyms to this category by reading its string
     *  representation.
     *
     *  @param   line   Line listing synonyms, separated by commas
     */
    public final void addSynonyms(String line) throws KeywordFormatException {

      StringBuffer token = new StringBuffer();

      for (int p = 0; p < line.length(); p++) {

        // p lands on the comma, and the loop increment steps past it. Empty tokens, such as those
        // between ",,", are skipped below.
        p = readToken(line, p, ',', token);

        String synonym = token.toString();

        if (synonym.length() > 0)
          addSynonym(synonym);
      }
    }

    /**
     *  Determine the name of the category, given its string
     *  representation.
     *
     *  @param   line   Line describing the category
     *  @return  the category name
     */
    protected static String extractName(String line) {

      StringBuffer token = new StringBuffer();

      // Reads the same first token as the constructor, but without resolving "./" or "../".
      readToken(line, 1, ' ', token);

      return token.toString();
    }
  }
}
