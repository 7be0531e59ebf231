/*
 * Paints a floated section with an icon drawn over it, chosen from the element's
 * data-lorvoria-embed attribute, shows a hand cursor, and turns clicks into editor events.
 * setPropertiesFromAttributes computes the icon that paint later draws. mouseClicked sends a
 * select event for each embed element found under this view's element and, on a double click, also
 * asks for the media edit dialog.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.view.CursorChangeView;
import com.lorvoria.editlive.view.ViewMouseListener;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.text.Element;

/** Renderer for embeds. */
public final class EmbedView extends FloatedSectionView implements CursorChangeView, ViewMouseListener {

    /**
     * Receives the select and edit-dialog events sent from mouse clicks.
     */
    private final EditorEventBroadcaster eventHost;

    /**
     * Empty until the attributes are read, so nothing extra is painted before that.
     */
    private Maybe<Icon> icons = Maybe.empty();

    //
    // Constructor
    //

    /** Creates a new object. */
    public EmbedView(Element elem, LoadTracker loadTracker, EditorEventBroadcaster eventHost) {
        super(elem, loadTracker);
        this.eventHost = eventHost;
    }

    //
    // View methods
    //

    @Override
    public final void paint(Graphics g, Shape allocation) {
        super.paint(g, allocation);

        // Runs only when an icon is present, and places the icon within the view's allocation.
        for (Icon icon : icons) {
            GraphicsUtil.paintIconInShape(getContainer(), g, icon, allocation);
        }
    }

    @Override
    public final void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // The icon comes from the data-lorvoria-embed name through `EmbedType`. If any step yields
        // nothing, no icon is painted.
        icons = Maybe.some((String)getElement().getAttributes().getAttribute("data-lorvoria-embed")).flatMap(EmbedType.byName).flatMap(EmbedType.iconMapper);
    }

    //
    // CursorChangeView methods
    //

    @Override
    public final Cursor getCursorForView() {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    //
    // ViewMouseListener methods
    //

    @Override
    public final void mouseClicked(MouseEvent e) {
        final int clickCount = e.getClickCount();
        final EmbedView view = this;

        for (Element element : EmbedElements.findEmbedDivs(getElement())) {
            view.eventHost.broadcastEventWithData(TextEvent.SELECT_NODE_ACTION, element);
        }
        // Only exactly two clicks open the dialog, while the select events above are sent for any
        // click count.
        if (clickCount == 2) {
            eventHost.broadcastSimpleEvent(TextEvent.EDIT_MEDIA_DIALOG);
        }
        // Marks the event as consumed once it has been handled here.
        e.consume();
    }

    // Not needed methods

    @Override
    public final void mousePressed(MouseEvent e) {}

    @Override
    public final void mouseReleased(MouseEvent e) {}

    @Override
    public final void mouseEntered(MouseEvent e) {}

    @Override
    public final void mouseExited(MouseEvent e) {}

} // class EmbedView
