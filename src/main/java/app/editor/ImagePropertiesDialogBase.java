/*
 * Builds a modal dialog for editing an image element's attributes: source, alt and title text,
 * border, horizontal and vertical spacing, alignment, an optional style class, and size. The code
 * needs a fixed order of calls. initializeControls runs first to set texts, focus order, numeric
 * documents and the GridBagLayout. The attributes map and baseUrl must then be assigned. Next
 * comes layoutDefault or layoutWithContent, which add the rows and create the SizeChooser from a
 * size taken from width/height attributes or from the loaded image. loadAttributes copies map
 * values into the controls, and applyAlignment writes the combo choice back into a map. result
 * starts at 2 and the OK button's listener sets it to 0 before disposing.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Abstract base: subclasses supply the attribute map and base URL, and drive the initialize,
 * layout and load calls.
 */
public abstract class ImagePropertiesDialogBase extends JDialog {

    protected static final Log log = LogFactory.getLog(ImagePropertiesDialogBase.class);

    /**
     * Only cancel() changes this, to 0, so it stays 2 when the dialog is closed through
     * closeListener.
     */
    private int result = 2;
    private JLabel srcLabel = ComponentFactory.newLabel();
    private JLabel spacingLabel = ComponentFactory.newLabel();
    private JLabel alignLabel = ComponentFactory.newLabel();
    private JLabel hspaceLabel = ComponentFactory.newLabel();
    private JLabel borderLabel = ComponentFactory.newLabel();
    private JLabel vspaceLabel = ComponentFactory.newLabel();
    private JLabel widthLabel = ComponentFactory.newLabel();
    final JLabel classLabel = ComponentFactory.newLabel();
    private JLabel heightLabel = ComponentFactory.newLabel();
    private JLabel titleLabel = ComponentFactory.newLabel();
    private JLabel altLabel = ComponentFactory.newLabel();
    private JLabel titleTextLabel = ComponentFactory.newLabel();
    protected final JTextField srcField = ComponentFactory.newTextField(40);
    protected final JTextField horizSpaceField = ComponentFactory.newTextField(4);
    protected final JTextField borderField = ComponentFactory.newTextField();
    protected final JTextField vertSpaceField = ComponentFactory.newTextField();
    protected final JTextField altField = ComponentFactory.newTextField();
    protected final JTextField titleField = ComponentFactory.newTextField();
    private JSeparator layoutSeparator = new JSeparator();
    private JSeparator sizeSeparator = new JSeparator();
    private JSeparator altSeparator = new JSeparator();
    private JSeparator lineSeparator = new JSeparator();
    private JComboBox alignmentCombo = ComponentFactory.newComboBox();
    private JButton okButton = ComponentFactory.newButton();
    private JButton cancelButton = ComponentFactory.newButton();
    /**
     * Assigned only inside layoutWithContent's callback, so it stays null when layoutDefault is
     * used.
     */
    protected JComboBox classCombo;
    /**
     * These three documents are installed into the border and spacing fields by
     * initializeControls.
     */
    private NumericDocument borderDocument = new NumericDocument();
    private NumericDocument horizSpaceDocument = new NumericDocument();
    private NumericDocument vertSpaceDocument = new NumericDocument();
    /**
     * Attached to the OK button; it calls cancel(), which records result 0 and disposes the
     * dialog.
     */
    private ActionListener okListener = new ActionListener() {
        @Override
        public final void actionPerformed(final ActionEvent altEvent) {
            cancel();
        }
    };
    /**
     * Attached to the Cancel button and handed to ComponentFactory.setupDialog; it disposes
     * without touching result.
     */
    private ActionListener closeListener = new ActionListener() {
        @Override
        public final void actionPerformed(final ActionEvent altEvent) {
            close();
        }
    };
    /**
     * Keys are HTML.Attribute or CSS.Attribute values. loadAttributes, createImageSource and the
     * class combo all read it without a null check, so it must be set before layout or loading.
     */
    protected Map<Object, Object> attributes;
    /**
     * A src without a scheme is resolved against this before the image is fetched.
     */
    protected String baseUrl;
    /**
     * Created during layoutFields; null until one of the layout methods has run.
     */
    protected SizeChooser sizeChooser;

