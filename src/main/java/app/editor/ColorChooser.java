package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This component produces a colour field component; a label, popout button and text field. When the popout button is
 * pressed, menu choices are presented to the user, selecting any of which changes the contents of the value text field.
 *
 */
public class ColorChooser {
   private static final Log LOG = LogFactory.getLog(ColorChooser.class);

   private final EditorController editor;
   private ColorParser value;
   private CapsuleActionButton popoutButton;
   private boolean popoutCreated;
   private final Component owner;
   private JLabel label;
   private ImageIcon icon;
   private ColorSwatchField colorField;
   private JPanel popoutPanel;

    public ColorChooser(final Component owner, final EditorController editor, boolean isTable) {
       this.owner = owner;
       this.editor = editor;

       String s = isTable ? "colour_chooser_table_16.png" : "colour_chooser_16.png";
       URL resource = ColorChooser.class.getResource(s);
       icon = new ImageIcon(resource);

       label = ComponentFactory.newLabel();
       label.setText(ResourceStrings.getString(290) + ':');

       // Use ColorSwatchField so that text field (non-gtk) or Label (gtk) can be created depending on look & feel
       final boolean useLabel = "gtk look and feel".equalsIgnoreCase(UIManager.getLookAndFeel().getName());
       colorField = useLabel ? ColorSwatchField.createLabelView() : ColorSwatchField.createTextFieldView();

       DefaultState state = new DefaultState();
       // Shows the default text without going through setValue, so value stays null and
       // getValueText returns null until the first setValue.
       colorField.setValue(state);

       // The first button has no No Change entry; setValue rebuilds it with one when a no-change
       // value first arrives.
       createPopoutButton(false);
    }

   /**
    * Constructs the popout button.
    */
   private void createPopoutButton(boolean includeNoChanged) {
      // Records whether the current button includes No Change, so setValue rebuilds it at most
      // once.
      popoutCreated = includeNoChanged;

      final ActionListener listener = new ActionListener() {
         @Override
         public final void actionPerformed(ActionEvent event) {
            String actionCommand = event.getActionCommand();
            // entries without a command let the user pick a colour
            if (actionCommand == null) {
               // A null result leaves the current value unchanged.
               actionCommand = ComponentSetup.chooseColorHex(owner);
            }
            if (actionCommand != null) {
               try {
                  // Any parse or update failure is logged at debug level and the previous value is
                  // kept.
                  setValue(ColorParser.parse(actionCommand));
               } catch (Exception e) {
                  LOG.debug(e);
               }
            }
         }
      };
      final ColorPopoutActionList popoutList = new ColorPopoutActionList(editor.getConfig(), icon, listener, includeNoChanged);

      popoutButton = CapsuleActionButton.createDefault(popoutList, StyleFactory.defaultSettings,
              ColorSwatchMenu.popoutFactory(popoutList));
      ComponentLabeler.setAccessibleLabel(popoutButton, ResourceStrings.getString(863));
   }

   /**
    * Adds the colour field to the supplied {@link Container}.
    *
    * @param container the container to add the components to
    */
    public final void layout(Container container) {

      // One constraints object is reused for all three adds; GridBagLayout copies the constraints
      // on each add, so later changes do not affect earlier components.
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridheight = 1;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weighty = 0.0d;

      // The label spans two columns with a 20 pixel left indent.
      constraints.gridwidth = 2;
      constraints.insets.left = 20;
      constraints.insets.right = 0;
      container.add(label, constraints);

      constraints.gridwidth = 1;
      constraints.insets.left = 0;
      constraints.insets.right = 0;
      container.add(colorField.getComponent(), constraints);

      popoutPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
      popoutPanel.add(popoutButton);
      // Fixes the minimum size so the popout button is never squeezed below its preferred size.
      popoutPanel.setMinimumSize(popoutPanel.getPreferredSize());

      constraints.weightx = 0;
      // REMAINDER makes the popout panel the last cell of the row.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.insets.left = 5;
      container.add(popoutPanel, constraints);

      popoutButton.setName("colorPopoutButton");
   }

   /**
    * @return the popout button
    */
   public final CapsuleActionButton getPopoutButton() {
      return popoutButton;
   }

   /**
    * Sets the colour field to display the supplied value.
    *
    * @param newValue the value of the color field
    */
   public final void setValue(ColorParser newValue) {

      // Only a no-change value yields true.
      Boolean noChange = newValue.matchValues(true, false, false);
      if (noChange && !popoutCreated) {
         // This replaces popoutButton with a new instance and swaps it into the panel added by
         // layout, if any; a button returned earlier by getPopoutButton is a different object.
         CapsuleActionButton oldButton = popoutButton;
         createPopoutButton(true);
         if (popoutPanel != null) {
            popoutPanel.remove(oldButton);
            popoutPanel.add(popoutButton);
            popoutButton.setName("colorPopoutButton");
            popoutPanel.revalidate();
            popoutPanel.repaint();
         }
      }

      value = newValue;
      colorField.setValue(newValue);
      // Passes NO_CHANGE_KEY for no change, null for default and the raw colour string otherwise.
      ComponentSetup.applyBackgroundColor(editor, getValueText());
   }

   /**
    * @return the string value of the text field
    */
   public final String getValueText() {
      // Null before the first setValue call; the default state also reads as null.
      return value == null ? null :
        value.match(
                new DefaultValueMapper(),
                new NullValueMapper(),
                new StringValueMapper());
   }
}
