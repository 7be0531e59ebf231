/*
 * A lazy view of an iterable. Each call to iterator starts a new pass over the source and applies
 * the mapper to each element as next is called. remove is passed through to the source iterator.
 */
package app.editor;

import java.util.Iterator;

final class MappedIterable<A, B> implements Iterable<B> {
    private Iterable<A> source;
    final Mapper<A, B> mapper;

    MappedIterable(Iterable<A> source, Mapper<A, B> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public final Iterator<B> iterator() {
        final Iterator<A> delegate = this.source.iterator();
        return new Iterator<B>() {
            public final boolean hasNext() {
                return delegate.hasNext();
            }

            public final B next() {
                // The mapper runs again on every pass; results are not cached.
                return MappedIterable.this.mapper.apply(delegate.next());
            }

            public void remove() {
                delegate.remove();
            }
        };
    }
}
