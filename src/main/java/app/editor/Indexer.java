package app.editor;

import java.io.Serializable;

/**
 * Looks up words and collects phonetic suggestions for them.
 */
public interface Indexer extends Serializable
{
  /**
   * normWord is filled by the lookup; FileStore reads it after the call.
   */
  int indexOf (String word, boolean caseSensitive, StringBuffer normWord);
  void indexWith(String orig, int idx, PhoneticEncoder encoder, SuggestionList suglist);
}
