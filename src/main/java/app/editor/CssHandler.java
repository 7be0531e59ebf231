package app.editor;

/**
 * Interface implemented by the object responsible for the entries of the CSS selector dropdown.
 *
 */
public interface CssHandler {
   /**
    * Add a new entry to the style sheet selector
    *
    * @param defaultKey the new style name
    */
   void addEntry(String defaultKey);

   /**
    * If the entry is found in the style sheet selector remove it.
    */
   void removeEntry(String defaultKey);

   /**
    * Clear all entries from the style sheet selector
    */
   void clearEntries();

   /**
    * Updates an entry in the style sheet selector
    *
    * @param defaultKey the style name
    */
   void updateEntry(String defaultKey);

   /**
    * Rename an entry in the style sheet selector
    *
    * @param entry the style name to rename
    */
   void renameEntry(String entry);

   /**
    * Sets the style sheet selector to it's initial state
    */
   void reset();
}
