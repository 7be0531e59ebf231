/*
 * Loads a keyword table from a binary stream and answers two lookups on it: the category names
 * whose keyword lists contain a word, and the keywords stored under a category name. The
 * constructor reads everything up front in load: a magic number, a licence check, then tagged,
 * length-prefixed sections that set the character format, fill the shared keywords array and fill
 * the entries array, whose index lists point into keywords. Lookups only read those arrays after
 * construction, so the format section must come before the sections it governs, while entries and
 * keywords may arrive in either order. A failed licence check leaves an empty entry array instead
 * of throwing.
 */
package app.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class KeywordTableReader
    implements Thesaurus
{
    /**
     * One category record: a name used as the sort and search key, plus positions into the
     * enclosing reader's keywords array.
     */
    final class Entry
        implements SortKey
    {

        String name;
        /**
         * Each value is used directly as a subscript into keywords by both lookups.
         */
        int keywordIndexes[];

        /**
         * Orders by name with case-sensitive String.compareTo; the argument must be another Entry
         * or the cast throws ClassCastException.
         */
        public final int compareTo(SortKey sortkey)
        {
            Entry entry = (Entry)sortkey;
            return name.compareTo(entry.name);
        }
    }


    private String sourceName;
    /**
     * 1 means one byte per character in string data; any other value, including the default 0 when
     * no format section comes first, means two-byte chars read with readChar.
     */
    private int format;
    private Entry entries[];
    /**
     * Keywords rebuilt from front-coded section data; null until a keyword section has been read.
     */
    private String keywords[];

    /**
     * Reads the whole stream during construction; IOException and KeywordFormatException from load
     * reach the caller.
     */
    public KeywordTableReader(InputStream inputstream)
        throws IOException, KeywordFormatException
    {
        load(inputstream);
    }

    /**
     * Scans every entry and every keyword index, so cost grows with the total number of indexes;
     * returns an empty enumeration, never null, when nothing matches.
     */
    public final Enumeration getCategories(String s)
    {
        Vector vector = new Vector();
        for(int i = 0; i < entries.length; i++)
        {
            Entry entry;
            int ai[] = (entry = entries[i]).keywordIndexes;
            // Matching is case-insensitive, and the break keeps an entry's name from being added
            // twice when several of its keywords match.
            for(int j = 0; j < ai.length; j++)
                if(s.equalsIgnoreCase(keywords[ai[j]]))
                {
                    vector.addElement(entry.name);
                    break;
                }

        }

        return vector.elements();
    }

    public final Enumeration getSynonyms(String s)
    {
        // A throwaway Entry carries the probe name so ArraySearch can compare it with the stored
        // entries.
        Entry entry;
        (entry = new Entry()).name = s;
        int i;
        // Exact, case-sensitive lookup; the binary search finds a name only if the entries section
        // stored names in ascending compareTo order, which load takes as given.
        if((i = ArraySearch.search(entries, entry)) >= 0)
        {
            Vector vector = new Vector(entries[i].keywordIndexes.length);
            for(int j = 0; j < entries[i].keywordIndexes.length; j++)
                vector.addElement(keywords[entries[i].keywordIndexes[j]]);

            return vector.elements();
        } else
        {
            // Null, not an empty enumeration, signals an unknown name; with an empty entry array
            // the search returns -1 at once, so this is also the result after a failed licence
            // check.
            return null;
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192; for a length of 20000 the requests are
     * 8192, 8192 and 3616 bytes, looping again whenever read returns fewer.
     */
    private byte[] readSection(DataInputStream datainputstream, int length)
        throws IOException, KeywordFormatException
    {
        if(length < 0)
            throw new KeywordFormatException(sourceName + ": bad section length " + length);
        // Initial capacity is capped, so a large declared length only allocates as the bytes
        // actually arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte buf[] = new byte[8192];
        int remaining = length;
        while(remaining > 0)
        {
            int n = datainputstream.read(buf, 0, Math.min(buf.length, remaining));
            // A stream ending before length bytes have been read surfaces as EOFException.
            if(n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Parses an entries section: a count, then for each entry two zero-terminated strings, an
     * index count and that many int indexes; the first string becomes the entry name.
     */
    private void readEntries(DataInputStream datainputstream, int i)
        throws IOException, KeywordFormatException
    {
        byte abyte0[] = readSection(datainputstream, i);
        // Parsing a private copy of the section leaves the outer stream at the next section tag,
        // however much of the section is consumed.
        datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
        try
        {
            i = datainputstream.readInt();
            // Every entry needs at least a four-byte index count, so a 100-byte section allows at
            // most 25 entries; larger counts are rejected before the array is allocated.
            if(i < 0 || i > abyte0.length / 4)
                throw new KeywordFormatException(sourceName + ": bad entry count " + i);
            entries = new Entry[i];
            for(int j = 0; j < i; j++)
            {
                StringBuffer stringbuffer;
                StringBuffer stringbuffer1;
                byte byte0;
                char c;
                if(format == 1)
                {
                    // Single-byte strings end at a 0 byte; other bytes are widened unsigned, so
                    // 0xE9 becomes U+00E9.
                    for(stringbuffer = new StringBuffer(); (byte0 = datainputstream.readByte()) != 0;)
                        stringbuffer.append((char)(byte0 & 0xff));

                    for(stringbuffer1 = new StringBuffer(); (c = (char)datainputstream.readByte()) != 0;)
                        stringbuffer1.append((char)(c & 0xff));

                } else
                {
                    // Two-byte strings end at a 0 char.
                    for(stringbuffer = new StringBuffer(); (c = datainputstream.readChar()) != 0;)
                        stringbuffer.append(c);

                    for(stringbuffer1 = new StringBuffer(); (c = datainputstream.readChar()) != 0;)
                        stringbuffer1.append(c);

                }
                int indexCount = datainputstream.readInt();
                // Applies the same per-section bound as the entry count to each entry's index
                // list.
                if(indexCount < 0 || indexCount > abyte0.length / 4)
                    throw new KeywordFormatException(sourceName + ": bad index count in entry #" + j);
                int ai[] = new int[indexCount];
                for(int k = 0; k < indexCount; k++)
                    ai[k] = datainputstream.readInt();

                entries[j] = new Entry();
                entries[j].name = stringbuffer.toString();
                entries[j].keywordIndexes = ai;
            }

        }
        catch(EOFException eofexception)
        {
            // Any read past the end of the section copy becomes a format error naming the source.
            throw new KeywordFormatException(sourceName + ": Unexpected EOF");
        }
    }

    /**
     * Parses a keywords section: a table of shared suffixes, then front-coded keywords, each built
     * from a prefix of the previous keyword, some new characters and one suffix.
     */
    private void readKeywords(DataInputStream datainputstream, int i)
        throws IOException, KeywordFormatException
    {
        byte abyte0[] = readSection(datainputstream, i);
        datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
        i = datainputstream.readInt();
        // Each suffix takes at least one byte, so the count cannot exceed the section size.
        if(i < 0 || i > abyte0.length)
            throw new KeywordFormatException(sourceName + ": bad suffix count " + i);
        String as[] = new String[i];
        StringBuffer stringbuffer = new StringBuffer();
        for(int j = 0; j < i; j++)
        {
            stringbuffer.setLength(0);
            if(format == 1)
            {
                byte byte0;
                // Each suffix is length-prefixed; in single-byte format a length byte of 128 or
                // more reads as negative, which the loop treats as zero.
                for(byte0 = datainputstream.readByte(); byte0 > 0; byte0--)
                    stringbuffer.append((char)(datainputstream.readByte() & 0xff));

            } else
            {
                char c;
                // In two-byte format the length prefix is a char and so never negative.
                for(c = datainputstream.readChar(); c > 0; c--)
                    stringbuffer.append(datainputstream.readChar());

            }
            as[j] = stringbuffer.toString();
        }

        // Bounded by the section size for the same reason as the suffix count.
        int k = datainputstream.readInt();
        if(k < 0 || k > abyte0.length)
            throw new KeywordFormatException(sourceName + ": bad key word count " + k);
        keywords = new String[k];
        StringBuffer stringbuffer1 = new StringBuffer();
        for(int l = 0; l < k; l++)
        {
            // i1 sets how many new characters follow: i1 - 2 of them when i1 is at least 2, none
            // otherwise.
            int i1;
            if(format == 1)
                i1 = datainputstream.readByte() & 0xff;
            else
                i1 = datainputstream.readChar();
            // j1 is the number of leading characters kept from the previous keyword; if it exceeds
            // that keyword's length, StringBuffer.setLength pads with NUL characters.
            int j1;
            if(format == 1)
                j1 = datainputstream.readByte() & 0xff;
            else
                j1 = datainputstream.readChar();
            // Each keyword keeps the first j1 characters of the previous one and ends with a shared suffix
            stringbuffer1.setLength(j1);
            // Example: previous keyword "carton" with j1 = 3 and i1 = 4 keeps "car", appends two
            // read characters such as "bo", and suffix "n" then gives "carbon".
            for(int j = 1; j < i1 - 1; j++)
                if(format == 1)
                    stringbuffer1.append((char)(datainputstream.readByte() & 0xff));
                else
                    stringbuffer1.append(datainputstream.readChar());

            int k1;
            if(format == 1)
                k1 = datainputstream.readByte() & 0xff;
            else
                k1 = datainputstream.readChar();
            // Suffix indexes are read unsigned, so only the upper bound needs checking.
            if(k1 >= as.length)
                throw new KeywordFormatException(sourceName + ": bad suffix in key word #" + l);
            stringbuffer1.append(as[k1]);
            keywords[l] = stringbuffer1.toString();
            // A trailing int count and that many ints follow each keyword; they are read only to
            // move past them.
            int l1 = datainputstream.readInt();
            for(int j = 0; j < l1; j++)
                datainputstream.readInt();

        }

    }

    /**
     * Validates the header and the licence, then dispatches each tagged section until the stream
     * ends, and closes the stream on success.
     */
    private void load(InputStream inputstream)
        throws IOException, KeywordFormatException
    {
        // Used only as a prefix in error messages.
        sourceName = "(Stream)";
        DataInputStream datainputstream = new DataInputStream(inputstream);
        try
        {
            int i;
            // A wrong first int, or a stream shorter than four bytes, closes the stream and fails
            // before any licence or section work.
            if((i = datainputstream.readInt()) != 591877)
            {
                datainputstream.close();
                throw new KeywordFormatException(sourceName + ": expected magic number 591877; read " + i);
            }
        }
        catch(EOFException eofexception)
        {
            datainputstream.close();
            throw new KeywordFormatException(sourceName + "No magic");
        }
        try
        {
            // Licence check; an invalid licence leaves the table empty
            try
            {
                int j;
                // The low byte of stored value 1 selects the scheme; any other low byte fails the
                // check.
                if(((j = LicenseStore.getValue(new Integer(1))) & 0xff) == 89)
                {
                    // This scheme unscrambles the value by XOR with a constant and a reversal of
                    // its 32 bits, moving bit l2 to bit 31 - l2, then accepts only certain
                    // quotient and remainder ranges after dividing by 10000.
                    long l = j ^ 0xa7d1fa59L;
                    long l1 = 0L;
                    for(int l2 = 0; l2 < 32; l2++)
                    {
                        l1 |= (l >> l2 & 1L) << 31 - l2;
                    }

                    int i1;
                    if(((i1 = (int)(l1 / 10000L)) != 143 && i1 != 144) || (j = (int)(l1 % 10000L)) < 32 && i1 == 143 || j > 199 || (j < 16 || j > 99) && i1 == 144)
                        throw new Exception();
                } else
                if((j & 0xff) != 162)
                {
                    throw new Exception();
                } else
                {
                    // The other scheme packs a check count and an expiry offset into bit fields of
                    // the same value.
                    int j2 = (j & 0x1f00) >> 8;
                    int i3 = (j & 0x1ffe000) >> 13;
                    Date date = new Date();
                    Date date1 = (new GregorianCalendar(2000, 0, 1)).getTime();
                    // Expiry is a fixed base date plus an offset derived from a bit field of the
                    // value.
                    Date date2 = new Date(date1.getTime() + i3 * 0x5265c00L);
                    long l3 = System.currentTimeMillis();
                    // Stored value 2 holds the time of the last notice in seconds, scaled here to
                    // milliseconds for comparison with the clock.
                    long l4 = (long)LicenseStore.getValue(new Integer(2)) * 1000L;
                    int j3 = j & 0x7fffe000;
                    int k2 = 0;
                    for(int j1 = 0; j1 < 32; j1++)
                    {
                        k2 += j3 & 1;
                        j3 >>= 1;
                    }

                    // The check field must equal the number of set bits counted above, or the
                    // value is rejected.
                    if (k2 != j2)
                        throw new Exception();
                    // After expiry loading always fails; the notice is printed and its time
                    // recorded only once the fixed interval since the last recorded notice has
                    // passed, so repeated loads do not repeat it at once.
                    if (date.after(date2))
                    {
                        if (l3 > l4 + 0xdbba0L)
                        {
                            String as[] = {
                                "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                                "\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00d0\u00c5\u00d2\u00c9\u00cf\u00c4\u00a0\u00c5\u00d8\u00d0\u00c9\u00d2\u00c5\u00c4",
                                "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                                "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                                "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00ae",
                                "\u00d9\u00ef\u00f5\u00f2\u00a0\u00b3\u00b0\u00ad\u00e4\u00e1\u00f9\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00ec\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5\u00a0\u00e8\u00e1\u00f3\u00a0\u00ee\u00ef\u00f7\u00a0\u00e5\u00f8\u00f0\u00e9\u00f2\u00e5\u00e4\u00ae",
                                "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                                "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                                "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                                "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa"
                            };
                            // Each character is masked to its low seven bits before printing, one
                            // array element per line on standard output.
                            for(int k1 = 0; k1 < as.length; k1++)
                            {
                                for(int k = 0; k < as[k1].length(); k++)
                                    System.out.print((char)(as[k1].charAt(k) & 0x7f));

                                System.out.println();
                            }

                            LicenseStore.setValue(
                                new Integer(2), new Integer((int)(l3 / 1000L)));
                        }
                        throw new Exception();
                    }
                    // Before expiry loading continues, but the notice is still printed at most
                    // once per interval.
                    if (l3 > l4 + 0xdbba0L)
                    {
                        String as1[] = {
                            "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                            "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                            "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                            "\u00c6\u00cf\u00d2\u00a0\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00cf\u00ce\u00cc\u00d9\u00a0\u00ad\u00a0\u00ce\u00cf\u00d4\u00a0\u00c6\u00cf\u00d2\u00a0\u00d0\u00d2\u00cf\u00c4\u00d5\u00c3\u00d4\u00c9\u00cf\u00ce\u00a0\u00d5\u00d3\u00c5",
                            "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00a1",
                            "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                            "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                            "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                            "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa"
                        };
                        for(int i2 = 0; i2 < as1.length; i2++)
                        {
                            for(int i1 = 0; i1 < as1[i2].length(); i1++)
                                System.out.print((char)(as1[i2].charAt(i1) & 0x7f));

                            System.out.println();
                        }

                        LicenseStore.setValue(
                            new Integer(2), new Integer((int)(l3 / 1000L)));
                    }
                }
            }
            catch(Exception exception)
            {
                // Any failure above, including exceptions from LicenseStore, busy-waits about one
                // second before signalling LicenseException.
                long l5 = System.currentTimeMillis();
                while(System.currentTimeMillis() < l5 + 1000L) ;
                throw new LicenseException();
            }
            // Each section is an int tag and an int length; a clean end of stream before a tag
            // ends the loop.
            for(boolean flag = false; !flag;)
            {
                int k3;
                try
                {
                    k3 = datainputstream.readInt();
                }
                catch(EOFException eofexception1)
                {
                    flag = true;
                    continue;
                }
                int l5;
                try
                {
                    // A tag with no length after it means the stream was truncated.
                    l5 = datainputstream.readInt();
                }
                catch(EOFException eofexception2)
                {
                    datainputstream.close();
                    throw new KeywordFormatException(sourceName + " Unexpected EOF");
                }
                switch(k3)
                {
                case 2: // '\002'
                    // The format section is read as a single int rather than by its declared
                    // length.
                    format = datainputstream.readInt();
                    break;

                case 3: // '\003'
                    readKeywords(datainputstream, l5);
                    break;

                case 1: // '\001'
                    readEntries(datainputstream, l5);
                    break;

                default:
                    // Unknown tags are skipped by their declared length so later sections still
                    // parse.
                    datainputstream.skipBytes(l5);
                    break;
                }
            }

            datainputstream.close();
        }
        catch(LicenseException licenseexception)
        {
            // With an empty entry array getCategories returns an empty enumeration and getSynonyms
            // returns null; keywords stays null because the licence check runs before any section
            // is read.
            entries = new Entry[0];
            return;
        }
    }
}
