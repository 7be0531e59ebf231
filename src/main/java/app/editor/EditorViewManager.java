/*
 * Answers view and allocation queries by forwarding offsets, points, views and elements to the
 * pane or to ViewUtils. The only added logic is building a literal attribute set from a view's
 * attributes.
 */
package app.editor;

import com.lorvoria.editlive.view.LiteralAttributeSet;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * Adapts ViewManager to EditLivePane. Every lookup is delegated, so null and out-of-range offsets
 * get whatever EditLivePane does with them.
 */
public final class EditorViewManager implements ViewManager {

    private final EditLivePane editorPane;

    public EditorViewManager(final EditLivePane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public View getViewAt(final int offset) {
        // Offset lookups ask the pane for the leaf view at that offset, while point lookups use
        // the pane's general getViewAt.
        return editorPane.getLeafViewAt(offset);
    }

    @Override
    public View getViewAtPoint(final Point point) {
        return editorPane.getViewAt(point);
    }

    @Override
    public Shape getViewAllocationAt(final int offset) {
        return editorPane.getOffsetShape(offset);
    }

    @Override
    public Shape getViewAllocationFor(final View view) {
        // The two getViewAllocationFor overloads differ only in which pane method they call: one
        // takes a view, the other an element.
        return editorPane.getViewShape(view);
    }

    @Override
    public Shape getViewAllocationFor(final Element element) {
        return editorPane.getElementShape(element);
    }

    @Override
    public ViewInfo getViewInfo(final Element element) {
        return ViewUtils.getViewInfo(element, editorPane);
    }

    @Override
    public int getViewIndexInParent(final View view) {
        return ViewUtils.indexInParent(view);
    }

    @Override
    public LiteralAttributeSet getLiteralAttributeSet(final View view) {
        // A view whose attributes are not ViewAttributeSet fails here instead of yielding an empty
        // attribute set.
        final ViewAttributeSet fontAttributes = TypeCasts.castOrEmpty(view.getAttributes(), ViewAttributeSet.class)
                .orFail("This is only supported for Acme Views");
        // The returned set keeps fontAttributes and queries it on each call. Later lookups
        // therefore see the view's attributes as they are at that time, with inherited values
        // included.
        return new LiteralAttributeSet() {
            @Override
            public String getAttribute(final CSS.Attribute attribute) {
                final Object obj = fontAttributes.getInheritedAttribute(attribute);
                // Non-null values come back in their toString form whatever their type, and an
                // attribute with no value gives null rather than an empty string.
                return obj == null ? null : obj.toString();
            }
        };
    }
}