    /**
     * Turns a plain Dimension into the IntSize type that SizeChooser works with.
     */
    private final Mapper<Dimension, IntSize> dimensionConverter = new Mapper<Dimension, IntSize>() {
        @Override
        public final IntSize apply(final Dimension size) {
            return IntSize.ofDimension(size);
        }
    };

    /**
     * Pulls out whether a size came from the markup; layoutFields uses it to choose the keep-ratio
     * box's starting state.
     */
    private final Mapper<ImageSource, Boolean> sourceConverter = new Mapper<ImageSource, Boolean>() {
        @Override
        public final Boolean apply(final ImageSource source) {
            return source.markup;
        }
    };

    public ImagePropertiesDialogBase(final Frame frame) {
        super(frame);
    }
    
    /**
     * Lays out the standard rows with a callback that does nothing, so no class row is added.
     */
    public final void layoutDefault(GridBagConstraints constraints) {
    	layoutFields(constraints, CallbackExecutors.<Container>noOpConsumer());
    }
    /**
     * Adds the standard rows plus a class label and style combo inserted after the
     * vertical-spacing row. attributes must already hold the element's map, since the callback
     * reads its class attribute.
     */
    public final void layoutWithContent(final GridBagConstraints constraints, final ActionManager actionManager, final EditorDocument templateHolder, final HTML.Tag tag) {
    	layoutFields(constraints, new ValueConsumer<Container>() {
    		@Override
    		public final void accept(final Container controls) {
    		// Runs midway through layoutFields and edits the shared constraints. layoutFields
    		// resets gridwidth, anchor, fill and the left inset right after this callback returns.
    		constraints.gridwidth = 2;
    		constraints.insets.left = 20;
    		constraints.insets.right = 0;
    		controls.add(classLabel, constraints);

    		AttributeModelBuilder attributeBuilder = new AttributeModelBuilder(actionManager, templateHolder);
    		// The combo is created for this one tag, and its model is replaced a few lines below.
    		classCombo = attributeBuilder.createStyleCombo(Collections.singletonList(tag));
    		
    		constraints.fill = GridBagConstraints.NONE;
    		constraints.anchor = GridBagConstraints.LINE_START;
    		LayoutHelper.addFieldRow(constraints, controls, classCombo);

    		// Make list of items for combo.
    		List itemList = attributeBuilder.actionsForTag(tag);
    		// The initial selection comes from the markup's class attribute.
    		String className = (String) attributes.get(HTML.Attribute.CLASS);
    		// Build combo model and apply
    		DefaultComboBoxModel buildModel = attributeBuilder.createComboModel(itemList, AttributeModelBuilder.qualifiedTagName(tag, className));
    		classCombo.setModel(buildModel);
    		}
    		});
    	
    }

