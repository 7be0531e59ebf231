/*
 * Builds the audio editing form and returns it with a way to read back the result. A four-column
 * MigLayout panel gets the source list from MediaSourcesPanel, limited to WAV, MP3 and OGG. It
 * then gets a label and format combo on one row, then a captioned HTML title pane. The optional
 * existing source seeds each of these. The returned holder reads the widgets only when getPayload
 * is called, so it reflects whatever the user has edited by then.
 */
package app.editor;

import net.miginfocom.swing.MigLayout;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AudioPanel extends JPanel
{
    public static ComponentHolder<EitherOfFour> create (Maybe<MediaSource> source)
    {
        // In the column spec, the second column fills and grows, while the other three stay at
        // their preferred width.
        JPanel sourcePanel;
        (sourcePanel = new JPanel (new MigLayout ("", "[pref!][fill,grow][pref!][pref!]")))
            .setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10)); //$NON-NLS-1$

        // tagHolder is kept so that its payload, the edited source list, can be read later inside
        // getPayload.
        ComponentHolder<List<Source>> tagHolder = MediaSourcesPanel.buildPanel (sourcePanel, MediaKind.AUDIO, Arrays.asList (new Format [] { Format.WAV, Format.MP3, Format.OGG }), MediaOptions.getTags (source));
        JLabel typeLabel = ComponentFactory.newLabel (ResourceStrings.getString (15));
        JComboBox typeField = Combos.formatBox();
        // "split 2" puts the label and combo into one cell, and "wrap" on the combo ends that row.
        sourcePanel.add (typeLabel, "split 2"); //$NON-NLS-1$
        sourcePanel.add (typeField, "wrap"); //$NON-NLS-1$

        sourcePanel.add (ComponentFactory.newLabel (ResourceStrings.getString (1642)), "wrap, span"); //$NON-NLS-1$
        final HtmlPane titleField = MediaOptions.getTitleField (source);
        sourcePanel.add (titleField.getScrollPane (), "wrap, span, push, grow"); //$NON-NLS-1$

        // preselect the stored style, if a source is present
        for (MediaSource s : source)
            typeField.setSelectedItem (s.styles.get ());

        return new ComponentHolder<EitherOfFour> () {
            @Override public final Component getComponent () { return sourcePanel; }
            @Override public final EitherOfFour getPayload ()
            {
                // Formats, captions and options have no widget here, so they are copied from the
                // original source, or left empty when there is none.
                return EitherOfFour.ofFourth (MediaSource.create (MediaKind.AUDIO, Maybe.<Token> empty (), Maybe.<Token> empty (), Maybe.<Token> empty (), true, tagHolder.getPayload (), MediaOptions.getFormats (source), titleField.getText (), Combos.styleOf (typeField), MediaOptions.getCaptions (source), MediaOptions.getOptions (source)));
            }
        };
    }
}
