/*
 * Table properties dialog that reads an attribute map keyed by CSS and HTML constants and fills
 * the alignment, padding, spacing, border, size, style class, colour, image, summary and caption
 * controls from it. The constructor lays the controls out in a grid, loads values from a private
 * copy of the map, and registers a close check that asks for confirmation before a changed caption
 * is accepted. getAttributes then writes the controls back into that copy in place. Cleared
 * numeric and size fields become the string "blank", cleared text and image values become null,
 * and the legacy HTML colour, image and size keys are nulled or blanked so the CSS keys carry the
 * values.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TablePropertiesDialog extends ImageDialogBase {
   private static final Log log = LogFactory.getLog(TablePropertiesDialog.class);

   /**
    * Copy of the given attributes; updated and returned by getAttributes.
    */
   private final Map<Object, Object> originalAttributes;

   private JLabel headerLabel = ComponentFactory.newLabel();
   private JLabel alignmentLabel = ComponentFactory.newLabel(ResourceStrings.getString(1495));
   private JLabel tableAlignmentLabel = ComponentFactory.newLabel(ResourceStrings.getString(1597));
   private JLabel cellPaddingLabel = ComponentFactory.newLabel(ResourceStrings.getString(31));
   private JLabel cellSpacingLabel = ComponentFactory.newLabel(ResourceStrings.getString(33));

   private JLabel secondHeaderLabel = ComponentFactory.newLabel();
   private JLabel borderLabel = ComponentFactory.newLabel(ResourceStrings.getString(24));
   private JLabel footerLabel = ComponentFactory.newLabel();
   private JLabel summaryLabel = ComponentFactory.newLabel(ResourceStrings.getString(1457));
   private JLabel captionLabel = ComponentFactory.newLabel(ResourceStrings.getString(1464) + ':');

   private JTextField summaryField = ComponentFactory.newTextField(summaryLabel);
   public final JTextField captionField = ComponentFactory.newNamedTextField(0, "captionField", captionLabel);
   public final JTextField cellSpacingField = ComponentFactory.newTextField(cellSpacingLabel);

   private JTextField cellPaddingField = ComponentFactory.newTextField(cellPaddingLabel);
   private JTextField borderField = ComponentFactory.newTextField(borderLabel);

   private JComboBox alignmentBox = ComponentFactory.newLabeledComboBox("alignmentBox", alignmentLabel);
   private JComboBox tableAlignmentBox = ComponentFactory.newLabeledComboBox("tableAlignmentBox", tableAlignmentLabel);

   private NumericDocument cellPaddingDocument = new NumericDocument();
   private NumericDocument cellSpacingDocument = new NumericDocument();
   private NumericDocument borderDocument = new NumericDocument();
   private NumericDocument heightDocument = new NumericDocument();
   private NumericDocument widthDocument = new NumericDocument();

   private JComboBox widthUnitBox = ComponentFactory.newNamedComboBox("jcomboWidth");
   private JComboBox heightUnitBox = ComponentFactory.newNamedComboBox("jcomboHeight");

   private JTextField heightField = ComponentFactory.newTextField(5);
   private JTextField widthField = ComponentFactory.newTextField(5);

   private JCheckBox heightCheckBox = ComponentFactory.newCheckBox(ResourceStrings.getString(228), true);
   private JCheckBox widthCheckBox = ComponentFactory.newCheckBox(ResourceStrings.getString(230), true);

   /**
    * Groups the width checkbox, field and unit box. applyAttributeValue fills it at load, and
    * putSizeAttribute reads isValid and getValue back from it.
    */
   private final SizeControl widthGroup = SizeControlFactory.createSizeControl(widthCheckBox, widthField, widthUnitBox, "width", cellSpacingField, heightCheckBox);
   /**
    * Same grouping for height. Both groups are built in field initialisers, so they exist before
    * the constructor loads values into them.
    */
   private final SizeControl heightGroup = SizeControlFactory.createSizeControl(heightCheckBox, heightField, heightUnitBox, "height", widthUnitBox, borderField);

   private JSeparator headerSeparator = new JSeparator();
   private JSeparator subheaderSeparator = new JSeparator();
   private JSeparator bottomSeparator = new JSeparator();
   private JSeparator footerSeparator = new JSeparator();

   public final JCheckBox collapseBorderCheckBox = ComponentFactory.newCheckBox();

   private final OperationManager operationManager;

   private final AttributeModelBuilder styleModelSource;
   private JComboBox tableStyleBox;
   /**
    * Name passed to createComboModelForName to build the table style list; the selected ClassItem
    * becomes the class attribute in getAttributes.
    */
   private final String tableStyleKey;


   /**
    * The original caption text, for distinguishing whether it has been changed.
    */
   private String originalCaption = "";
   /**
    * True when configuration is not full layout. It decides whether the table alignment row is
    * shown and whether an empty label pair pads the row lists.
    */
   private final boolean simplifiedLayout;
   private GridBagHelper layoutManager;

   public TablePropertiesDialog(Frame frame, Map<Object, Object> attributes, EditorController editorContext,
                                EditorDocument editor, OperationManager operationManager, AttributeModelBuilder styleModelSource, String tableStyleKey) {
      super(frame, editorContext);
      this.styleModelSource = styleModelSource;
      this.tableStyleKey = tableStyleKey;
      this.editor = editor;
      this.operationManager = operationManager;
      this.simplifiedLayout = !editorContext.getConfig().isFullLayout();
      // At this point the copy holds the same entries as attributes. That is why the loaders test
      // attributes but read originalAttributes, and why edits made later never reach the caller's
      // map.
      this.originalAttributes = new HashMap<Object, Object>(attributes);

      // Any exception while building or loading is logged and swallowed, leaving the dialog with
      // whatever had been set up. The caption validator below is still registered.
      try {
         getContentPane().setLayout(null);
         headerLabel.setText(ResourceStrings.getString(96));
         secondHeaderLabel.setText(ResourceStrings.getString(26));
         imageLabel.setText(ResourceStrings.getString(1458));

         cellSpacingField.setDocument(cellSpacingDocument);
         cellSpacingField.setHorizontalAlignment(SwingConstants.LEADING);
         cellPaddingField.setNextFocusableComponent(cellSpacingField);
         cellPaddingField.setDocument(cellPaddingDocument);
         cellPaddingField.setHorizontalAlignment(SwingConstants.LEADING);

         // Both combos get the same four items. Their order must match the indices in setAlignment
         // and storeAlignment: 1 left, 2 right, 3 center, and 0 stored as blank.
         populateAlignments(alignmentBox);
         populateAlignments(tableAlignmentBox);

         alignmentBox.setNextFocusableComponent(tableAlignmentBox);
         tableAlignmentBox.setNextFocusableComponent(cellPaddingField);

         ComponentSetup.packAndCenter(this);

         setTitle(ResourceStrings.getString(240));

         borderField.setDocument(borderDocument);
         borderField.setHorizontalAlignment(SwingConstants.LEADING);

         browseButton.setNextFocusableComponent(summaryField);
         summaryField.setNextFocusableComponent(captionField);

         collapseBorderCheckBox.setText(ResourceStrings.getString(1535));
         collapseBorderCheckBox.addActionListener(
            new ActionListener() {
               public final void actionPerformed(ActionEvent e) {
                  // Cell spacing is editable only while borders are not collapsed; the initial
                  // load below applies the same rule.
                  cellSpacingField.setEnabled(!collapseBorderCheckBox.isSelected());
               }
            }
         );
         widthField.setDocument(widthDocument);
         widthField.setHorizontalAlignment(SwingConstants.LEADING);
         heightField.setDocument(heightDocument);
         heightField.setHorizontalAlignment(SwingConstants.LEADING);
         footerLabel.setText(ResourceStrings.getString(296));

         final Container contentPane = getContentPane();
         layoutManager = new GridBagHelper(contentPane);
         layoutManager.addLabeledSeparator(headerLabel, headerSeparator);

         // In both layouts each list ends with exactly four entries, as the fixed indices 0 to 3
         // below require. Simplified layout gives alignment, table alignment, padding and spacing;
         // full layout gives alignment, padding, spacing and an empty label pair.
         final List<JComponent> left = new ArrayList<JComponent>(5);
         final List<JComponent> right = new ArrayList<JComponent>(5);
         addRowPair(left, right, alignmentLabel, alignmentBox);
         if (simplifiedLayout) {
            addRowPair(left, right, tableAlignmentLabel, tableAlignmentBox);
         }
         addRowPair(left, right, cellPaddingLabel, cellPaddingField);
         addRowPair(left, right, cellSpacingLabel, cellSpacingField);
         if (!simplifiedLayout) {
            addRowPair(left, right, ComponentFactory.newLabel(), ComponentFactory.newLabel());
         }

         // Interleaves the four label/control pairs with the width and height controls, so which
         // pair lands next to which size row depends on the list order built above.
         layoutManager.addRow(left.get(0), right.get(0));
         layoutManager.addFullRow(widthCheckBox);
         layoutManager.addRow(left.get(1), right.get(1));
         layoutManager.addPairRow(widthField, widthUnitBox);

         layoutManager.addRow(left.get(2), right.get(2));
         layoutManager.addFullRow(heightCheckBox);
         layoutManager.addRow(left.get(3), right.get(3));
         layoutManager.addPairRow(heightField, heightUnitBox);

         // The combo is created for table elements and then given a model chosen by tableStyleKey.
         // getAttributes casts its selected item to ClassItem, so the model must hold items of
         // that type.
         tableStyleBox = styleModelSource.createStyleCombo(Collections.singletonList(HTML.Tag.TABLE));
         DefaultComboBoxModel tableStyleModel = styleModelSource.createComboModelForName(tableStyleKey, HTML.Tag.TABLE);
         tableStyleBox.setModel(tableStyleModel);
         JLabel tableStyleLabel = ComponentFactory.newLabel(ResourceStrings.getString(305) + ':');

         layoutManager.addLabeledTrailingRow(tableStyleLabel, tableStyleBox);

         layoutManager.addLabeledSeparator(secondHeaderLabel, subheaderSeparator);
         layoutManager.addRow(borderLabel, borderField);
         layoutManager.addFullRow(collapseBorderCheckBox);


         layoutManager.addLabeledSeparator(footerLabel, footerSeparator);

         addToLayout(contentPane);
         PanelLayouts.layoutCheckRow(imagePanel, useImageCheckBox, imageAddressField, browseButton);
         layoutManager.addPanel(imagePanel);
         layoutManager.addLabeledSeparator(imageLabel, imageSeparator);

         layoutManager.addLabeledRow(summaryLabel, summaryField);

         layoutManager.addLabeledRow(captionLabel, captionField);

         layoutManager.addSeparator(bottomSeparator);

         final JPanel panel = buttonPanel.buildDefaultPanel();
         layoutManager.addTrailingRow(panel);

         pack();
         ComponentFactory.centerDialog(this);
         // Only a border-collapse value of collapse, in any case, ticks the box. Any other value
         // unticks it and re-enables cell spacing.
         if (attributes.containsKey(CssAttributes.borderCollapse)) {
            final String s = attributes.get(CssAttributes.borderCollapse).toString();
            boolean collapsed = "collapse".equalsIgnoreCase(s);
            collapseBorderCheckBox.setSelected(collapsed);
            cellSpacingField.setEnabled(!collapsed);
         }

         // CSS background-color wins over HTML bgcolor, as in every getAttributeValue lookup.
         String bg = getAttributeValue(attributes, CSS.Attribute.BACKGROUND_COLOR, HTML.Attribute.BGCOLOR);
         if (bg != null) {
            setPreviewImage(bg);
            colorChooser.setValue(ColorParser.parse(bg));
         }

         if (attributes.containsKey("summary")) {
            summaryField.setEnabled(true);
            summaryField.setEditable(true);
            summaryField.setText(attributes.get("summary").toString());
         }

         // The caption is keyed by the CAPTION tag rather than an attribute. Its loaded text
         // becomes the baseline the close check compares against.
         if (attributes.containsKey(HTML.Tag.CAPTION)) {
            originalCaption = attributes.get(HTML.Tag.CAPTION).toString();
            captionField.setText(originalCaption);
         }

         // A background image enables the image controls and makes the address editable, whatever
         // the configuration says, before the CSS wrapper is peeled off.
         String bgImage = getAttributeValue(attributes, CSS.Attribute.BACKGROUND_IMAGE, HTML.Attribute.BACKGROUND);
         if (bgImage != null) {
            useImageCheckBox.setSelected(true);
            imageAddressField.setEnabled(true);
            imageAddressField.setEditable(true);

            // Removes whitespace, a trailing semicolon and the url( ) wrapper, trimming after each
            // step, so a value such as url( 'bg.png' ); is reduced to 'bg.png' before the quotes
            // are handled.
            bgImage = bgImage.trim();
            bgImage = TextUtils.stripSuffix(bgImage, ";").trim();
            bgImage = TextUtils.stripSurrounding(bgImage, "url(", ")").trim();

            // trim quotes
            bgImage = TextUtils.stripPrefix(bgImage, "'");
            // A leading and a trailing quote of either style are stripped, so bg.png in single or
            // double quotes becomes bg.png.
            bgImage = TextUtils.stripPrefix(bgImage, "\"");
            bgImage = TextUtils.stripSuffix(bgImage, "'");
            bgImage = TextUtils.stripSuffix(bgImage, "\"");
            imageAddressField.setText(bgImage);
         }

         if (attributes.containsKey(HTML.Attribute.CELLSPACING)) {
            final String spacing = originalAttributes.get(HTML.Attribute.CELLSPACING).toString();
            cellSpacingField.setText(spacing);
         }
         loadTextField(attributes, cellSpacingField, HTML.Attribute.CELLSPACING);
         // HTML align feeds the table alignment box, while CSS text-align feeds the content
         // alignment box.
         if (attributes.containsKey(HTML.Attribute.ALIGN)) {
            final String align = originalAttributes.get(HTML.Attribute.ALIGN).toString();
            setAlignment(align, tableAlignmentBox);
         }
         if (attributes.containsKey(CSS.Attribute.TEXT_ALIGN)) {
            final String align = originalAttributes.get(CSS.Attribute.TEXT_ALIGN).toString();
            setAlignment(align, alignmentBox);
         }

         loadTextField(attributes, cellPaddingField, HTML.Attribute.CELLPADDING);
         loadTextField(attributes, borderField, HTML.Attribute.BORDER);
         // Width and height take the CSS value when present, otherwise the HTML one, and null when
         // neither exists.
         applyAttributeValue(attributes, widthGroup, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
         applyAttributeValue(attributes, heightGroup, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);

      } catch (Exception ex) {
         log.error("Unable to initialise Table Properties dialog", ex);
      }

      // Runs when the button panel checks whether the dialog may close. An unchanged caption
      // passes. A changed one needs confirmation through OperationMerger with message 1594, and a
      // refusal restores the original caption and returns false.
      CloseValidator heightValidator = new CloseValidator() {
         public final boolean canClose(JDialog dialog) {
            boolean validState;
            // originalCaption starts empty, so a table without a caption whose field is still
            // empty counts as unchanged.
            if (captionField.getText().equals(originalCaption)) {
               validState = true; // caption unchanged
            } else {
               validState = OperationMerger.confirmTrackedChangeWithMessage(captionField, TablePropertiesDialog.this.operationManager,
                  1594);
               if (!validState) {
                  resetCaption();
               }
            }

            return validState;
         }
      };

      buttonPanel.addValidator(heightValidator);
   }

   private void applyAttributeValue(Map<Object, Object> attributes, SizeControl sizeGroup, CSS.Attribute cssKey, HTML.Attribute htmlKey) {
      String attributeValue = getAttributeValue(attributes, cssKey, htmlKey);
      sizeGroup.applyString(attributeValue);
   }

   /**
    * Copies the value's string form into the field only when the key is present; otherwise the
    * field keeps its current text.
    */
   private void loadTextField(Map<Object, Object> attributes, JTextField field, Object key) {
      if (attributes.containsKey(key)) {
         final String spacing = originalAttributes.get(key).toString();
         field.setText(spacing);
      }
   }

   /**
    * Prefers the CSS key over the HTML key and returns null when neither is present. For example,
    * CSS width 50% together with HTML width 300 yields 50%. Values are read from the private copy,
    * which matches attributes until getAttributes changes it.
    */
   private String getAttributeValue(Map<Object, Object> attributes, Object cssKey, Object htmlKey) {
      String attributeValue;
      if (attributes.containsKey(cssKey)) {
         attributeValue = originalAttributes.get(cssKey).toString();
      } else if (attributes.containsKey(htmlKey)) {
         attributeValue = originalAttributes.get(htmlKey).toString();
      } else {
         attributeValue = null;
      }
      return attributeValue;
   }

   protected final void resetCaption() {
      captionField.setText(originalCaption);
   }

   /**
    * Case-insensitive inverse of storeAlignment. Any other value, justify for example, leaves the
    * current selection untouched.
    */
   private static void setAlignment(String s, JComboBox tableAlignment) {
      if ("left".equalsIgnoreCase(s)) {
         tableAlignment.setSelectedIndex(1);
      } else if ("right".equalsIgnoreCase(s)) {
         tableAlignment.setSelectedIndex(2);
      } else if ("center".equalsIgnoreCase(s)) {
         tableAlignment.setSelectedIndex(3);
      }
   }

   /**
    * Keeps the two lists the same length, so index i in each forms one row.
    */
   private static void addRowPair(List<JComponent> left, List<JComponent> right, JComponent label, JComponent control) {
      left.add(label);
      right.add(control);
   }

   private static void populateAlignments(JComboBox alignment) {
      alignment.addItem(ResourceStrings.getString(51));
      alignment.addItem(ResourceStrings.getString(97));
      alignment.addItem(ResourceStrings.getString(214));
      alignment.addItem(ResourceStrings.getString(34));
   }

   /**
    * Returns the same private map each time. Every call overwrites the previous results, and all
    * callers share that one instance.
    */
   public final Map<Object, Object> getAttributes() {
      // Put all of our settings into the existing map and return it.
      String spacing = cellSpacingField.getText();
      // An empty field is stored as the marker string blank rather than removed, so after this
      // call the key is always present.
      if (spacing.isEmpty()) {
         originalAttributes.put(HTML.Attribute.CELLSPACING, "blank");
      } else {
         originalAttributes.put(HTML.Attribute.CELLSPACING, spacing);
      }

      String padding = cellPaddingField.getText();
      if (padding.isEmpty()) {
         originalAttributes.put(HTML.Attribute.CELLPADDING, "blank");
      } else {
         originalAttributes.put(HTML.Attribute.CELLPADDING, padding);
      }

      String hardBorder = borderField.getText();
      if (hardBorder.isEmpty()) {
         originalAttributes.put(HTML.Attribute.BORDER, "blank");
      } else {
         try {
            originalAttributes.put(HTML.Attribute.BORDER, hardBorder);
         } catch (NumberFormatException ex) {
            log.error("Border size " + hardBorder + " is too large and therefore ignored");
         }
      }

      storeAlignment(alignmentBox, CSS.Attribute.TEXT_ALIGN);
      storeAlignment(tableAlignmentBox, HTML.Attribute.ALIGN);

      putSizeAttribute(originalAttributes, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, widthGroup);
      putSizeAttribute(originalAttributes, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, heightGroup);

      String summary = summaryField.getText();
      // An empty summary or caption is stored as a null value, not as the blank marker used for
      // numeric fields.
      if (summary.isEmpty())
         originalAttributes.put("summary", null);
      else
         originalAttributes.put("summary", summary);

      String caption = captionField.getText();
      if (caption.isEmpty())
         originalAttributes.put(HTML.Tag.CAPTION, null);
      else
         originalAttributes.put(HTML.Tag.CAPTION, caption);

      // HTML bgcolor is always cleared, and the chosen colour, if there is one, goes only to CSS
      // background-color.
      if (colorChooser.getValueText() == null) {
         originalAttributes.put(HTML.Attribute.BGCOLOR, null);
         originalAttributes.put(CSS.Attribute.BACKGROUND_COLOR, null);
      } else {
         originalAttributes.put(HTML.Attribute.BGCOLOR, null);
         originalAttributes.put(CSS.Attribute.BACKGROUND_COLOR, colorChooser.getValueText());
      }

      String bgImage = imageAddressField.getText();
      // The image is kept only when the box is ticked and the address is not empty. For example,
      // bg.png becomes url(bg.png) under the CSS key, and the HTML background key is always
      // nulled.
      if (useImageCheckBox.isSelected() && !bgImage.isEmpty()) {
         bgImage = "url(" + bgImage + ")";
         originalAttributes.put(HTML.Attribute.BACKGROUND, null);
         originalAttributes.put(CSS.Attribute.BACKGROUND_IMAGE, bgImage);
      } else {
         originalAttributes.put(HTML.Attribute.BACKGROUND, null);
         originalAttributes.put(CSS.Attribute.BACKGROUND_IMAGE, null);
      }

      // When unticked, null is written so the collapse setting is dropped rather than replaced by
      // another value.
      if (collapseBorderCheckBox.isSelected()) {
         originalAttributes.put(CssAttributes.borderCollapse, "collapse");
      } else {
         originalAttributes.put(CssAttributes.borderCollapse, null);
      }

      // Requires the style model's selected item to be a non-null ClassItem; its class name is
      // stored even when it is empty.
      String styleClass = ((ClassItem) tableStyleBox.getModel().getSelectedItem()).getClassName();
      originalAttributes.put(HTML.Attribute.CLASS, styleClass);

      return originalAttributes;
   }

   /**
    * The HTML key is always set to blank. The CSS key receives the group's getValue result when
    * the group is valid, and blank otherwise.
    */
   private static void putSizeAttribute(Map<Object, Object> attrs, Object htmlKey, Object cssKey, SizeControl size) {
      attrs.put(htmlKey, "blank");
      attrs.put(cssKey, size.isValid() ? size.getValue() : "blank");
   }

   private void storeAlignment(JComboBox alignmentBox, Object key) {
      // Index 0, or -1 when nothing is selected, falls through to the default case and stores
      // blank.
      switch (alignmentBox.getSelectedIndex()) {
         case 1: {
            originalAttributes.put(key, "left");
            break;
         }
         case 2: {
            originalAttributes.put(key, "right");
            break;
         }
         case 3: {
            originalAttributes.put(key, "center");
            break;
         }
         default: {
            originalAttributes.put(key, "blank");
         }
      }
   }

}
