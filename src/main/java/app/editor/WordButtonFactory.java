/*
 * WordButtonFactory builds a flat, link-like text button with a given name and action listener,
 * used as the insert button in the thesaurus rows.
 */
package app.editor;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
  * A factory class for building the button used for inserting the word in the Thesaurus.
  *
  */
public final class WordButtonFactory {

    public static JButton createButton(ActionListener buttonListener, String buttonName) {
        final JButton button = ComponentFactory.newButton(ResourceStrings.getString(309));
        Fonts.applyRegularFont(button);
        button.setName(buttonName);
        // A zero border and an unfilled content area make the button draw as bare text.
        button.setBorder(new EmptyBorder(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        // The text starts in the inactive text color and switches to the normal text color while
        // the mouse is over it. It reverts when the mouse leaves. Both colors are read from the
        // current look and feel at each event.
        button.setForeground(UIManager.getColor("TextField.inactiveForeground"));
        // A hand cursor marks the text as clickable.
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        button.addActionListener(buttonListener);
        button.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent event) {
                button.setForeground(UIManager.getColor("TextField.foreground"));
            }

            public void mouseExited(MouseEvent event) {
                button.setForeground(UIManager.getColor("TextField.inactiveForeground"));
            }
        });
        return button;
    }
}
