/*
 * Splits a list into runs of neighbouring elements, cutting wherever an element matches the
 * predicate. SublistBuilder collects the current run and flushes it into the result, and it never
 * emits an empty run.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class ListSplits {
    public static <T> List<List<T>> splitAround(Mapper<T, Boolean> predicate, List<T> list) {
        SublistBuilder<T> builder = new SublistBuilder();
        for (T elem : list) {
            if (predicate.apply(elem).booleanValue()) {
                // Each match becomes a one-element chunk of its own. With the predicate "is 0",
                // [1,0,0,2] gives [[1],[0],[0],[2]].
                builder.endChunk();
                builder.add(elem);
                builder.endChunk();
            } else {
                builder.add(elem);
            }
        }
        return builder.build();
    }

    public static <T> List<List<T>> splitDropping(Mapper<T, Boolean> predicate, List<T> list) {
        SublistBuilder<T> builder = new SublistBuilder();
        for (T elem : list) {
            if (predicate.apply(elem).booleanValue()) {
                // Matches are dropped, so [1,0,0,2] gives [[1],[2]]. Separators next to each other
                // leave no empty chunk.
                builder.endChunk();
            } else {
                builder.add(elem);
            }
        }
        return builder.build();
    }

    static final class SublistBuilder<T> {
        private final List<List<T>> chunks;
        private List<T> current;

        private SublistBuilder() {
            this.chunks = new ArrayList();
            this.current = new ArrayList();
        }

        public final void add(T t) {
            this.current.add(t);
        }

        public final void endChunk() {
            if (!this.current.isEmpty()) {
                // A copy is stored because current is cleared and reused for the next chunk.
                this.chunks.add(new ArrayList(this.current));
                this.current.clear();
            }
        }

        public final List<List<T>> build() {
            // Flushes the last run. The builder's own chunks list is returned, not a copy.
            endChunk();
            return this.chunks;
        }
    }
}
