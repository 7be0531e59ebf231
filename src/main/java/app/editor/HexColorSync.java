/*
 * Keeps a hex text field and a JColorChooser showing the same colour. The constructor registers
 * only on the chooser's selection model. The DocumentListener methods run only once this object is
 * also added to the field's document.
 */
package app.editor;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is responsible for synchronising between {@link JTextField} and {@link JColorChooser}.
 *
 */
public final class HexColorSync implements ChangeListener, DocumentListener {

   /**
    * The text field associated with the colour chooser
    */
   private final JTextField hexField;

   /**
    * The colour chooser associated with the text field
    */
   private final JColorChooser chooser;

   /**
    * Set while applyHexText pushes a colour into the chooser. The resulting stateChanged then does
    * not write back into the field, whose document is still notifying its listeners.
    */
   private boolean updating;

   public HexColorSync(JColorChooser chooser, JTextField hexField) {
      this.chooser = chooser;
      this.hexField = hexField;
      this.chooser.getSelectionModel().addChangeListener(this);
   }

   @Override
   public final void stateChanged(ChangeEvent event) {
      if (!updating) {
         Color color = chooser.getColor();
         String r = Integer.toString(color.getRed(), 16);
         String g = Integer.toString(color.getGreen(), 16);
         String b = Integer.toString(color.getBlue(), 16);
         // Pads each channel to two digits: red 10 gives "a" and then "0a".
         if (r.length() < 2) r = "0" + r;
         if (g.length() < 2) g = "0" + g;
         if (b.length() < 2) b = "0" + b;
         hexField.setText(r + g + b);
      }
   }

   @Override
   public final void changedUpdate(DocumentEvent e) {
      applyHexText();
   }

   @Override
   public final void insertUpdate(DocumentEvent e) {
      applyHexText();
   }

   @Override
   public final void removeUpdate(DocumentEvent e) {
      applyHexText();
   }

   private void applyHexText() {
      updating = true;
      StringBuilder r = new StringBuilder(hexField.getText());
      while (r.length() < 6) r.append('0');
      Color c = new Color(
         Integer.parseInt(r.substring(0, 2), 16),
         Integer.parseInt(r.substring(2, 4), 16),
         Integer.parseInt(r.substring(4, 6), 16)
      );
      chooser.setColor(c);
      updating = false;
   }

}
