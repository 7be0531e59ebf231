/*
 * Writes the dialog's edits back to the element when the dialog fires an action. Width, float and
 * id are set from the model's values, or removed when the model lacks them. The class is taken
 * from the selected combo item. All changes go to the DocumentModifier in one setElementAttributes
 * call.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

final class PropertiesListener implements ActionListener {

   private PropertiesDialogMapper owner;
   private SectionDialogModel model;
   private Element element;
   private SectionDialog dialog;

   PropertiesListener(final PropertiesDialogMapper owner, final SectionDialogModel model, final Element element, final SectionDialog dialog) {
      this.owner = owner;
      this.model = model;
      this.element = element;
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(final ActionEvent e) {
      Map<? extends Object, ?> values = model.getAttributes();
      // The modifier comes from the owning mapper, the same one passed to showPropertiesDialog.
      setAttributes(values, element, owner.modifier);
   }

   private void setAttributes(final Map<? extends Object, ?> values,
                              final Element element,
                              final DocumentModifier modifier) {
      MutableAttributeSet atts = new AttributeSetImpl();
      List<Object> attsToRemove = new ArrayList<Object>();

      copyAttribute(CSS.Attribute.WIDTH, values, atts, attsToRemove);
      copyAttribute(CSS.Attribute.FLOAT, values, atts, attsToRemove);
      copyAttribute(HTML.Attribute.ID, values, atts, attsToRemove);
      // get the class out of the dialog
      ClassItem selectedItem = (ClassItem)dialog.floatCombo.getModel().getSelectedItem();
      // A null class name removes the class attribute; any other value replaces it.
      String value = selectedItem.getClassName();
      if (value == null) attsToRemove.add(HTML.Attribute.CLASS);
      else atts.addAttribute(HTML.Attribute.CLASS, value);

      // Additions and removals are applied together in a single call to the modifier.
      modifier.setElementAttributes(element, atts, attsToRemove);
   }

   private static void copyAttribute(final Object attributeKey, final Map<? extends Object, ?> values,
                                     final MutableAttributeSet atts, final List<Object> attsToRemove) {
      // Removal depends on whether the key is present, not on its value: a key mapped to null is
      // added with a null value. For example, values holding only id "x" add id "x" and remove
      // width and float.
      if (!values.containsKey(attributeKey)) attsToRemove.add(attributeKey);
      else atts.addAttribute(attributeKey, values.get(attributeKey));
   }
}
