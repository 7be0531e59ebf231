/*
 * Toggle for paragraph markers. A click only raises a paragraph-marker event to the listener; the
 * selected state and label change when the editor reports the markers turned on or off.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

public final class ParagraphMarkerToggleAction extends LorvoriaAction implements EventListener {

    private final EventListener listener;

    public ParagraphMarkerToggleAction(EventListener eventlistener, Icon hicon) {
        this.listener = eventlistener;
        putValue("MnemonicKey", KeyEvent.VK_P);
        putValue("Name", ResourceStrings.getString(1130));
        putValue("SmallIcon", hicon);
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // Selection is not flipped here. It waits for the on or off update, so it follows the
        // state the editor reports.
        listener.raiseEvent(EditorEvents.create(TextEvent.PARAGRAPH_MARKER_ACTION));
    }

    @Override
    public final void raiseEvent(TextEvent textevent) {
        if (textevent.getActionCommand() == TextEvent.PARAGRAPH_MARKER_UPDATE_ON) {
            setSelected(true);
            // The label swaps between two resource strings, starting with the one used for the off
            // state.
            putValue("Name", ResourceStrings.getString(1129));
        } else if (textevent.getActionCommand() == TextEvent.PARAGRAPH_MARKER_UPDATE_OFF) {
            setSelected(false);
            putValue("Name", ResourceStrings.getString(1130));
        }
    }

}
