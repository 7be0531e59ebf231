/*
 * Makes a label look like a link while the pointer is over it: entering turns the main text blue
 * and shows a hand cursor, and leaving restores plain text and the default cursor.
 */
package app.editor;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public final class HoverLinkListener extends MouseAdapter {
    private final JLabel label;
    private final String text;
    private final String suffix;

    public HoverLinkListener(JLabel label, String text, String suffix) {
        this.label = label;
        this.text  = text;
        this.suffix = suffix;
    }

    public final void mouseEntered(MouseEvent mouseEvent) {
        // Only the main text sits inside the font tag, so a trailing suffix such as a comma keeps
        // its normal colour.
        label.setText("<html><font color='blue'>" + text + "</font>" + suffix + "</html>");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public final void mouseExited(MouseEvent mouseEvent) {
        label.setText("<html>" + text + suffix + "</html>");
        label.setCursor(Cursor.getDefaultCursor());
    }
}