	/**
	 * Adds every row to the content pane in reading order, then packs and centers the dialog.
	 * GridBagLayout copies the constraints on each add, which is why this single constraints
	 * object can be changed between adds without moving controls already placed. A gridwidth of
	 * REMAINDER ends a row.
	 */
	private void layoutFields(GridBagConstraints constraints, ValueConsumer<Container> contentCallback) {
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 20;
        Container contentPane = getContentPane();
        contentPane.add(srcLabel, constraints);
        // REMAINDER lets the source field take the rest of the first row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets.left = 0;
        constraints.insets.right = 20;
        contentPane.add(srcField, constraints);
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.NONE;
        // Rows from here get 14 pixels above them until the border row lowers the top inset to 8.
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add(spacingLabel, constraints);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        LayoutHelper.addWideRow(constraints, contentPane, layoutSeparator);
        constraints.gridwidth = 2;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add(alignLabel, constraints);
        constraints.insets.left = 0;
        contentPane.add(alignmentCombo, constraints);
        constraints.gridwidth = 1;
        constraints.insets.left = 14;
        contentPane.add(hspaceLabel, constraints);
        LayoutHelper.addFieldRow(constraints, contentPane, horizSpaceField);
        JLabel borderLabel = this.borderLabel;
        constraints.gridwidth = 2;
        constraints.insets.top = 8;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add(borderLabel, constraints);
        constraints.insets.left = 0;
        contentPane.add(borderField, constraints);
        constraints.gridwidth = 1;
        constraints.insets.left = 14;
        contentPane.add(vspaceLabel, constraints);
        LayoutHelper.addFieldRow(constraints, contentPane, vertSpaceField);
        // Rows supplied by the caller go between the spacing rows and the size panel.
        contentCallback.accept(contentPane);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 20;
        // Reads attributes and may load the image from its URL, so attributes and baseUrl must be
        // set before layout.
        Maybe<Pair<Dimension, ImageSource>> imageInfo = createImageSource();
        // without size information the size comes from the image itself
        boolean useMarkupSize = imageInfo.map(Functions.compose(sourceConverter, Pair.<Dimension,ImageSource>secondFunction()))
                .orValue(Boolean.FALSE);
        // The keep-ratio box starts checked only when width and height came from the markup. A
        // size read from the image fills the fields but leaves them disabled. With no size at all,
        // the fields stay empty and disabled.
        sizeChooser = SizeChooser.createDefault(imageInfo.map(Functions.compose(dimensionConverter, Pair.<Dimension,ImageSource>firstFunction())),
                                                useMarkupSize);
        contentPane.add(sizeChooser.controls.panel, constraints);
        constraints.gridwidth = 3;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        contentPane.add(titleLabel, constraints);
        LayoutHelper.addWideRow(constraints, contentPane, altSeparator);
        constraints.gridwidth = 2;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add(altLabel, constraints);
        LayoutHelper.addFieldRow(constraints, contentPane, altField);
        constraints.gridwidth = 2;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        contentPane.add(titleTextLabel, constraints);
        LayoutHelper.addFieldRow(constraints, contentPane, titleField);
        constraints.insets.left = 20;
        // The separator gets 14 pixels below it, and the button panel then gets 20.
        constraints.insets.bottom = 14;
        contentPane.add(lineSeparator, constraints);
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 0;
        constraints.insets.bottom = 20;
        JComponent buttonPanel = ComponentFactory.createButtonPanel(okButton, cancelButton, RuntimePlatform.platform);
        LayoutHelper.addPaddedComponent(contentPane, buttonPanel, constraints);
        // pack sizes the dialog to the rows just added before it is centered.
        pack();
        ComponentFactory.centerDialog(this);
        alignmentCombo.setName("jcomboAlignment");
        borderField.setName("jtxtBorder");
        horizSpaceField.setName("jtxtHorizSpace");
        vertSpaceField.setName("jtxtVertSpace");
        srcField.setName("jtxtSrc");
        altField.setName("jtxtAlt");
        okButton.setName("okButton");
        cancelButton.setName("cancelButton");
        altSeparator.setName("divAlt");
        sizeSeparator.setName("divSize");
        layoutSeparator.setName("divLayout");
        lineSeparator.setName("divLine");
	}

    /**
     * Returns 0 once the OK button's listener has run; otherwise returns the initial 2.
     */
    public final int getResult() {
        return this.result;
    }

    /**
     * Records result 0, then disposes the dialog; the OK button's listener calls it.
     */
    protected final void cancel() {
        this.result = 0;
        dispose();
    }

    /**
     * Disposes the dialog without changing result.
     */
    protected final void close() {
        dispose();
    }

