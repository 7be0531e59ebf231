package app.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text word list (tlx), read in the platform's default charset. Each line holds one entry: a
 * word alone, which is spelt right, or a word, a tab, an action letter and, for the letters that
 * name another word, a tab and that word. The letters are those SuggestionEngine reads: 'A' or 'a'
 * always changes the word to the other word (as you type), 'C' or 'c' offers the other word, 'e'
 * marks the word as misspelt, and 'i' (the default) accepts it.
 */
public class TlxDictionary implements DictionarySource {

    private static final int ACCEPT = 'i';

    /**
     * Insertion order is kept so save writes entries in the order they were loaded or added;
     * rewriting a word keeps its place. The array holds only the action letter.
     */
    private final Map<String, int[]> types = new LinkedHashMap<String, int[]>();
    private final Map<String, String> others = new HashMap<String, String>();
    /** Each lower-cased word, with the first word that lower-cases to it. */
    private final Map<String, String> folded = new HashMap<String, String>();

    public TlxDictionary() {
    }

    public TlxDictionary(InputStream in) throws IOException, DataException {
        load(in);
    }

    /**
     * Replaces the entries with those read from the stream.
     */
    protected final void load(InputStream in) throws IOException, DataException {
        // All three maps are cleared together, because folded must name only words that are in
        // types.
        types.clear();
        others.clear();
        folded.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        int lineNumber = 0;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lineNumber++;
            // Blank and whitespace-only lines are skipped but still counted, so error line numbers
            // match the file.
            if (line.trim().length() == 0) {
                continue;
            }
            // The limit of 3 keeps any further tabs inside the other word: "colour\tC\tco\tlor"
            // gives "colour", "C" and "co\tlor".
            String[] fields = line.split("\t", 3);
            // Only the shape is checked; an unknown single letter is stored as it is.
            if (fields[0].length() == 0 || (fields.length > 1 && fields[1].length() != 1)) {
                throw new DataException("Bad word list entry at line " + lineNumber + ": " + line);
            }
            // A missing letter means ACCEPT, and a missing other word is stored as an empty
            // string.
            put(fields[0], fields.length > 1 ? fields[1].charAt(0) : ACCEPT, fields.length > 2 ? fields[2] : "");
        }
    }

    protected final void save(OutputStream out) throws IOException {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out));
        for (Map.Entry<String, int[]> entry : types.entrySet()) {
            String word = entry.getKey();
            int type = entry.getValue()[0];
            String other = others.get(word);
            // others always holds a value for every word in types, since put stores both. The bare
            // form is written only when loading it gives back the same entry.
            if (type == ACCEPT && other.length() == 0) {
                writer.println(word);
            } else if (other.length() == 0) {
                writer.println(word + '\t' + (char) type);
            } else {
                writer.println(word + '\t' + (char) type + '\t' + other);
            }
        }
        writer.flush();
        if (writer.checkError()) {
            throw new IOException("Could not write the word list");
        }
    }

    public void writeEntry(String key, int type, String value) throws StoreException, EntryException {
        // A tab in the word or a newline anywhere would break the line format when saved; tabs in
        // the value survive because load splits with a limit.
        if (key.length() == 0 || key.indexOf('\t') >= 0 || key.indexOf('\n') >= 0 || value.indexOf('\n') >= 0) {
            throw new EntryException("Cannot store the word list entry: " + key);
        }
        put(key, type, value);
    }

    public void remove(String key) throws StoreException, RemoveException {
        if (types.remove(key) == null) {
            throw new RemoveException("No such word list entry: " + key);
        }
        others.remove(key);
        String lower = key.toLowerCase();
        // If the removed word stood for its lower-case form, the first remaining word in insertion
        // order that folds the same way takes over; if none is left, the form is dropped.
        if (key.equals(folded.get(lower))) {
            folded.remove(lower);
            for (String word : types.keySet()) {
                if (word.toLowerCase().equals(lower)) {
                    folded.put(lower, word);
                    break;
                }
            }
        }
    }

    private void put(String word, int type, String other) {
        types.put(word, new int[] {type});
        others.put(word, other);
        String lower = word.toLowerCase();
        // The first word stays the representative; later case variants do not replace it.
        if (!folded.containsKey(lower)) {
            folded.put(lower, word);
        }
    }

    /**
     * @return the entry's action letter, or 0 when the word is not listed; normWord receives the
     *         entry's other word
     */
    public int indexOf(String word, boolean caseSensitive, StringBuffer normWord) {
        // A case-insensitive lookup finds only the representative case variant, never the others.
        String key = caseSensitive ? word : folded.get(word.toLowerCase());
        int[] type = key == null ? null : types.get(key);
        if (type == null) {
            return 0;
        }
        // normWord is changed only when the word is found.
        normWord.setLength(0);
        normWord.append(others.get(key));
        return type[0];
    }

    /**
     * Adds the accepted words within maxEdits edits of orig, and the other words of the entries
     * that offer one for orig.
     */
    public void indexWith(String orig, int maxEdits, PhoneticEncoder encoder, SuggestionList suglist) {
        DifferenceCalculator calculator = new DifferenceCalculator();
        String lower = orig.toLowerCase();
        for (Map.Entry<String, int[]> entry : types.entrySet()) {
            String word = entry.getKey();
            int type = entry.getValue()[0];
            if (type == ACCEPT) {
                // Words whose length differs by more than maxEdits are skipped before the distance
                // is computed.
                if (Math.abs(word.length() - orig.length()) <= maxEdits
                        && calculator.distance(lower, word.toLowerCase()) <= maxEdits) {
                    suglist.add(word, encoder.similarity(orig, word));
                }
            } else if (type != 'e' && word.equalsIgnoreCase(orig) && others.get(word).length() > 0) {
                suglist.add(others.get(word), encoder.similarity(orig, others.get(word)));
            }
        }
    }
}
