/*
 * Starts a decoration action from the editor's input text-decoration, copying it both directly and
 * inside a nested SPAN set; with no decoration it returns the default set unchanged.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public abstract class DecorationBase extends CharacterFormatAction {
  @Override
  protected final MutableAttributeSet createAttributes(EditLivePane editor) {
    Object textDecoration = editor.getInputAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION);
    MutableAttributeSet atts = AttributeCopier.createDefault();
    if (textDecoration != null) {
      atts.addAttribute(CSS.Attribute.TEXT_DECORATION, textDecoration);
      MutableAttributeSet spanAtts = AttributeCopier.createDefault();
      spanAtts.addAttribute(CSS.Attribute.TEXT_DECORATION, textDecoration);
      atts.addAttribute(HTML.Tag.SPAN, spanAtts);
    }
    return atts;
  }
}
