package app.editor;

/**
 * One change the spell-check dialog made: the word it replaced, the index of the text component
 * and the offset the word began at.
 */
final class UndoEntry {

    final String word;
    final int index;
    final int offset;

    private UndoEntry(String word, int index, int offset) {
        this.word = word;
        this.index = index;
        this.offset = offset;
    }

    /**
     * The fields are final and package-private, so an entry never changes once made.
     */
    static UndoEntry of(String word, int index, int offset) {
        return new UndoEntry(word, index, offset);
    }
}
