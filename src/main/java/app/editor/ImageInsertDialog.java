/*
 * A modal Swing dialog that lets the user pick an image from a configured library table, a local
 * file, or plug-in panels, preview it, and get back an img tag or a source address. The
 * constructor runs buildUI, which reads the configured image list and builds a strip of toggle
 * buttons; each button switches a CardLayout card in switchPanel, and the dialog also lays out the
 * preview area and the address and alt fields. Selecting a library row, browsing a file or editing
 * the address fills addressField and starts an asynchronous preview load, whose callback swaps in
 * a new previewLabel. OK sets result to 0, while cancel sets 2 and disposes; getSrc and
 * getImageHtml return content only when result is 0. Dialog size and divider position come from
 * config, or else from per-user registry keys that are then kept updated on resize.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.registry.Registry;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Image insertion dialog.
 */
public class ImageInsertDialog extends JDialog implements ImageDialog, ListSelectionListener {

    /**
     * Preferred size given to every toggle button on the source strip (library, local and custom):
     * 85 wide by 75 tall, so the icon-over-text buttons line up in one column.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(85, 75);

    /**
     * Positional names for each row of the configured image list. buildUI reads index 2 as the
     * source and index 8 as the alt text, LibraryTableModel shows indices 0 and 1, and
     * buildImageTag writes index 2 onward as attribute names. It therefore indexes this array by
     * row position, so a row must not be longer than these ten entries.
     */
    public static final String[] LOCAL_HEADERS = new String[] {"name", "description", "src", "height", "width", "hspace", "vspace", "border", "alt", "title"};

    /**
     * CardLayout container with one card per source: "Library", "Local", and each custom component
     * under the string form of its hash code.
     */
    JPanel switchPanel;

    private CardLayout layout;
    private JPanel buttonPanel;
    private JScrollPane previewScrollPane;
    /**
     * Created only when at least one source button exists and stays null otherwise;
     * restoreSizeFromRegistry checks for null before using it.
     */
    JSplitPane splitPane;

    private JToggleButton libraryButton;
    private JToggleButton localButton;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JButton okButton;
    private final JButton cancelButton = ComponentFactory.newButton();

    private JTable libraryTable;

    /**
     * Not final because imageLoadCallback and showPreviewMessage replace it with a new label each
     * time the preview changes; handleEnterKey reads its text to tell whether the preview still
     * shows a default prompt.
     */
    JLabel previewLabel = ComponentFactory.withName (ComponentFactory.newLabel(""), "previewLabel");
    private JLabel addressLabel = ComponentFactory.withName (ComponentFactory.newLabel(""), "lblAddress");
    private JLabel altTextLabel = ComponentFactory.withName (ComponentFactory.newLabel(ResourceStrings.getString(18)), "lblAltText");
    private JTextField addressField = ComponentFactory.newNamedTextField("addressField", "");
    private JTextField altTextField = ComponentFactory.newNamedTextField("altTextField", altTextLabel);

    /**
     * Links each custom toggle button to its plug-in. getImageHtml asks the selected plug-in for
     * attributes, and dispose calls cleanUp on every plug-in in this map.
     */
    private final Map<Component, ImageDialogComponent> componentsByButton = new HashMap<Component, ImageDialogComponent>();

    private String title = "";
    private final LibraryTableModel libraryModel = new LibraryTableModel();
    /**
     * Column 2 of each libraryImages row, indexed by table row, so valueChanged and handleEnterKey
     * can look up the selected row directly; libraryAlts holds column 8 the same way.
     */
    private String[] libraryUrls;
    private String[] libraryAlts;
    // 0 = accepted, 2 = cancelled
    private int result = 2;
    /**
     * Raw rows of the configured image list, in the column order given by LOCAL_HEADERS; table row
     * i, libraryUrls[i] and libraryAlts[i] all refer to libraryImages[i].
     */
    private String[][] libraryImages;
    private final EditorController context;
    private final String baseUrl;

    /**
     * True once the address comes from typing, from a focus-loss load or from a local file browse;
     * false after a library selection or setSrcFieldText. getImageHtml checks it before anything
     * else, so a typed address wins even while the library button is selected.
     */
    private boolean manualSource = false;

    /**
     * Receives asynchronous preview results. On an error it shows an error dialog, then treats the
     * image as null so the preview area shows a message with the broken-image icon. Otherwise it
     * removes the old label and sets a new one that holds the image as its icon.
     */
    private final ImageCallback imageLoadCallback = new ImageCallback() {
        public final void imageLoaded(Image image, boolean errorOutput) {
            if (errorOutput) {
                JOptionPane.showMessageDialog(ImageInsertDialog.this, ResourceStrings.getString(1534), ResourceStrings.getString(68), JOptionPane.ERROR_MESSAGE);
                image = null;
            }
            if (image == null) {
                showPreviewMessage(ResourceStrings.getString(307));
            }
            else {
                final ImageIcon icon = new ImageIcon(image);
                previewScrollPane.remove(previewLabel);
                previewLabel = ComponentFactory.newLabel(icon);
                previewScrollPane.setViewportView(previewLabel);
            }
        }
    };
    private final Log log = LogFactory.getLog(ImageInsertDialog.class);
    /**
     * Shared by the cancel button and ComponentFactory.setupDialog, so both paths end in cancel().
     */
    private final ActionListener cancelAction = new ActionListener() {
        public final void actionPerformed(final ActionEvent e) {
            cancel();
        }
    };
    private final ConfigSettings config;
    /**
     * Owns the OK button. buildUI fetches it with getOkButton, and addOkListener forwards outside
     * listeners to it, so those listeners run together with accept.
     */
    private final DialogButtonPanel buttonBar = new DialogButtonPanel(this);

