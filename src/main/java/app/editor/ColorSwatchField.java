package app.editor;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class provides the "value" field that is laid out next to the color popout button. It is backed either by a
 * {@link JTextField} or by a {@link JLabel}. The text field is disabled so that it is read only.
 *
 */
public abstract class ColorSwatchField {

   /**
    * Applies the mapper that matches the underlying component.
    *
    * @param <T> the intermediate value type that will be returned.
    * @param onTextField a mapper to be applied if the component is a text field
    * @param onLabel a mapper to be applied if the component is a label
    * @return the value returned from the mapper that was applied
    */
   public abstract  <T> T applyTo(Mapper<JTextField, T> onTextField, Mapper<JLabel, T> onLabel);

   /**
    * Constructs an instance whose underlying component is a text field. The text field is disabled and keeps its
    * foreground colour as the disabled text colour.
    *
    * @return an instance of {@link ColorSwatchField}
    */
   public static ColorSwatchField createTextFieldView() {
      JTextField textField = ComponentFactory.newTextField();

      // The field and the anonymous instance are made first because computeMinimumSize reaches the
      // component through applyTo on r.
      ColorSwatchField r = new ColorSwatchField() {
         @Override
         public final <T> T applyTo(Mapper<JTextField, T> onTextField, Mapper<JLabel, T> onLabel) {
            return onTextField.apply(textField);
         }
      };

      textField.setEnabled(false);
      textField.setHorizontalAlignment(SwingConstants.CENTER);
      // Keeps the normal foreground for disabled text so the read-only field does not look greyed
      // out.
      textField.setDisabledTextColor(textField.getForeground());
      // computeMinimumSize changes the text as it measures; setValue must be called afterwards to
      // show a real value.
      textField.setMinimumSize(r.computeMinimumSize());

      return r;
   }

   /**
    * Constructs an instance whose underlying component is a label.
    *
    * @return an instance of {@link ColorSwatchField}
    */
   public static ColorSwatchField createLabelView() {
      JLabel label = ComponentFactory.newLabel();

      ColorSwatchField r = new ColorSwatchField() {
         @Override
         public final <T> T applyTo(Mapper<JTextField, T> onTextField, Mapper<JLabel, T> onLabel) {
            return onLabel.apply(label);
         }
      };

      label.setOpaque(true);
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setMinimumSize(r.computeMinimumSize());

      return r;
   }

   // --- ACTUAL COLOR SWATCH FIELD IMPL ---

   private void setText(final String text) {
      applyTo(ComponentSetup.textSetter(text), ComponentSetup.labelTextSetter(text));
   }

   /**
    * @return the component used to back the colour swatch
    */
   public final JComponent getComponent() {
      // Both branches return the backing component itself, typed as JComponent.
      return applyTo(Identity.identity(), Identity.identity());
   }

   /**
    * Sets the color field to display the supplied value.
    *
    * @param value the value of the color field
    */
   public final void setValue(ColorParser value) {
      setText(value.matchValues(ColorPopoutActionList.NO_CHANGE_KEY, ColorPopoutActionList.DEFAULT_KEY, "\uFEFF"));

      JComponent component = getComponent();
      // Both special states paint white; a colour string CssColorParser cannot convert gives a
      // null background.
      Mapper<Unit, Color> white = Functions.constant(Color.WHITE);
      component.setBackground(value.match(white, white, new StringToColorConverter()));

   }

   /**
    * Takes the larger of the two special labels' sizes so switching between them never shrinks the
    * field. Example: 60x20 and 80x18 give 80x20.
    */
   private Dimension computeMinimumSize() {
      setText(ColorPopoutActionList.DEFAULT_KEY);
      Dimension defaultSize = getComponent().getPreferredSize();

      setText(ColorPopoutActionList.NO_CHANGE_KEY);
      Dimension noChangeSize = getComponent().getPreferredSize();

      int h = Math.max(defaultSize.height, noChangeSize.height);
      int w = Math.max(defaultSize.width, noChangeSize.width);

      return new Dimension(w, h);
   }
}