    /**
     * Must run before either layout method. It sets label texts, modality, the focus chain, the
     * numeric documents and the button listeners. It ends by installing the GridBagLayout and
     * returning fresh constraints for layoutDefault or layoutWithContent.
     */
    protected final GridBagConstraints initializeControls() {
        final JLabel srcSpace = ComponentFactory.newLabel();
        final Dimension zeroSize = new Dimension(0, 0);
        srcSpace.setMinimumSize(zeroSize);
        srcSpace.setPreferredSize(zeroSize);
        final JLabel heightSpace;
        (heightSpace = ComponentFactory.newLabel()).setMinimumSize(zeroSize);
        heightSpace.setPreferredSize(zeroSize);
        final JLabel altSpace;
        (altSpace = ComponentFactory.newLabel()).setMinimumSize(zeroSize);
        altSpace.setPreferredSize(zeroSize);
        ComponentFactory.setupDialog(this, this.closeListener);
        this.srcLabel.setText(ResourceStrings.getString(84));
        this.spacingLabel.setText(ResourceStrings.getString(96));
        this.alignLabel.setText(ResourceStrings.getString(15));
        this.borderLabel.setText(ResourceStrings.getString(25));
        this.hspaceLabel.setText(ResourceStrings.getString(75));
        this.vspaceLabel.setText(ResourceStrings.getString(256));
        this.widthLabel.setText(ResourceStrings.getString(260));
        this.heightLabel.setText(ResourceStrings.getString(72));
        this.titleLabel.setText(ResourceStrings.getString(17));
        this.altLabel.setText(ResourceStrings.getString(18));
        this.titleTextLabel.setText(ResourceStrings.getString(1231));
        this.classLabel.setText(ResourceStrings.getString(305) + ':');
        this.setResizable(false);
        this.setModal(true);
        this.setTitle(ResourceStrings.getString(83));
        // The null layout set here is replaced with a GridBagLayout at the end of this method.
        this.getContentPane().setLayout(null);
        // setDocument swaps in an empty document, so this must happen before loadAttributes puts
        // any text into these fields.
        this.vertSpaceField.setDocument(this.vertSpaceDocument);
        this.vertSpaceField.setHorizontalAlignment(JTextField.LEADING);
        // Explicit focus chain: source, alignment, border, horizontal space, vertical space. Alt
        // leads to OK, OK leads to Cancel, and Cancel returns to source.
        this.horizSpaceField.setNextFocusableComponent(this.vertSpaceField);
        this.horizSpaceField.setDocument(this.horizSpaceDocument);
        this.horizSpaceField.setHorizontalAlignment(JTextField.LEADING);
        this.srcField.setNextFocusableComponent(this.alignmentCombo);
        this.srcField.setPreferredSize(null);
        this.borderField.setNextFocusableComponent(this.horizSpaceField);
        this.borderField.setDocument(this.borderDocument);
        this.borderField.setHorizontalAlignment(JTextField.LEADING);
        this.altField.setNextFocusableComponent(this.okButton);
        this.alignmentCombo.setNextFocusableComponent(this.borderField);
        this.okButton.setNextFocusableComponent(this.cancelButton);
        this.okButton.setText(ResourceStrings.getString(200));
        this.okButton.addActionListener(this.okListener);
        this.cancelButton.setNextFocusableComponent(this.srcField);
        this.cancelButton.setText(ResourceStrings.getString(29));
        this.cancelButton.addActionListener(this.closeListener);
        ComponentFactory.equalizeSizes(this.cancelButton, this.okButton);
        // Six resource ids for the alignment entries. Their order fixes the indexes that
        // loadAlignment and applyAlignment use: 1 to 5 stand for left, right, top, middle and
        // bottom, and index 0 writes no alignment.
        final int[] images = { 51, 97, 214, 249, 111, 27 };
        this.addAlignmentItems(images);
        // Pressing Enter in the dialog triggers OK, because it is the root pane's default button.
        this.okButton.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(this.okButton);
        ComponentFactory.equalizeSizes(new JComponent[] { this.borderField, this.horizSpaceField, this.vertSpaceField, this.alignmentCombo },
                                       IntSize.of(0, 0),
                                       true);
        this.getContentPane().setLayout(new GridBagLayout());
        return new GridBagConstraints();
    }

    /**
     * Adds one combo entry per resource id, in array order.
     */
    private void addAlignmentItems(final int[] ids) {
        for (int n = ids.length, i = 0; i < n; ++i) {
            final int id = ids[i];
            this.alignmentCombo.addItem(ResourceStrings.getString(id));
        }
    }

