/*
 * Adapts Swing's ElementIterator to java.util.Iterator by reading one element ahead, so hasNext
 * can answer without advancing the walk.
 */
package app.editor;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;

/**
 * Walks an element and all its descendants depth first, each parent before its children.
 */
public final class ElementTreeIterator implements Iterator<Element> {

    private final ElementIterator iterator;
    /**
     * The element the next call returns; null once the walk is finished.
     */
    private Element next;

    public ElementTreeIterator(Element root) {
        iterator = new ElementIterator(root);
        next = iterator.first();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Element next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        final Element current = next;
        // Fetching the following element before returning keeps the lookahead one step ahead.
        next = iterator.next();
        return current;
    }
}
