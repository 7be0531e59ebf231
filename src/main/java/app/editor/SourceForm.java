/*
 * Builds the video editing form: a sources section, poster, width and height fields, a float style
 * box, a controls checkbox and an HTML title pane, each filled from the given MediaSource when one
 * is present. The returned ComponentHolder builds a new VIDEO MediaSource from the current field
 * values each time getPayload is called, and wraps it as the third alternative of an EitherOfFour.
 */
package app.editor;

import net.miginfocom.swing.MigLayout;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SourceForm {
    public static ComponentHolder<EitherOfFour> createForm(final Maybe<MediaSource> mediaSource) {
        JPanel panel = new JPanel(new MigLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The kind is fixed to VIDEO. The formats offered are MP4, OGG and WEBM, after the NONE
        // entry that every row adds.
        MediaKind kind = MediaKind.VIDEO;
        List formatOptions = Arrays.asList(Format.MP4, Format.OGG, Format.WEBM);
        List tags = MediaOptions.getTags(mediaSource);
        // The sources section adds its heading and list to panel here, before videoPanel, so they
        // come first in the layout.
        final ComponentHolder sources = MediaSourcesPanel.buildPanel(panel, kind, formatOptions, tags);
        JPanel videoPanel = new JPanel(new MigLayout("ins 0", "[pref!][fill,grow][pref!][fill,grow]", ""));
        JLabel posterLabel = ComponentFactory.newLabel(ResourceStrings.getString(1688));
        videoPanel.add(posterLabel, "grow 0");
        Mapper posterFun = MediaSource.POSTER_OF;
        JTextField posterField = ComponentFactory.newTextField(posterLabel);
        // An absent MediaSource or an absent poster leaves the field empty.
        posterField.setText((String) mediaSource.flatMap(posterFun).mapOr(ToStrings.toStringFunction(), ""));
        videoPanel.add(posterField, "span, wrap");
        videoPanel.add(ComponentFactory.newRequiredLabel(ResourceStrings.getString(260)), "grow 0");
        final JTextField widthField = textOf(mediaSource, MediaSource.WIDTH_OF);
        videoPanel.add(widthField, "grow");
        videoPanel.add(ComponentFactory.newRequiredLabel(ResourceStrings.getString(72)), "grow 0");
        final JTextField heightField = textOf(mediaSource, MediaSource.HEIGHT_OF);
        videoPanel.add(heightField, "wrap, grow");
        JLabel styleLabel = ComponentFactory.newLabel(ResourceStrings.getString(15));
        JComboBox styleBox = Combos.formatBox();
        videoPanel.add(styleLabel, "");
        videoPanel.add(styleBox, "wrap, grow 0, span");
        panel.add(videoPanel, "growx, wrap");
        JLabel controlsLabel = ComponentFactory.newLabel(ResourceStrings.getString(1647));
        // A new form starts with the checkbox unchecked.
        boolean controlsFlag = mediaSource.mapOr(MediaSource.CONTROLS_OF, false).booleanValue();
        final JCheckBox controlsCheckBox = ComponentFactory.newCheckBox(controlsFlag);
        panel.add(controlsLabel, "split 2");
        panel.add(controlsCheckBox, "wrap");
        panel.add(ComponentFactory.newLabel(ResourceStrings.getString(1642)), "wrap");
        final HtmlPane titleField = MediaOptions.getTitleField(mediaSource);
        panel.add(titleField.getScrollPane(), "wrap, push, grow");
        // The body runs only for a present MediaSource, setting the style box from its styles.
        for (MediaSource val : mediaSource) {
            styleBox.setSelectedItem(val.styles.get());
        }
        return new ComponentHolder() {
            @Override
            public Object getPayload() {
                // Every field is read and parsed at call time, so edits made after the form was
                // built are included.
                EitherOfFour vfe = EitherOfFour.ofThird(MediaSource.create(MediaKind.VIDEO,
                        Token.parse(posterField.getText()),
                        Token.parse(widthField.getText()),
                        Token.parse(heightField.getText()),
                        controlsCheckBox.isSelected(),
                        (List) sources.getPayload(),
                        MediaOptions.getFormats(mediaSource),
                        titleField.getText(),
                        Combos.styleOf(styleBox),
                        MediaOptions.getCaptions(mediaSource),
                        MediaOptions.getOptions(mediaSource)));
                return vfe;
            }

            @Override
            public Component getComponent() {
                return panel;
            }
        };
    }

    /**
     * Shows the token picked by f as text, or an empty field when the MediaSource or the token is
     * absent.
     */
    private static JTextField textOf(Maybe<MediaSource> src, Mapper<MediaSource, Maybe<Token>> f) {
        return ComponentFactory.newBlankTextField(src.flatMap(f).map(ToStrings.toStringFunction()).orValue(""));
    }
}
