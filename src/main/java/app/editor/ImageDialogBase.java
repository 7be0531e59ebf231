/*
 * Base dialog that pairs a colour chooser with an optional background image address, which
 * subclasses lay out and load. A tri-state checkbox controls the address field through
 * updateImageEnabled. The browse button opens an ImageInsertDialog, and a non-empty result from it
 * switches the image on. OK listeners and the accepted flag come from the shared
 * DialogButtonPanel, and subclasses call addToLayout to place the colour chooser.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public abstract class ImageDialogBase extends JDialog {
   public final TriStateCheckBox useImageCheckBox = ComponentFactory.newNamedTriStateCheckBox("useImage", ResourceStrings.getString(1228));
   public final JTextField imageAddressField = ComponentFactory.withName(ComponentFactory.newTextField(), "imageAddress");
   public final JButton browseButton = ComponentFactory.newButton();

   protected final EditorController editorContext;
   /**
    * Not set by this class; subclasses assign it. browseForImage dereferences it, so it must be
    * set before the browse button can be used.
    */
   protected EditorDocument editor;
   protected final JLabel imageLabel = ComponentFactory.newLabel();
   final JSeparator imageSeparator = new JSeparator();
   protected final JPanel imagePanel = new JPanel();
   public ColorChooser colorChooser;
   public final DialogButtonPanel buttonPanel = new DialogButtonPanel(this);

   public ImageDialogBase(Frame frame, EditorController editorContext) {
      super(frame);
      this.editorContext = editorContext;
      setResizable(false);
      ComponentLabeler.setAccessibleLabel(imageAddressField, ResourceStrings.getString(1228));
      colorChooser = new ColorChooser(this, this.editorContext, true);

      useImageCheckBox.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
               updateImageEnabled();
            }
         }
      );
      useImageCheckBox.setNextFocusableComponent(imageAddressField);
      imageAddressField.setNextFocusableComponent(browseButton);
      // The address starts disabled, and also read-only when configuration disallows
      // user-specified images; the checkbox or a browse result can enable it later.
      imageAddressField.setEnabled(false);
      if (!editorContext.getConfig().isAllowUserSpecifiedImages()) {
         imageAddressField.setEditable(false);
      }
      browseButton.setText(ResourceStrings.getString(28));
      browseButton.addActionListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
               browseForImage();
            }
         }
      );
   }

   public final boolean isImageValid() {
      return buttonPanel.isAccepted();
   }

   public final void addImageListener(ActionListener listener) {
      buttonPanel.addOkListener(listener);
   }

   public final ImageInsertDialog browseForImage() {
      String baseString = "";
      if (editor.getBase() != null)
         baseString = editor.getBase().toExternalForm();
      final ImageInsertDialog dialog = new ImageInsertDialog(JOptionPane.getFrameForComponent(this), editorContext, baseString, ResourceStrings.getString(1229));
      dialog.addOkListener(
         new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
               final String src = dialog.getSrc();
               // An empty source changes nothing. A non-empty one ticks the box and makes the
               // field enabled and editable, even when configuration disallows typed addresses.
               // When there is no base URL, the image dialog was given an empty string rather than
               // null.
               if (!src.isEmpty()) {
                  useImageCheckBox.setSelected(true);
                  imageAddressField.setEnabled(true);
                  imageAddressField.setEditable(true);
                  imageAddressField.setText(src);
               }
            }
         }
      );
      dialog.setVisible(true);
      return dialog;
   }

   protected final void updateImageEnabled() {
      // Editing is allowed only when the box is selected and in state 2. State 1 also clears the
      // address, and every other case just disables the field.
      if (useImageCheckBox.isSelected() && useImageCheckBox.getState() == 2) {
         imageAddressField.setEnabled(true);
         imageAddressField.setEditable(true);
      } else {
         if (useImageCheckBox.getState() == 1) {
            imageAddressField.setText("");
         }
         imageAddressField.setEnabled(false);
         if (!editorContext.getConfig().isAllowUserSpecifiedImages()) {
            imageAddressField.setEditable(false);
         }
      }
   }

   protected final void addToLayout(Container contentPane) {
      colorChooser.layout(contentPane);
   }

   /**
    * Parses the string with ColorParser and sets the result as the colour chooser's value; no
    * image control is touched.
    */
   public final void setPreviewImage(String bg) {
      colorChooser.setValue(ColorParser.parse(bg));
   }
}