    /** Constructor 1 - Calls Constructor 2
     * @param frame The parent frame.
     * @param context The EditorController.
     * @param baseUrl The base url for the page being edited.
     */
    public ImageInsertDialog(final Frame frame, final EditorController context, final String baseUrl) {
        // Delegates to the four-argument constructor with a title taken from the resource strings.
        this(frame, context, baseUrl, ResourceStrings.getString(90));
    }

    /** Constructor 2
     * @param frame The parent frame.
     * @param context The EditorController.
     * @param baseUrl The base url for the page being edited.
     * @param title The title of the dialog.
     */
    public ImageInsertDialog(final Frame frame, final EditorController context, final String baseUrl, final String title) {
        // The context, config, base URL and title must be assigned before buildUI, which reads all
        // of them. An exception from buildUI is only logged, so the constructor can return a
        // dialog that is only partly built.
        super(frame);
        this.context = context;
        this.config = context.getConfig();
        this.baseUrl = baseUrl;
        this.title = title;
        try {
            buildUI();
        }
        catch (Exception e) {
            log.error("Unable to initialise Insert Image Dialog", e);
        }
    }

    /**
     * Assembles the whole dialog in order. It sets up the source buttons and cards (library,
     * local, plug-ins), then the preview, the address and alt rows and the OK/cancel row. It then
     * packs, restores the size from config or the registry, centers the dialog and highlights the
     * first source button. The dialog becomes modal only at the end.
     */
    private void buildUI() {
        ComponentFactory.setupDialog(this, cancelAction);

        //set up image library
        libraryImages = context.getConfig().getImageList();
        // Every row must have at least nine entries, because index 8 is read. For example, a row
        // whose index 2 is "a.png" gives libraryUrls[i] = "a.png" and puts its index 8 into
        // libraryAlts[i].
        final int length = Array.getLength(libraryImages);
        libraryUrls = new String[length];
        libraryAlts = new String[length];
        for (int i = 0; i < libraryImages.length; i++) {
            libraryUrls[i] = libraryImages[i][2];
            libraryAlts[i] = libraryImages[i][8];
        }

        // Captured so the anonymous listeners below can call the dialog's package-private methods.
        final ImageInsertDialog dialog = this;
        final Container c = getContentPane();
        c.setLayout(new GridBagLayout());
        final GridBagConstraints labelConstraints = new GridBagConstraints();

        layout = new CardLayout();
        switchPanel = ComponentFactory.newNamedPanel("switchPanel", layout);

        buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setBackground(ComponentFactory.panelColor);
        buttonPanel.setForeground(ComponentFactory.panelColor);
        buttonPanel.setOpaque(true);
        buttonPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, ComponentFactory.whiteColor, ComponentFactory.panelColor, ComponentFactory.grayColor, ComponentFactory.panelColor));

        final GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panelConstraints.weightx = 1;
        panelConstraints.weighty = 0;
        panelConstraints.fill = GridBagConstraints.BOTH;

        // Resets both built-in buttons to the unselected look and is handed to ToggleHoverHandler.
        // Both buttons are created before their config checks, so neither is null here even when
        // its card is left out.
        final Runnable clearBorders = new Runnable() {
            public final void run() {
                localButton.setBorderPainted(false);
                libraryButton.setBorderPainted(false);
                localButton.setBackground(ComponentFactory.panelColor);
                libraryButton.setBackground(ComponentFactory.panelColor);
            }
        };
        final ToggleHoverHandler hoverListener = new ToggleHoverHandler(clearBorders);

        //card 1
        libraryButton = ComponentFactory.newToggleButton();
        // The library card is added only when the config image list is non-empty; otherwise
        // libraryTable stays null and libraryButton is never added to the group or selected.
        if (context.getConfig().getImageList().length > 0) {
            // loadRows fires no table events, so it runs before the table is created; that way the
            // new table sees the rows at once.
            libraryModel.loadRows();
            libraryTable = ComponentFactory.newNamedTable("jTableLibraryImages", libraryModel);
            libraryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ((DefaultTableCellRenderer) libraryTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.LEADING);
            TableColumnModel columnModel = libraryTable.getColumnModel();
            // Column 0 shows row index 0 and column 1 shows row index 1, as copied by loadRows;
            // they get widths of 58 and 174 pixels.
            final TableColumn iconColumn = columnModel.getColumn(0);
            final TableColumn nameColumn = columnModel.getColumn(1);
            iconColumn.setPreferredWidth(58);
            nameColumn.setPreferredWidth(174);
            libraryTable.addKeyListener(new DialogKeyHandler(this));
            // The dialog itself listens, so each selection change runs valueChanged.
            libraryTable.getSelectionModel().addListSelectionListener(this);
            final JScrollPane scrollPane = new JScrollPane(libraryTable);
            // A preferred height of 0 lets the split pane and the minimum sizes decide the height,
            // while the width follows the table.
            scrollPane.setPreferredSize(new Dimension(libraryTable.getPreferredSize().width, 0));
            switchPanel.add(scrollPane, "Library");

            libraryButton.setText(ResourceStrings.getString(9));
            // Same pattern as the local and custom buttons: clear the border and background of
            // every other button in the group, mark this one selected with its border painted,
            // then show its card.
            libraryButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    final JToggleButton btnSelected = (JToggleButton) e.getSource();
                    for (Enumeration elements = buttonGroup.getElements(); elements.hasMoreElements(); ) {
                        final JToggleButton button = (JToggleButton) elements.nextElement();
                        if (btnSelected != button) {
                            button.setBorderPainted(false);
                            button.setBackground(ComponentFactory.panelColor);
                        }
                    }
                    btnSelected.setSelected(true);
                    btnSelected.setBorderPainted(true);
                    layout.show(switchPanel, "Library");
                }
            });
            try {
                // The icon comes from the classpath; any failure here is only logged and the
                // button keeps its text.
                libraryButton.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/image_library_32.png")));
            }
            catch (Exception oops) {
                log.error("Failed to load image library image.", oops);
            }

            libraryButton.setPreferredSize(BUTTON_SIZE);
            libraryButton.addMouseListener(hoverListener);
            libraryButton.setHorizontalTextPosition(AbstractButton.CENTER);
            libraryButton.setVerticalTextPosition(AbstractButton.BOTTOM);
            libraryButton.setBorderPainted(true);
            // On this platform, content-area filling is turned off and opacity on, so the
            // background colour set below is actually painted.
            if (EditorUtils.isMac(RuntimePlatform.platform)) {
                libraryButton.setContentAreaFilled(false);
                libraryButton.setOpaque(true);
            }
            // The library button starts selected and highlighted. Its card is also the first one
            // added to switchPanel, and a CardLayout shows its first card initially.
            libraryButton.setSelected(true);
            libraryButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.navyColor));
            libraryButton.setBackground(ComponentFactory.lightGrayColor);
            buttonPanel.add(libraryButton, panelConstraints);
            buttonGroup.add(libraryButton);
        }

        //card 2
        localButton = ComponentFactory.newToggleButton();
        // The local card needs both the controller's localFileAccess flag and the config allowance
        // for local images.
        if (context.localFileAccess.get().booleanValue() && context.getConfig().isAllowLocalImages()) {
            final Box localPanel = Box.createVerticalBox();
            // The html prefix makes the JLabel render its text as HTML, so the text can wrap.
            localPanel.add(ComponentFactory.newLabel("<html><body>" + ResourceStrings.getString(42)));
            final JButton browseButton = ComponentFactory.newButton(ResourceStrings.getString(28));
            browseButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    dialog.browseLocalFile();
                }
            });
            localPanel.add(browseButton);
            switchPanel.add(localPanel, "Local");

            localButton.setText(ResourceStrings.getString(10));
            localButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    final JToggleButton btnSelected = (JToggleButton) e.getSource();
                    for (Enumeration elements = buttonGroup.getElements(); elements.hasMoreElements(); ) {
                        final JToggleButton button = (JToggleButton) elements.nextElement();
                        if (btnSelected != button) {
                            button.setBorderPainted(false);
                            button.setBackground(ComponentFactory.panelColor);
                        }
                    }
                    btnSelected.setSelected(true);
                    btnSelected.setBorderPainted(true);
                    layout.show(switchPanel, "Local");
                }
            });
            try {
                localButton.setIcon(new ImageIcon(getClass().getResource("/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));
            }
            catch (Exception oops) {
                log.error("Failed to load local file image.", oops);
            }
            localButton.setPreferredSize(BUTTON_SIZE);
            localButton.addMouseListener(hoverListener);
            localButton.setHorizontalTextPosition(AbstractButton.CENTER);
            localButton.setVerticalTextPosition(AbstractButton.BOTTOM);
            // The local button starts unhighlighted; it only becomes highlighted at the end of
            // buildUI if it is the first button in the group, that is, when there is no library
            // card.
            localButton.setBorderPainted(false);
            if (EditorUtils.isMac(RuntimePlatform.platform)) {
                localButton.setContentAreaFilled(false);
                localButton.setOpaque(true);
            }
            localButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.navyColor));
            localButton.setBackground(ComponentFactory.panelColor);
            buttonPanel.add(localButton, panelConstraints);
            buttonGroup.add(localButton);
        }

        //add custom cards
        addCustomComponents(panelConstraints, hoverListener);

        //filler
        panelConstraints.weighty = 1;
        // Added with weighty 1, set just above, so it takes up the spare vertical space and the
        // source buttons stay stacked at the top.
        final JPanel filler = new JPanel();
        filler.setOpaque(false);
        filler.setPreferredSize(new Dimension(0, 0));
        buttonPanel.add(filler, panelConstraints);

        //preview scroll pane
        previewScrollPane = new JScrollPane();
        // Both scroll bars are always shown, so the viewport size does not jump when the preview
        // switches between an image and a message.
        previewScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        previewScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        altTextField.setEditable(true);
        // A preferred width of 0 with the natural height lets the horizontal GridBag fill set the
        // width, instead of the length of the text.
        altTextField.setPreferredSize(new Dimension(0, (int) altTextField.getPreferredSize().getHeight()));

        //Address label and field
        addressLabel.setText(ResourceStrings.getString(14));

        addressField.setText("");
        addressField.setEditable(true);
        addressField.setPreferredSize(new Dimension(0, (int) addressField.getPreferredSize().getHeight()));
        // When user-specified images are allowed: a key press marks the address as manual, leaving
        // the field with non-blank text loads a preview and marks it manual, and Enter clicks OK.
        // Otherwise the field is read-only and only library, local or plug-in choices fill it.
        if (context.getConfig().isAllowUserSpecifiedImages()) {
            addressField.addKeyListener(new KeyAdapter() {
                public final void keyPressed(final KeyEvent e) {
                    // Every key press sets the flag, including keys that do not change the text.
                    markManualSource();
                }
            });
            addressField.addFocusListener(new FocusAdapter() {
                public final void focusLost(final FocusEvent e) {
                    try {
                        final String path = addressField.getText();
                        // Whitespace-only text skips both the preview load and the manual flag.
                        if (!path.trim().isEmpty()) {
                            loadPreview(path);
                            manualSource = true;
                        }
                    }
                    catch (Exception oops) {
                        log.error("An invalid image URL was specified.", oops);
                    }
                }
            });
            addressField.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    // Clicks the button bar's OK button rather than calling accept, so listeners
                    // added through addOkListener also run.
                    buttonBar.getOkButton().doClick();
                }
            });
        }
        else {
            addressField.setEditable(false);
        }

        //buttons
        setTitle(title);
        // The same object as the button bar's OK button; handleEnterKey clicks it too.
        okButton = buttonBar.getOkButton();
        okButton.setText(ResourceStrings.getString(200));
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                // accept only records the choice; it does not dispose the dialog itself.
                dialog.accept();
            }
        });
        cancelButton.setText(ResourceStrings.getString(29));
        cancelButton.addActionListener(cancelAction);
        ComponentFactory.equalizeSizes(cancelButton, okButton);

        //preview label
        final String labelText = switchPanel.getComponentCount() > 0 ? ResourceStrings.getString(12) : "<html><p align=center>" + ResourceStrings.getString(1544);
        // The labelText chosen above is a prompt when at least one card exists and a centered HTML
        // message when there are none; handleEnterKey compares the label text with resource
        // strings 11 and 12 to detect an untouched preview.
        previewLabel.setHorizontalAlignment(JLabel.CENTER);
        previewLabel.setText(labelText);
        previewScrollPane.setViewportView(previewLabel);

        okButton.setDefaultCapable(true);
        // Makes Enter activate OK in fields that do not use the key themselves.
        getRootPane().setDefaultButton(okButton);

        // One mutable constraints object is reused for every add. GridBagLayout clones constraints
        // when a component is added, so each change below affects only later components. A
        // gridheight of 3 lets the button strip span the split-pane row and the two labeled rows.
        labelConstraints.gridheight = 3;
        labelConstraints.weighty = 1;
        labelConstraints.fill = GridBagConstraints.BOTH;
        labelConstraints.insets.top = 20;
        labelConstraints.insets.left = 20;
        labelConstraints.insets.bottom = 0;

        // The strip is added only when there is at least one source button, and its minimum size
        // is pinned to its preferred size so it never shrinks.
        if (buttonGroup.getButtonCount() > 0) {
            buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());
            c.add(buttonPanel, labelConstraints);
        }

        labelConstraints.insets.bottom = 0;
        labelConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints.gridheight = 1;
        labelConstraints.weightx = 1;
        labelConstraints.insets.left = 14;
        labelConstraints.insets.right = 14;
        previewScrollPane.setPreferredSize(new Dimension(250, 200));
        // With buttons present, the cards and the preview share a split pane. The cards go on the
        // leading side for the component orientation, and the divider starts at 320 pixels until a
        // stored value overrides it.
        if (buttonGroup.getButtonCount() > 0) {
            labelConstraints.insets.right = 20;
            labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
            switchPanel.setMinimumSize(new Dimension(200, 200));
            if (getComponentOrientation().isLeftToRight()) {
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, switchPanel, previewScrollPane);
            }
            else {
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, previewScrollPane, switchPanel);
            }
            ComponentFactory.applyOrientation(splitPane);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(320);
            c.add(splitPane, labelConstraints);
        }
        labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        labelConstraints.insets.left = 0;
        adjustLeftInset(labelConstraints);
        labelConstraints.insets.right = 20;
        // Without buttons there is no split pane, so the preview takes its own full row, and
        // adjustLeftInset has already widened its left inset to 20.
        if (buttonGroup.getButtonCount() <= 0) {
            c.add(previewScrollPane, labelConstraints);
        }
        // The address row comes first and the alt row second, each a label followed by a field
        // that fills the rest of the row.
        addLabeledRow(c, labelConstraints, addressLabel, addressField);
        addLabeledRow(c, labelConstraints, altTextLabel, altTextField);

        // Several fields are assigned twice below and only the last value counts: the OK/cancel
        // row ends the grid row with gridwidth REMAINDER, a right inset of 20 and a bottom inset
        // of 20, anchored to the line end without fill.
        labelConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints.gridheight = GridBagConstraints.REMAINDER;
        labelConstraints.anchor = GridBagConstraints.LINE_END;
        labelConstraints.fill = GridBagConstraints.NONE;
        labelConstraints.insets.left = 0;
        labelConstraints.insets.bottom = 20;
        labelConstraints.insets.right = 0;
        labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        labelConstraints.insets.right = 20;
        c.add(ComponentFactory.createButtonPanel(okButton, cancelButton, RuntimePlatform.platform), labelConstraints);

        pack();
        // The minimum size comes from the packed layout, so the user cannot shrink the dialog
        // below what fits.
        setMinimumSize(getLayout().minimumLayoutSize(this));

        // With no image-dialog node in the config, the size comes from the registry. Otherwise the
        // config width and height are combined, mapped and, if valid, applied, and any errors are
        // logged at debug level.
        if (config.getNode("mediaSettings.images.imageDialog") == null) {
            restoreSizeFromRegistry();
        }
        else {
            final Validated dialogSize = config.getImageDialogWidth().zipPair(config.getImageDialogHeight());
            final ValueConsumer consumer = new ValueConsumer() {
                @Override
                public final void accept(final Object value) {
                    final IntSize size = (IntSize) value;
                    dialog.setSize(size.toDimension());
                }
            };
            dialogSize.
                withError("Failed to load image dialog size from config").
                map(new DialogSizeMapper()).
                reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log)).
                ifPresent(consumer);
            // After a config size is applied, the divider is also taken from the config. If the
            // divider is missing, restoreSizeFromRegistry runs, and it may then replace the config
            // size with a stored one. Only the registry path attaches listeners that save later
            // changes.
            if (dialogSize.isPresent()){
                final Validated divider = config.getImageDialogSplit();
                divider.reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log)).ifPresent(new DividerLocationSetter(this));
                if (!divider.isPresent()) {
                    log.debug("Failed to load Dialog size and split from config file, attempting to load from Registry");
                    restoreSizeFromRegistry();
                }
            }
            else {
                log.debug("Failed to load Dialog size and split from config file, attempting to load from Registry");
                restoreSizeFromRegistry();
            }
        }
        // Centered only after the final size is known, so the position reflects that size.
        ComponentFactory.centerDialog(this);

        // The group order is library, local, then plug-ins, which is also the order the cards were
        // added, so the highlighted button matches the card shown at first.
        Enumeration elements = buttonGroup.getElements();
        if (elements.hasMoreElements()) {
            final JToggleButton btn = (JToggleButton) elements.nextElement();
            btn.setBorder(BorderFactory.createLineBorder(ComponentFactory.navyColor));
            btn.setBackground(ComponentFactory.lightGrayColor);
            btn.setSelected(true);
            btn.setBorderPainted(true);
        }

        // Focus is requested before modality is set; setModal must run before the dialog is shown
        // to take effect.
        addressField.requestFocus();
        setModal(true);
    }

    /**
     * For each ImageDialogSpec, builds a plug-in with its own toggle button and card. A failure
     * for one entry is logged and only that entry is skipped. The plug-in receives this dialog
     * through setImageDialog, so it can drive the fields through the public setters.
     */
    private void addCustomComponents(final GridBagConstraints panelConstraints, final MouseListener hoverListener) {
        final List<ImageDialogSpec> customDialogs = context.getImageDialogs();
        ImageDialogSpec entry;
        for (Iterator it = customDialogs.iterator(); it.hasNext();) {
            entry = (ImageDialogSpec) it.next();
            final Class componentClass = entry.componentClass;
            final Object[] args = entry.args;
            try {
                // The args array is wrapped in a one-element Object[], so newInstance passes it as
                // the single Object[] parameter instead of spreading its elements as separate
                // arguments.
                final ImageDialogComponent component = (ImageDialogComponent) componentClass.getConstructor(Object[].class).newInstance(new Object[]{args});
                component.setImageDialog(this);
                final JToggleButton button = ComponentFactory.newToggleButton();
                button.setText(component.getButtonText());
                // The icon is fetched on a background thread wrapped by SafeExecution.guardAction,
                // so a slow icon source does not hold up building the dialog.
                BackgroundRunner.startThread(SafeExecution.guardAction(new ButtonIconFetchTask(component, button)));

                button.setPreferredSize(BUTTON_SIZE);
                button.addMouseListener(hoverListener);
                button.setHorizontalTextPosition(AbstractButton.CENTER);
                button.setVerticalTextPosition(AbstractButton.BOTTOM);
                button.setBorderPainted(false);
                button.setBorder(BorderFactory.createLineBorder(ComponentFactory.navyColor));
                ComponentSetup.styleToggleButton(button);
                buttonGroup.add(button);
                button.addActionListener(new ActionListener() {
                    public final void actionPerformed(final ActionEvent e) {
                        final JToggleButton btnSelected = (JToggleButton) e.getSource();
                        for (Enumeration elements = buttonGroup.getElements(); elements.hasMoreElements(); ) {
                            final JToggleButton button = (JToggleButton) elements.nextElement();
                            if (btnSelected != button) {
                                button.setBorderPainted(false);
                                button.setBackground(ComponentFactory.panelColor);
                            }
                        }
                        btnSelected.setSelected(true);
                        btnSelected.setBorderPainted(true);
                        layout.show(switchPanel, String.valueOf(component.hashCode()));
                    }
                });
                buttonPanel.add(button, panelConstraints);
                // The button action and the card registration both use
                // String.valueOf(component.hashCode()) as the card name, which ties the button to
                // its card.
                componentsByButton.put(button, component);
                switchPanel.add(component.getJComponent(), String.valueOf(component.hashCode()));
            }
            catch (Exception e) {
                log.error("Unable to initialise custom Insert Image Dialog component", e);
            }
        }
    }

    /**
     * Adds a label in a relative cell and a field that fills the rest of the row, with weights
     * reset to 0 and a top inset of 14. It leaves the constraints with a HORIZONTAL fill and a
     * right inset of 20, which later code overwrites.
     */
    private void addLabeledRow(final Container c, final GridBagConstraints labelConstraints, JLabel label, JTextField field) {
        labelConstraints.weightx = 0;
        labelConstraints.weighty = 0;
        labelConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints.gridx = GridBagConstraints.RELATIVE;
        labelConstraints.gridy = GridBagConstraints.RELATIVE;
        labelConstraints.insets.top = 14;
        labelConstraints.insets.left = 14;
        labelConstraints.insets.right = 0;
        adjustLeftInset(labelConstraints);
        c.add(label, labelConstraints);
        labelConstraints.insets.right = 20;
        labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        c.add(field, labelConstraints);
    }

    /**
     * With no button strip, the dialog edge is on the left, so the left inset is raised to 20 to
     * match the right inset.
     */
    private void adjustLeftInset(final GridBagConstraints labelConstraints) {
        if (buttonGroup.getButtonCount() <= 0) {
            labelConstraints.insets.left = 20;
        }
    }

    /**
     * Registry keys end with the OS user name, so each user keeps separate values. A stored size
     * such as "640,480" is split at the first comma into width 640 and height 480. A parse
     * failure, such as "abc,480", is logged at debug level and skips the divider step as well.
     * Listeners are then attached that write the size and divider back to the registry.
     */
    private void restoreSizeFromRegistry() {
        setResizable(true);
        final String userName = System.getProperty("user.name");
        try {
            final Registry registry = EditorController.getRegistry();
            final String windowSize = registry.getProperty("ImageDialogWindowSize9." + userName);
            // A missing value, or one without a comma, leaves the current size unchanged.
            if (windowSize != null && windowSize.indexOf(',') >= 0) {
                final String width = windowSize.substring(0, windowSize.indexOf(','));
                final String height = windowSize.substring(windowSize.indexOf(',') + 1);
                setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
            }

            final String splitWidth = registry.getProperty("ImageDialogSplitWidth9." + userName);
            // A stored divider is applied only when the split pane exists; an empty string is
            // ignored.
            if ((splitWidth != null) && (!splitWidth.isEmpty())) {
                if (splitPane != null) {
                    splitPane.setDividerLocation(Integer.parseInt(splitWidth));
                }
            }
        } catch (Exception oops) {
            log.debug("Failed to use users preferred Image Dialog size.", oops);
        }

        // Writes the size back on every resize event, so the next dialog opened by the same user
        // starts at the last size.
        addComponentListener(new ComponentAdapter() {
            public final void componentResized(final ComponentEvent componentEvent) {
                final Dimension size = getSize();
                try {
                    final Registry registry = EditorController.getRegistry();
                    registry.addProperty("ImageDialogWindowSize9." + userName, size.width + "," + size.height);
                } catch (Exception oops) {
                    log.debug("Failed to save frame size preference.", oops);
                }
            }
        });
        // The split pane exists exactly when buttons exist, so both checks agree; the null check
        // also guards any path where buildUI failed part-way.
        if (buttonGroup.getButtonCount() > 0) {
            if (splitPane != null) {
                splitPane.addPropertyChangeListener(new PropertyChangeListener() {
                    public final void propertyChange(final PropertyChangeEvent event) {
                        // A split pane fires many property changes; only the divider location is
                        // saved, using the string form of its new value.
                        if (event.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                            final Object newVal = event.getNewValue();

                            try
                            {
                                final Registry registry = EditorController.getRegistry();
                                registry.addProperty("ImageDialogSplitWidth9." + userName, newVal.toString());
                            }
                            catch (Exception oops) {
                                log.debug("Failed to save splitter location preference.", oops);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * getSrc and getImageHtml return content only after this sets result to 0.
     */
    final void accept() {
        result = 0;
    }

    /**
     * Sets result back to 2 even after an earlier accept, then disposes, which also calls cleanUp
     * on every plug-in.
     */
    final void cancel() {
        result = 2;
        dispose();
    }

    /**
     * Lets LocalImageLoader pick and pre-process a file using the dialog title and the
     * controller's preprocessors; a null result leaves the fields unchanged. A chosen file becomes
     * a file: URI, which loadPreview uses without resolving against the base URL. OutOfMemoryError
     * is an Error, not an Exception, so it gets its own catch that shows a message in the preview
     * area.
     */
    final void browseLocalFile() {
        localButton.setBorderPainted(false);
        final Editor editor = context.getEditor();
        final LocalImageLoader localImageLoader = new LocalImageLoader(editor.getEditorPane());
        try {
            final File selectedFile = localImageLoader.loadProcessedFile(title, context.getPreProcessors());
            if (selectedFile != null) {
                manualSource = true;
                setSrcAndPreview(selectedFile.toURI().toString());
            }
        }
        catch (Exception oops) {
            log.error("Exception while trying to insert a local image from the server image dialog.", oops);
        }
        catch (OutOfMemoryError e) {
            log.error("Unable to load local image", e);
            showPreviewMessage(ResourceStrings.getString(1585));
        }
    }

    /**
     * valueChanged method.
     * Triggered when you select a row in the library
     * @param e ListSelectionEvent
     */
    public void valueChanged(final ListSelectionEvent e) {
        // A library selection clears the manual flag, so getImageHtml builds the tag from the full
        // library row instead of the address field alone.
        manualSource = false;
        setSrcAndPreview(libraryUrls[libraryTable.getSelectedRow()]);
        setAltFieldText(libraryAlts[libraryTable.getSelectedRow()]);
    }

    /** result accessor
     * @return The image url that the user entered.
     */
    public final String getSrc() {
        // Returns the address only after accept; otherwise, including after cancel, it returns an
        // empty string.
        return result == 0 ? addressField.getText() : "";
    }

    /** Generate the html for the selected image.
     * @return The HTML fo the image that the user selected.
     */
    public final String getImageHtml() {
        // The branches are tried in priority order: manual address, then library row, then the
        // selected button's plug-in. With nothing accepted, no library row and an empty address,
        // the result is an empty string. For example, a typed "pic.png" with alt text "Logo" gives
        // <img src="pic.png" alt="Logo">.
        String retVal = "";

        if (result == 0) {
            // image address field
            final String path = addressField.getText();

            // check method of image insertion
            if (manualSource) {
                final StringBuilder buf = new StringBuilder();
                buf.append("<img src=\"").append(path);
                buf.append("\" alt=\"").append(altTextField.getText()).append("\">");
                retVal = buf.toString();
            }
            else if (libraryButton.isSelected()) {
                // getSelectedRow returns -1 when no row is chosen, which leaves the empty result.
                if (libraryTable.getSelectedRow() != -1) {
                    retVal = buildImageTag(libraryImages[libraryTable.getSelectedRow()]);
                }
            }
            else if (!path.isEmpty()) {
                for (final Enumeration e = buttonGroup.getElements(); e.hasMoreElements();) {
                    final JToggleButton button = (JToggleButton) e.nextElement();
                    if (button.isSelected()) {
                        final ImageDialogComponent component = componentsByButton.get(button);
                        // A plain HashMap has no fixed iteration order, so the order of attributes
                        // in the tag is not guaranteed.
                        final Map implicitAttributes = new HashMap();
                        implicitAttributes.put("src", path);
                        implicitAttributes.put("alt", altTextField.getText());
                        // A selected button with no plug-in, such as the local button, uses only
                        // the implicit src and alt.
                        final Map attributes = component == null ? implicitAttributes : component.getAttributeMap(implicitAttributes);
                        final StringBuilder html = new StringBuilder("<img");
                        for (final Iterator ai = attributes.entrySet().iterator(); ai.hasNext();) {
                            final Map.Entry attribute = (Map.Entry) ai.next();
                            html.append(' ');
                            html.append(attribute.getKey());
                            html.append("=\"");
                            html.append(attribute.getValue());
                            html.append('"');
                        }
                        // If the attribute map is empty, the builder still holds only "<img" and
                        // nothing is returned; otherwise the tag is closed with " >".
                        if (!"<img".equals(html.toString())) {
                            html.append(" >");
                            retVal = html.toString();
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Emits row entries from index 2 onward, named by LOCAL_HEADERS and skipping empty values;
     * indices 0 and 1 are never written. A non-empty alt takes the current alt field text instead.
     * For example, src "a.png", width "40", alt "x" and everything else empty give src, width and
     * alt attributes, in that order.
     */
    private String buildImageTag(final String[] values) {
        final StringBuilder buf = new StringBuilder("<img ");
        for (int count = 2; count < values.length; count++) {
            final String name = LOCAL_HEADERS[count];
            String value = values[count];
            if (!value.isEmpty()) {
                if ("alt".equals(name)) {
                    value = altTextField.getText();
                }

                buf.append(name).append("=\"").append(value).append("\" ");
            }
        }
        // The loop leaves a space after each attribute; the buffer goes to
        // Sanitizer.trimTrailingSpaces before the closing bracket is added.
        Sanitizer.trimTrailingSpaces(buf);
        buf.append('>');
        return buf.toString();
    }

    /**
     * Paths that do not start with http:, https: or file: are resolved against the page's base URL
     * first. The fetch is asynchronous and its result arrives in imageLoadCallback. A malformed
     * URL is only logged, and the preview keeps what it showed before.
     */
    private void loadPreview(final String path) {
        try {
            final String resolvedPath;
            if (!path.startsWith("http:") && !path.startsWith("https:") && !path.startsWith("file:")) {
                resolvedPath = UrlEncoder.resolveRelative(baseUrl, path);
            }
            else {
                resolvedPath = path;
            }
            final URL url = new URL(resolvedPath);
            new CachedHttpManager().getImageAsync(url, imageLoadCallback);
        }
        catch (Exception oops) {
            log.error("Failed to load image preview.", oops);
        }
    }

    final void markManualSource() {
        manualSource = true;
    }

    /**
     * Acts only on Enter, and changes its key code to VK_UNDEFINED so later handlers do not treat
     * it as Enter again. While the preview still shows default text 11 or 12, Enter previews the
     * selected library row instead of confirming; with no row selected, the -1 index throws, and
     * the error is caught and logged. Otherwise Enter clicks OK.
     */
    final void handleEnterKey(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            e.setKeyCode(KeyEvent.VK_UNDEFINED);
            final String previewText = previewLabel.getText();
            //Check whether the preview label still shows one of its default texts
            if (previewText != null && (previewText.equals(ResourceStrings.getString(11)) || previewText.equals(ResourceStrings.getString(12)))) {
                try {
                    String path = libraryUrls[libraryTable.getSelectedRow()];
                    if (!path.startsWith("http:") && !path.startsWith("https:")) {
                        path = UrlEncoder.resolveRelative(baseUrl, path);
                    }
                    loadPreview(path);
                }
                catch (Exception oops) {
                    log.error("An invalid image URL was specified.", oops);
                }
            }
            else {
                okButton.doClick();
            }
        }
    }

    /**
     * SrcFieldText Accessor.
     * @param fieldText The new SrcText.
     */
    public void setSrcFieldText(final String fieldText) {
        // Treats the value as not manual, so getImageHtml sends it through the selected button's
        // plug-in attribute map rather than the manual branch.
        manualSource = false;
        setSrcAndPreview(fieldText);
    }

    /**
     * Shared by library, local and outside setters: it fills the field and starts a preview, and
     * each caller sets manualSource itself first.
     */
    private void setSrcAndPreview(final String fieldText) {
        this.addressField.setText(fieldText);
        loadPreview(fieldText);
    }

    /**
     * AltFieldText Accessor.
     * @param fieldText The new alt text.
     */
    public void setAltFieldText(final String fieldText) {
        // Changes only the alt field and starts no preview; getImageHtml reads this field when the
        // tag is built.
        altTextField.setText(fieldText);
    }

    /**
     * Dispose of component.
     */
    public void dispose() {
        // The window is disposed first, then each plug-in gets cleanUp, so plug-ins release their
        // resources whether the dialog closed through cancel or another path.
        super.dispose();
        for (final ImageDialogComponent component : componentsByButton.values()) {
            component.cleanUp();
        }
    }

    /**
     * Replaces the label with message text over the broken-image icon. The width is set to the
     * viewport's current width so the text is centered in the visible area, and the height stays
     * natural; before layout, that width can be 0.
     */
    private void showPreviewMessage(final String message) {
        final String text = "<html><p align=center>" + message;
        final Icon icon = ImageElementView.getBrokenImage();
        previewScrollPane.remove(previewLabel);
        previewLabel = ComponentFactory.newLabel(text, icon, JLabel.CENTER);
        final Dimension d = previewLabel.getPreferredSize();
        final int width = previewScrollPane.getViewport().getWidth();
        previewLabel.setPreferredSize(new Dimension(width, (int) d.getHeight()));
        previewLabel.setHorizontalTextPosition(JLabel.CENTER);
        previewLabel.setVerticalTextPosition(JLabel.BOTTOM);
        previewScrollPane.setViewportView(previewLabel);
    }

    /**
     * Lets callers react to OK; the listener is attached to the same button that runs accept.
     */
    public final void addOkListener(final ActionListener actionListener) {
        buttonBar.addOkListener(actionListener);
    }

    /**
     * Read-only model showing only entries 0 and 1 of each configured row. It stays empty until
     * loadRows runs, and its row indices match libraryImages, libraryUrls and libraryAlts, so a
     * selected row index works for all of them.
     */
    final class LibraryTableModel extends AbstractTableModel {

        private String[] columnNames = new String[] {ResourceStrings.getString(82),ResourceStrings.getString(56)};
        private String[][] rows = new String[0][];
        private ImageInsertDialog owner = ImageInsertDialog.this;

        public final void loadRows() {
            // Copies the two shown entries into new arrays, so every configured row needs at least
            // two entries.
            rows = new String[owner.libraryImages.length][2];
            for (int i = 0; i < owner.libraryImages.length; i++) {
                final String[] row = owner.libraryImages[i];
                rows[i][0] = row[0];
                rows[i][1] = row[1];
            }
        }

        public final int getColumnCount() {
            return columnNames.length;
        }

        public final String getColumnName(final int col) {
            return columnNames[col];
        }

        public final int getRowCount() {
            return rows.length;
        }

        public final Object getValueAt(final int i, final int j) {
            return rows[i][j];
        }

        /**
         * Cells are never editable, so the table only serves to pick a row.
         */
        public final boolean isCellEditable(final int row, final int col) {
            return false;
        }
    }
}
