/*
 * Routes mouse events on a pane to the ViewMouseListener views found among the ancestors of the
 * view under the pointer. The last one in the list found is used. Press, click, enter, exit and
 * release go straight to the listener found for that event. Move and drag track the listener last
 * entered in currentListener, and send it synthesized exit and enter events when the listener
 * found under the pointer changes.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.view.ViewMouseListener;

import app.editor.EditLivePane;
import app.editor.ViewUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

public final class ViewMouseDispatcher implements MouseListener,MouseMotionListener {

    /**
     * Used only to find the view at each event's point.
     */
    private final EditLivePane hitTester;

    /**
     * The listener last entered by a move or drag. It is null when none was found, or after
     * mouseExited found a listener.
     */
    private ViewMouseListener currentListener;

    public ViewMouseDispatcher(
    final EditLivePane hitTester
    ) {
        this.hitTester = hitTester;
    }

    /**
     * Returns null when no ancestor of the view at the point is a ViewMouseListener. Otherwise it
     * returns the list's last element.
     */
    private ViewMouseListener findListener(final MouseEvent event) {

        final List<ViewMouseListener> list = ViewUtils.findAncestorsOfType(
            this.hitTester.getViewAt(event.getPoint()), ViewMouseListener.class);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    @Override
    public final void mousePressed(final MouseEvent event) {
        final ViewMouseListener listener = findListener(event);
        if (listener != null) {
            listener.mousePressed(event);
        }
    }

    @Override
    public final void mouseClicked(final MouseEvent event) {
        final ViewMouseListener listener = findListener(event);
        if (listener != null) {
            listener.mouseClicked(event);
        }
    }

    @Override
    public final void mouseEntered(final MouseEvent event) {
        final ViewMouseListener listener = findListener(event);
        if (listener != null) {
            listener.mouseEntered(event);
        }
    }

    @Override
    public final void mouseExited(final MouseEvent event) {
        // If no listener is found at the exit point, currentListener keeps its value.
        final ViewMouseListener listener = findListener(event);
        if (listener != null) {
            // Forget the listener under the mouse.
            this.currentListener = null;
            listener.mouseExited(event);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent event) {
        final ViewMouseListener listener = findListener(event);
        if (listener != null) {
            listener.mouseReleased(event);
        }
    }

    /**
     * An exit is sent only when the listener changes. mouseEntered, however, reaches the found
     * listener on every drag event, with ID MOUSE_DRAGGED, even when it has not changed. So
     * dragging across one view calls its mouseEntered once per event.
     */
    @Override
    public final void mouseDragged(final MouseEvent event) {
        final ViewMouseListener listener = findListener(event);
        if (this.currentListener != null && listener != this.currentListener) {
            // Each synthesized event copies the source, time, modifiers, coordinates, click count
            // and popup flag, so the listener sees where the pointer is now.
            this.currentListener.mouseExited(new MouseEvent(
                ((Component) event.getSource()),
                MouseEvent.MOUSE_EXITED,
                event.getWhen(),
                event.getModifiers(),
                event.getX(),
                event.getY(),
                event.getClickCount(),
                event.isPopupTrigger()
            ));
        }
        this.currentListener = listener;
        if (this.currentListener != null) {
            this.currentListener.mouseEntered(new MouseEvent(
                ((Component) event.getSource()),
                MouseEvent.MOUSE_DRAGGED,
                event.getWhen(),
                event.getModifiers(),
                event.getX(),
                event.getY(),
                event.getClickCount(),
                event.isPopupTrigger()
            ));
        }
    }

    /**
     * Nothing happens while the same listener stays under the pointer. On a change, the old
     * listener gets MOUSE_EXITED before the new one gets MOUSE_ENTERED, both at the current
     * coordinates.
     */
    @Override
    public final void mouseMoved(final MouseEvent event) {
        final ViewMouseListener listener = findListener(event);
        if (listener != this.currentListener) {
            if (this.currentListener != null) {
                this.currentListener.mouseExited(new MouseEvent(
                    ((Component) event.getSource()),
                    MouseEvent.MOUSE_EXITED,
                    event.getWhen(),
                    event.getModifiers(),
                    event.getX(),
                    event.getY(),
                    event.getClickCount(),
                    event.isPopupTrigger()
                ));
            }
            this.currentListener = listener;
            if (this.currentListener != null) {
                this.currentListener.mouseEntered(new MouseEvent(
                    ((Component) event.getSource()),
                    MouseEvent.MOUSE_ENTERED,
                    event.getWhen(),
                    event.getModifiers(),
                    event.getX(),
                    event.getY(),
                    event.getClickCount(),
                    event.isPopupTrigger()
                ));
            }
        }
    }

}
