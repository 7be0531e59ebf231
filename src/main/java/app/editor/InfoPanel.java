/*
 * Builds a notes panel with a label across the top and an initially empty HTML pane filling the
 * rest. The holder's payload is the pane's text, read when getPayload is called and wrapped as the
 * second of four alternatives.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class InfoPanel
{
    public static ComponentHolder<EitherOfFour> create ()
    {
        JPanel infoPanel;
        (infoPanel = new JPanel ()).setBorder (BorderFactory.createEmptyBorder (20, 20, 20, 20));
        infoPanel.setLayout (new BorderLayout ());
        JLabel infoTabLabel;
        (infoTabLabel = ComponentFactory.newLabel (ResourceStrings.getString (1637))).setBorder (BorderFactory.createEmptyBorder (0, 0, 5, 0));
        final HtmlPane notesTextArea = HtmlPane.fromHtml (""); //$NON-NLS-1$
        infoPanel.add (infoTabLabel, BorderLayout.NORTH);
        infoPanel.add (notesTextArea.getScrollPane (), BorderLayout.CENTER);

        return new ComponentHolder<EitherOfFour> () {
            @Override public final Component getComponent () { return infoPanel; }
            @Override public final EitherOfFour getPayload ()
            {
                // Each call builds a new payload from the pane's current text.
                return EitherOfFour.ofSecond (notesTextArea.getText ());
            }
        };
    }
}