    /**
     * Fills the controls from attributes. Several keys take precedence over others: CSS border
     * over HTML border, and CSS padding over hspace/vspace.
     */
    protected final void loadAttributes() {
        this.loadTextAttribute(HTML.Attribute.SRC, this.srcField);
        this.loadTextAttribute(HTML.Attribute.ALT, this.altField);
        this.loadTextAttribute(HTML.Attribute.TITLE, this.titleField);
        // Only the width is taken from a CSS border value; the HTML border attribute is used only
        // when there is no CSS border.
        if (this.attributes.containsKey(CSS.Attribute.BORDER)) {
            final String s = (String) this.attributes.get(CSS.Attribute.BORDER);
            final BorderAttributes borderParser = new BorderAttributes();
            borderParser.parseBorder(s);
            this.borderField.setText(Integer.toString(borderParser.getWidth()));
        } else {
            this.loadTextAttribute(HTML.Attribute.BORDER, this.borderField);
        }
        this.loadSpacingAttribute(CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, HTML.Attribute.HSPACE, this.horizSpaceField);
        this.loadSpacingAttribute(CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, HTML.Attribute.VSPACE, this.vertSpaceField);
        // float wins over align. vertical-align is checked afterwards, so when it also holds a
        // recognised value, its index replaces the float or align one.
        if (this.attributes.containsKey(CSS.Attribute.FLOAT)) {
            this.loadAlignment(CSS.Attribute.FLOAT);
        } else if (this.attributes.containsKey(HTML.Attribute.ALIGN)) {
            this.loadAlignment(HTML.Attribute.ALIGN);
        }
        if (this.attributes.containsKey(CSS.Attribute.VERTICAL_ALIGN)) {
            this.loadAlignment(CSS.Attribute.VERTICAL_ALIGN);
        }
    }

    /**
     * A missing key leaves the field's current text unchanged.
     */
    private void loadTextAttribute(final HTML.Attribute key, final JTextField textField) {
        if (this.attributes.containsKey(key)) {
            textField.setText((String) this.attributes.get(key));
        }
    }

    /**
     * Values not listed leave the selection unchanged. top and text-top share index 3, and bottom
     * and text-bottom share index 5.
     */
    private void loadAlignment(final Object key) {
        final String s = (String) this.attributes.get(key);
        if ("left".equals(s)) {
            this.alignmentCombo.setSelectedIndex(1);
        }
        if ("right".equals(s)) {
            this.alignmentCombo.setSelectedIndex(2);
        }
        if ("top".equals(s) || "text-top".equals(s)) {
            this.alignmentCombo.setSelectedIndex(3);
        }
        if ("middle".equals(s)) {
            this.alignmentCombo.setSelectedIndex(4);
        }
        if ("bottom".equals(s) || "text-bottom".equals(s)) {
            this.alignmentCombo.setSelectedIndex(5);
        }
    }

    /**
     * Writes the literal "blank" into all three alignment keys rather than removing them. A later
     * put of one key leaves the other two at "blank".
     */
    private static void clearAlignmentAttributes(final Map<Object, Object> attributes) {
        attributes.put(CSS.Attribute.FLOAT, "blank");
        attributes.put(CSS.Attribute.VERTICAL_ALIGN, "blank");
        attributes.put(HTML.Attribute.ALIGN, "blank");
    }

    /**
     * Padding on either side takes precedence over the HTML attribute and is shown as the rounded
     * mean of both sides, a missing side counting as 0. Left 4 and right 7 give 5.5, shown as 6.
     * Left 5 alone gives 2.5, shown as 3.
     */
    private void loadSpacingAttribute(final Object leftAttr, final Object rightAttr, final Object globalAttr, final JTextField control) {
        if (this.attributes.containsKey(leftAttr) || this.attributes.containsKey(rightAttr)) {
            control.setText(Integer.toString(Math.round((this.getPixelSize(leftAttr) + this.getPixelSize(rightAttr)) / 2.0f)));
        } else if (this.attributes.containsKey(globalAttr)) {
            control.setText((String) this.attributes.get(globalAttr));
        }
    }

