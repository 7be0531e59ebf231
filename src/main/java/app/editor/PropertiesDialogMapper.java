/*
 * Builds and shows a SectionDialog for a found section tag and element. The model is seeded with
 * the element's width, float and id, and the class choices come from the editor document. A
 * PropertiesListener is attached, which writes the model back through the modifier whenever the
 * dialog fires an action.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class PropertiesDialogMapper implements Mapper<Pair<SectionTag, Element>, Maybe<SectionDialog>> {

   private EditLivePane editorPane;
   /**
    * Package-visible so that PropertiesListener can reach the modifier through its owner.
    */
   final DocumentModifier modifier;
   private ActionManager actionManager;

   PropertiesDialogMapper(final EditLivePane editorPane, final ActionManager actionManager, final DocumentModifier modifier) {
      this.editorPane = editorPane;
      this.actionManager = actionManager;
      this.modifier = modifier;
   }

   @Override
   public final Maybe<SectionDialog> apply(final Pair<SectionTag, Element> found) {
      final Element element = found.second;

      SectionDialogModel model = new SectionDialogModel(PropertiesDialog.attributeValues(element));
      Window parentFrame = ComponentSetup.getAncestorWindow((Component) editorPane);
      SectionKind sectionInfo = SectionKind.forTag(found.first);

      AttributeModelBuilder cm = new AttributeModelBuilder(actionManager, editorPane.getLorvoriaDocument());
      HTML.Tag elementTag = ElementUtils.getTag(element);
      // This is null when the element has no class attribute, and it is passed on to
      // qualifiedTagName as it is.
      String elementClassAttribute = (String)element.getAttributes().getAttribute(HTML.Attribute.CLASS);
      String elementClass = AttributeModelBuilder.qualifiedTagName(elementTag, elementClassAttribute);
      // The dialog's owner depends on the window type: a Dialog is used as a Dialog, and any other
      // window is cast to Frame.
      SectionDialog window = parentFrame instanceof Dialog
                                    ? new SectionDialog((Dialog)parentFrame, model, sectionInfo, cm, elementClass, elementTag)
                                    : new SectionDialog((Frame) parentFrame, model, sectionInfo, cm, elementClass, elementTag);
      // The listener is attached before the dialog is shown, so actions fired while it is visible
      // are handled.
      window.addActionListener(new PropertiesListener(this, model, element, window));
      window.setVisible(true);
      return Maybe.<SectionDialog>some(window);
   }
}
