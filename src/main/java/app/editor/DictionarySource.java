package app.editor;

/**
 * A dictionary the spelling engine looks words up in and draws suggestions from.
 */
public interface DictionarySource extends Indexer {
}