    /**
     * A missing or unparseable value counts as 0.
     */
    private float getPixelSize(final Object key) {
        final Object value = this.attributes.get(key);
        final CssLengthValue length = (value == null) ? null : CssLengthValue.parse(value);
        return (length == null) ? 0.0f : length.getValue();
    }

    /**
     * Records where a size came from; markup is true only for sizes read from width/height
     * attributes.
     */
    enum ImageSource {
        fromMarkup(true),
        fromImage(false);

        public final boolean markup;

        ImageSource(final boolean fromMarkup) {
            this.markup = fromMarkup;
        }
    }

    /**
     * Returns only the dimension half of createImageSource's result. It recomputes that result,
     * which may load the image again.
     */
    protected final Dimension getImageDimension() {
        return createImageSource().map(Pair.<Dimension,ImageSource>firstFunction()).get();
    }
    /**
     * When width and height are both present, they are used and no image is loaded. Otherwise a
     * non-null src is resolved and loaded. A load that throws, returns no image, or has no src to
     * work from gives an empty result.
     */
    private Maybe<Pair<Dimension, ImageSource>> createImageSource() {
        final String imageSrc = (String) this.attributes.get(HTML.Attribute.SRC);
        if (this.attributes.containsKey(HTML.Attribute.WIDTH) && attributes.containsKey(HTML.Attribute.HEIGHT)) {
            final Map<Object, Object> attrs = this.attributes;
            // Unparseable values become 0 and fractions are truncated: a width that parses to
            // 120.7 gives 120.
            final int width = getIntAttribute(HTML.Attribute.WIDTH, attrs);
            final int height = getIntAttribute(HTML.Attribute.HEIGHT, attrs);
            return Maybe.some(Pair.of(new Dimension(width, height), ImageSource.fromMarkup));
        }
        if (imageSrc != null) {
            try {
                // A src without a scheme is resolved against baseUrl.
                final String realSrc = UrlEncoder.resolveRelative(this.baseUrl, imageSrc);
                final Image image = new CachedHttpManager().getImage(new URL(realSrc));
                return Maybe.ofNullable(image).map(new Mapper<Image, Pair<Dimension, ImageSource>>() {
                    @Override
                    public Pair<Dimension, ImageSource> apply(Image img) {
                        // The size is measured through an ImageIcon that wraps the loaded image.
                        return Pair.of(IconSizeUtil.iconSize(new ImageIcon(img)).toDimension(),
                                       ImageSource.fromImage);
                    }
                });
            }
            catch (Exception e) {
                // Any failure in resolving, building the URL or loading falls back to no size.
                return Maybe.empty();
            }
        }
        return Maybe.empty();
    }

    private static int getIntAttribute(final HTML.Attribute key, final Map<Object, Object> attributes) {
        final CssLengthValue length;
        return ((length = CssLengthValue.parse(attributes.get(key))) == null) ? 0 : ((int) length.getValue());
    }

    /**
     * Clears all three keys first, so only the chosen key carries a real value. For example, index
     * 3 leaves float and align at "blank" and sets vertical-align to text-top.
     */
    protected final void applyAlignment(final Map<Object, Object> data) {
        clearAlignmentAttributes(data);
        switch (this.alignmentCombo.getSelectedIndex()) {
            // Index 0, and -1 when nothing is selected, keep the cleared state.
            default: {
                clearAlignmentAttributes(data);
                return;
            }
            case 1: {
                data.put(CSS.Attribute.FLOAT, "left");
                return;
            }
            case 2: {
                data.put(CSS.Attribute.FLOAT, "right");
                return;
            }
            case 3: {
                // Top is always saved as text-top and bottom as text-bottom, although loading
                // accepts both forms.
                data.put(CSS.Attribute.VERTICAL_ALIGN, "text-top");
                return;
            }
            case 4: {
                data.put(CSS.Attribute.VERTICAL_ALIGN, "middle");
                return;
            }
            case 5: {
                data.put(CSS.Attribute.VERTICAL_ALIGN, "text-bottom");
                return;
            }
        }
    }
    
    
}
