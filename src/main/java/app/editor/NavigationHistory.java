package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
  * {@link NavigationHistory} is an object that keeps track of the words
  * that a user has searched for. It provides functions for stepping back
  * and forward through them.
  */
public final class NavigationHistory  {

    /**
     * Invariant: position indexes the current entry, and 0 <= position < entries.size().
     */
    private List<ThesaurusWord> entries = new ArrayList<ThesaurusWord>();
    private int position = 0;

    public NavigationHistory(ThesaurusWord start) {
        entries.add(start);
    }

    public final ThesaurusWord next() {
        if (isAtEnd()) throw new IndexOutOfBoundsException("Cannot move forward. Already at end of list.");
        position += 1;
        return entries.get(position);
    }

    public final ThesaurusWord previous() {
        if (isAtStart()) throw new IndexOutOfBoundsException("Cannot move backward. Already at beginning of list.");
        position -= 1;
        return entries.get(position);
    }

    /**
     * Drops every entry after the current one before appending. Example: [a, b, c] at position 0,
     * then push(d), gives [a, d] at position 1.
     */
    public final void push( ThesaurusWord word ) {
        position += 1;
        for (int i = entries.size()-1; i >= position; i--) {
            entries.remove(i);
        }
        entries.add(word);
    }

    public final boolean isAtStart() {
        return (position == 0);
    }

    public final boolean isAtEnd() {
        // A history with a single entry is at both the start and the end.
        return (position >= (entries.size() - 1));
    }
}
