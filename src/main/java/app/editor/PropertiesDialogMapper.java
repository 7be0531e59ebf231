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

/**
 * Builds and shows the properties window for a found section element.
 */
final class PropertiesDialogMapper implements Mapper<Pair<SectionTag, Element>, Maybe<PropertiesWindow>> {

   private EditLivePane editorPane;
   final DocumentModifier modifier;
   private ActionManager actionManager;

   PropertiesDialogMapper(final EditLivePane editorPane, final ActionManager actionManager, final DocumentModifier modifier) {
      this.editorPane = editorPane;
      this.actionManager = actionManager;
      this.modifier = modifier;
   }

   @Override
   public final Maybe<PropertiesWindow> apply(final Pair<SectionTag, Element> found) {
      final Element element = found.second;

      PropertyMap model = new PropertyMap(PropertiesDialog.attributeValues(element));
      // The window's owner is a Dialog when the editor sits in one, otherwise it is cast to Frame.
      Window parentFrame = ComponentSetup.windowFor((Component) editorPane);
      SectionInfo sectionInfo = SectionInfo.forSection(found.first);

      AttributeModelBuilder cm = new AttributeModelBuilder(actionManager, editorPane.getLorvoriaDocument());
      HTML.Tag elementTag = ElementUtils.getTag(element);
      // A missing class attribute reaches buildClassName as null.
      String elementClassAttribute = (String)element.getAttributes().getAttribute(HTML.Attribute.CLASS);
      String elementClass = AttributeModelBuilder.buildClassName(elementTag, elementClassAttribute);
      PropertiesWindow window = parentFrame instanceof Dialog
                                    ? new PropertiesWindow((Dialog)parentFrame, model, sectionInfo, cm, elementClass, elementTag)
                                    : new PropertiesWindow((Frame) parentFrame, model, sectionInfo, cm, elementClass, elementTag);
      // Edits are applied only when OK is pressed.
      window.addOkListener(new PropertiesListener(this, model, element, window));
      // Shown before returning, so callers attach further listeners to an open window.
      window.setVisible(true);
      return Maybe.<PropertiesWindow>some(window);
   }
}
