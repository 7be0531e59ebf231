/*
 * Contract for editor views that take an annotation manager and pick a mouse cursor for a document
 * offset.
 */
package app.editor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public interface Annotatable {
    void setViewAnnotationManager(AnnotationManager annotationManager);
    Cursor getCursorFor(MouseEvent evt, int offset, Point p, Rectangle alloc);
}
