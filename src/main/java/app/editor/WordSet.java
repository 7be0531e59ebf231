package app.editor;

/**
 * The words the user added, held in memory and searched like a dictionary.
 */
public final class WordSet extends TlxDictionary {

    public void add(String word) throws StoreException, EntryException {
        // Writes the word as an entry of type 'i' with no replacement text.
        writeEntry(word, 'i', "");
    }
}
