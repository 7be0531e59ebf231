package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public final class ButtonActions {
    /**
     * Each click calls run on the given action; the return value is discarded.
     */
    public static void bindAction(final AbstractButton widget, final ThunkAction action) {
        widget.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent event) {
                action.run();
            }
        });
    }

}
