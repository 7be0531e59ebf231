/*
 * Builds and drives the embed dialog panel: a URL field with a type caption and reload button,
 * size controls from SizeChooser, a float-style combo, and a scrolling preview. createEmbedPanel
 * wires paste, focus loss and the reload button to one ReloadTask, fills the widgets from any
 * initial details, and returns an EmbedPanelResult that later produces the final HTML. The static
 * helpers are shared with the task and handler classes: rebuildPanel swaps preview content,
 * addThumbnail shows an image preview, setLabelForType and clearLabel toggle the caption, and
 * buildEmbedHtml wraps service HTML in a div with data and style attributes.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.text.TextAction;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class EmbedPanelFactory {
    /**
     * Also used by EmbedPanelResult, which logs payload errors here at debug level.
     */
    static final Log LOG = LogFactory.getLog(EmbedPanelFactory.class);

    // Error keys mapped to resource string ids.
    static final Map<String, Integer> errorCodes =
            Maps.toMap(Arrays.asList(
                    Pair.of("400", Integer.valueOf(1653)),
                    Pair.of("401", Integer.valueOf(1655)),
                    Pair.of("404", Integer.valueOf(1653)),
                    Pair.of("501", Integer.valueOf(1654)),
                    Pair.of("noService", Integer.valueOf(1658))));

    /**
     * One-pixel gray frame drawn around the URL field, caption and reload button together, so the
     * three read as a single box.
     */
    private static final MatteBorder panelBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray);

    private static final Border buttonBorder =
            BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private static final Color labelBackground =
            SystemColor.control.darker();

    /**
     * Total insets are 3 top, 8 left, 3 bottom and 5 right (outer 2,4,2,1 plus inner 1,4,1,4); the
     * inner matte uses the caption's own background color, so the text sits padded inside a white
     * frame.
     */
    private static final CompoundBorder captionBorder = new CompoundBorder(BorderFactory.createMatteBorder(2, 4, 2, 1, Color.WHITE),
            BorderFactory.createMatteBorder(1, 4, 1, 4, labelBackground));

    /**
     * Same 3-pixel top and bottom as captionBorder, so the field row keeps its height whether the
     * caption is shown or cleared.
     */
    private static final Border paddedBorder =
            BorderFactory.createEmptyBorder(3, 0, 3, 0);

    private EmbedPanelFactory() {
    }

    /**
     * Yields a query-parameter pair only for a positive size: ("maxwidth", 640) gives ("maxwidth",
     * "640"), while 0 or a negative value gives empty, so an unset field adds no parameter.
     */
    static Maybe<Pair<String, String>> optionalSizeAttribute(String key,
                                                                    int size) {
        if (size > 0) {
            return Maybe.some(Pair.of(key, String.valueOf(size)));
        } else {
            return Maybe.<Pair<String, String>>empty();
        }
    }

    /**
     * Widgets are created and listeners attached first; initial values are filled in only at the
     * end. setText does not go through the paste or focus paths, so filling the field does not
     * start a reload. The returned holder shares the text field, size chooser, preview panel and
     * combo with the reload path, so both see the same state.
     */
    public static ComponentHolder<EitherOfFour> createEmbedPanel(final Collection<EnabledService> services, Maybe<EmbedDetails> initialDetails) {
        final JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Four columns: a fixed preferred-width one followed by one that fills and grows, twice,
        // so label and field pairs sit side by side.
        panel.setLayout(new MigLayout("", "[pref!][fill,grow][pref!][fill,grow]", ""));

        final JLabel locationLabel = ComponentFactory.newLabel(ResourceStrings.getString(1641));
        panel.add(locationLabel);

        final JPanel resultsPanel = new JPanel();

        // Pair of (specify size, keep aspect ratio) from the initial details; without details it
        // defaults to false and true.
        Pair<Boolean, Boolean> defaultAndNoneKeepAspectRatio = (Pair<Boolean, Boolean>) initialDetails.map(new Mapper() {
            @Override
            public Object apply(Object anEmbedDetails) {
                final EmbedDetails d = (EmbedDetails) anEmbedDetails;
                return Pair.of(d.specifySize, d.keepAspectRatio);
            }
        }).orValue(Pair.of(false, true));

        // Initial sizes exist only when both width and height are present; SizeCombiner zips them
        // into an IntSize.
        final SizeChooser embedState = SizeChooser.create(initialDetails.flatMap(new Mapper() {
            @Override
            public Object apply(Object anEmbedDetails) {
                final EmbedDetails d = (EmbedDetails) anEmbedDetails;
                return Maybe.zip(d.width, d.height, new SizeCombiner());
            }
        }), defaultAndNoneKeepAspectRatio.first, defaultAndNoneKeepAspectRatio.second);

        // GridBagLayout container for the URL field, caption and reload button; its white
        // background matches the field.
        final JPanel linkWithReloadButton = new JPanel(new GridBagLayout());
        linkWithReloadButton.setBorder(panelBorder);
        linkWithReloadButton.setBackground(Color.WHITE);

        final JLabel typeLabel = ComponentFactory.newLabel();

        final JTextField textBox = ComponentFactory.newTextField();

        final JButton reloadButton = ComponentFactory.newButton(IconLibrary.getRefreshAssetIcon());

        final JComboBox typeComboBox = Combos.formatBox();

        // One ReloadTask serves the button directly and paste and focus loss through the change
        // listener, all sharing the same widgets.
        final ReloadTask reloadTask = new ReloadTask(embedState, typeLabel, resultsPanel, textBox, services, typeComboBox);

        reloadButton.addActionListener(ActionListenerWrapper.toActionListener(reloadTask));

        final TextChangeListener changeListener = new TextChangeListener(initialDetails, textBox, reloadTask);

        // Check for a changed URL after pasting.
        ActionMap actionMap = textBox.getActionMap();
        // The original paste action is captured before it is replaced, so the wrapper can delegate
        // to it; a lookup after the put would return the wrapper itself and recurse.
        final Action pasteAction = actionMap.get("paste-from-clipboard");
        actionMap.put("paste-from-clipboard", new TextAction("paste-and-update") {
            public void actionPerformed(ActionEvent actionEvent) {
                pasteAction.actionPerformed(actionEvent);
                // Runs after the paste, so the listener compares the field's new text.
                changeListener.accept(actionEvent);
            }
        });

        textBox.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent focusEvent) {
                // A synthetic event: the listener ignores its contents and only compares the field
                // text with the last text it saw.
                changeListener.accept(new ActionEvent(focusEvent.getSource(), -1, "focus"));
            }
        });

        textBox.setBorder(BorderFactory.createEmptyBorder(3, 1, 3, 1));
        textBox.setBackground(Color.WHITE);
        reloadButton.setToolTipText(ResourceStrings.getString(1662));
        reloadButton.setBorder(buttonBorder);
        reloadButton.setContentAreaFilled(false);
        // Because the button cannot take focus, clicking it leaves focus in the text field, so no
        // focus-lost check runs as part of the click.
        reloadButton.setFocusable(false);

        typeLabel.setHorizontalAlignment(JLabel.CENTER);
        typeLabel.setBackground(labelBackground);
        typeLabel.setForeground(Color.WHITE);
        // Starts blank, with padding borders, until a type is known.
        clearLabel(typeLabel);
        // A JLabel is transparent by default, so its background color is painted only once it is
        // opaque.
        typeLabel.setOpaque(true);

        // The text box gets fill and weight; the label and button use the base builder.
        final GridBagBuilder builder = GridBagBuilder.start().withGridX(GridBagConstraints.RELATIVE);
        // With gridx RELATIVE, each add places its component after the previous one, so the order
        // of these three adds is the left-to-right order.
        builder.withFillBoth().withMaxWeightX().add(linkWithReloadButton, textBox);
        builder.add(linkWithReloadButton, typeLabel);
        builder.add(linkWithReloadButton, reloadButton);

        panel.add(linkWithReloadButton, "span, grow, wrap");

        final SizeControls sizeControls = embedState.controls;

        // skip 1 leaves the label column empty, so the checkbox starts under the field column.
        panel.add(sizeControls.keepRatioBox, "skip 1, span");
        panel.add(sizeControls.widthLabel);
        panel.add(sizeControls.widthField);
        panel.add(sizeControls.customSizeBox, "wrap");
        panel.add(sizeControls.heightLabel);
        panel.add(sizeControls.heightField, "wrap");

        final JLabel presentationLabel = ComponentFactory.newLabel(ResourceStrings.getString(15));
        panel.add(presentationLabel);

        // Disabled until an initial or loaded type is embeddable; updateTypeBox enables it.
        typeComboBox.setEnabled(false);
        panel.add(typeComboBox, "span, grow 0");

        panel.add(Box.createVerticalStrut(10), "growx, wrap");

        final JLabel previewLabel = ComponentFactory.newLabel(new StringBuilder().append(ResourceStrings.getString(1197)).append(':').toString());

        resultsPanel.setBackground(Color.WHITE);

        panel.add(previewLabel, "span 3, wrap");

        // The preview scrolls vertically as needed, so a preview taller than the view stays
        // reachable.
        final JScrollPane jScrollPane = new JScrollPane(resultsPanel);
        jScrollPane.setBorder(BorderFactory.createLineBorder(StyledComboBoxUI.borderColor));
        jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        panel.add(jScrollPane, "grow, span, push");

        // Runs once for each value held by initialDetails and restores the URL, caption, float
        // style and sizes of an embed being edited; with no details the panel starts empty.
        Iterator detailsIterator = initialDetails.iterator();
        while (true) {
            if (!detailsIterator.hasNext()) {
                break;
            }
            final EmbedDetails details = (EmbedDetails) detailsIterator.next();
            textBox.setText(details.url);
            setLabelForType(typeLabel, details.type);
            updateTypeBox(typeComboBox, details.type, details.floatStyle);
            // Fields are set as text before setSizes; an absent width or height becomes "".
            embedState.setWidth(firstStringValue(details.width));
            embedState.setHeight(firstStringValue(details.height));
            embedState.setSizes(Maybe.zip(details.width, details.height, new SizeCombiner()));

            // A thumbnail URL that fails to parse is logged at debug level and skipped, which
            // leaves the preview empty.
            Iterator urlIterator = Validated.bindMaybe(UrlUtils.parseUrlFunction, details.thumbnailUrl).reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(LOG)).iterator();
            while (true) {
                if (urlIterator.hasNext()) {
                    final URL url = (URL) urlIterator.next();
                    addThumbnail(resultsPanel, url, details.type);
                } else {
                    break;
                }
            }
        }
        return new EmbedPanelResult(textBox, embedState, resultsPanel, services, typeComboBox, panel);
    }

    /**
     * Gives a present value's toString and "" for an absent one; for example, some(320) gives
     * "320".
     */
    static <T> String firstStringValue(Maybe<T> scanSize) {
        return scanSize.map(ToStrings.toStringFunction()).orValue("");
    }

    /**
     * Enables the combo only for embeddable types and selects the given style when present; with
     * no style, the current selection stays as it is.
     */
    static void updateTypeBox(JComboBox jComboBox, EmbedType embedType, Maybe<FloatStyle> floatStyle) {
        jComboBox.setEnabled(embedType.isEmbeddable());
        for (FloatStyle choice : floatStyle) {
            jComboBox.setSelectedItem(choice);
        }
    }

    static void clearLabel(JLabel label) {
        setLabel(label, "", paddedBorder);
    }

    /**
     * Sets the type's label key directly as the caption text, with the framed border.
     */
    static void setLabelForType(JLabel label, EmbedType embedType) {
        setLabel(label, embedType.getLabelKey(), captionBorder);
    }

    static void setLabel(JLabel label, String name, Border border) {
        label.setBorder(border);
        label.setText(name);
    }

    /**
     * Picks the type matching the variant's case, in the order photo, video, link, rich, the same
     * case order used by visit.
     */
    public static EmbedType selectEmbedType(EmbedVariant embedVariant) {
        return embedVariant.visitValues(EmbedType.PHOTO, EmbedType.VIDEO, EmbedType.LINK, EmbedType.RICH);
    }

    /**
     * Attributes come in this order: the five fixed data attributes (type label, class, page URL,
     * the two flags), then data width and height for present sizes, then a thumbnail attribute if
     * there is one. The style holds px sizes and float. Example: width some(400), height empty, no
     * thumbnail and no float give the data width "400" and the style width "400px" only.
     */
    static String buildEmbedHtml(String html, Maybe<Integer> width, Maybe<Integer> height, Maybe<Thumbnail> thumbnail, String url, EmbedType embedType, Boolean customSize, Boolean keepRatio, Maybe<FloatStyle> thumbnailStyle) {
        final List<Pair<String, String>> embedDataAttributes = Arrays.asList(Pair.of("data-lorvoria-embed", embedType.label()),
                Pair.of(HTML.Attribute.CLASS.toString(), "lorvoria-embed"),
                Pair.of("data-lorvoria-url", url),
                Pair.of("data-lorvoria-specify-size", customSize.toString()),
                Pair.of("data-lorvoria-keep-aspect-ratio", keepRatio.toString()));


        final List<Pair<String, String>> thumbnails = thumbnail.map(new Mapper() {
            public Object apply(Object thumbnailObject) {
                final Thumbnail entry = (Thumbnail) thumbnailObject;
                return Pair.of("data-lorvoria-thumbnail", entry.url.toString());
            }
        }).toList();

        final Maybe<Pair<String, String>> htmlWidth = cssSizeAttributes(width, CSS.Attribute.WIDTH);

        final Maybe<Pair<String, String>> htmlHeight = cssSizeAttributes(height, CSS.Attribute.HEIGHT);

        final Maybe<Pair<String, String>> dataLorvoriaWidth = htmlSizeAttributes(width, "data-lorvoria-width");

        final Maybe<Pair<String, String>> dataLorvoriaHeight = htmlSizeAttributes(height, "data-lorvoria-height");

        final Maybe<Pair<String, String>> floatStyle = thumbnailStyle.map(new Mapper() {
            public Object apply(Object styleObject) {
                final FloatStyle style = (FloatStyle) styleObject;
                return Pair.of(CSS.Attribute.FLOAT.toString(), style.value());
            }
        });

        // flattenToList keeps only the present values, in list order, so absent sizes leave no
        // attribute behind.
        final List<Pair<String, String>> dataAttributes = Options.flattenToList(Arrays.asList(dataLorvoriaWidth, dataLorvoriaHeight));

        final List<Pair<String, String>> styleAttributes = Options.flattenToList(Arrays.asList(htmlWidth, htmlHeight, floatStyle));

        final List<Pair<String,String>> attributes = ListConcat.concat(embedDataAttributes, dataAttributes, thumbnails);

        return HtmlWriter.element(HTML.Tag.DIV, attributes, styleAttributes, html);
    }

    /**
     * Example: some(480) with WIDTH gives ("width", "480px"); an empty size stays empty.
     */
    static Maybe<Pair<String, String>> cssSizeAttributes(Maybe<Integer> size, final CSS.Attribute dimension) {
        return size.map(new Mapper() {
            public Object apply(Object anInteger) {
                final Integer width = (Integer) anInteger;
                return Pair.of(dimension.toString(), new StringBuilder().append(width).append("px").toString());
            }
        });
    }

    /**
     * Like cssSizeAttributes, but the value is the bare number with no unit, e.g. 270 gives "270"
     * under the given attribute name.
     */
    static Maybe<Pair<String, String>> htmlSizeAttributes(Maybe<Integer> size, final String dimension) {
        return size.map(new Mapper() {
            public Object apply(Object anInteger) {
                final Integer width = (Integer) anInteger;
                return Pair.of(dimension, width.toString());
            }
        });
    }

    /**
     * Replaces the preview with one label showing the image at url, loaded lazily; GridLayout
     * makes the label fill the panel. Each overlay icon the type provides is added to that label
     * with default GridBagConstraints, which center it.
     */
    static void addThumbnail(final JPanel panel, final URL url, final EmbedType type) {
        rebuildPanel(panel, new ThunkAction() {
            public void run() {
                panel.setLayout(new GridLayout());
                final JLabel thumb = ComponentFactory.newLabel(LazyUrlIcon.create(url));
                thumb.setLayout(new GridBagLayout());
                for (Icon icon : type.getIcon()) {
                    final GridBagConstraints constraints = new GridBagConstraints();
                    thumb.add(ComponentFactory.newLabel(icon), constraints);
                }
                panel.add(thumb);
            }
        });
    }

    /**
     * Every content change to a preview goes through here. Old children are removed, the action
     * adds new ones, revalidate lays them out, and repaint clears what the removed ones painted;
     * without revalidate the new components stay unsized.
     */
    static void rebuildPanel(JPanel panel, ThunkAction action) {
        panel.removeAll();
        action.run();
        panel.revalidate();
        panel.repaint();
    }
}
