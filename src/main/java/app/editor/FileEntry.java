/*
 * Pairs a file name with a DictionarySource and orders entries so that a file named correct.tlx,
 * in any case, comes first. targetGetter extracts the source when mapping over entries.
 */
package app.editor;

/**
 * Pair of file name and matching dictionary source.
 * Entries named correct.tlx sort before all others.
 */
public final class FileEntry implements Comparable {

    private String fileName;
    private final DictionarySource target;

    public FileEntry(String name, DictionarySource target) {
        this.fileName = name;
        this.target = target;
    }

    /**
     * Rank 1 for correct.tlx and 2 otherwise, so compareTo only yields -1, 0 or 1; e.g.
     * correct.tlx against other.tlx gives 1 - 2 = -1.
     */
    private static int rank(FileEntry entry) {
        if ("correct.tlx".equalsIgnoreCase(entry.fileName)) {
            return 1;
        }
        return 2;
    }

    final public int compareTo(Object o) {
        FileEntry that = (FileEntry) o;
        return rank(this) - rank(that);
    }

    public final static Mapper<FileEntry, DictionarySource> targetGetter = new Mapper<FileEntry, DictionarySource>() {
        final public DictionarySource apply(FileEntry input) {
            return input.target;
        }
    };
}
