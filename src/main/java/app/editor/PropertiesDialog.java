/*
 * Opens the section properties dialog for the element at the caret. It picks the last element of
 * the selection range when the caret ends in a branch, and otherwise the paragraph at the caret.
 * It then finds the first SectionTag whose tag encloses that element and passes the tag and
 * element to PropertiesDialogMapper, which builds and shows the dialog. With no enclosing section
 * it logs an error and returns empty. attributeValues gathers the width, float and id attributes
 * that the dialog edits.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.model.html.SectionTag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Shows a dialog with the properties of a HTML element.
 */
public final class PropertiesDialog {
   private static final Log log = LogFactory.getLog(PropertiesDialog.class);

   private PropertiesDialog() { }

   /**
    * Show a properties dialog for the current caret context.
    *
    * @return {@link SectionDialog}, to allow for connecting custom listeners. The return type is
    *           a Maybe since the showing of the dialog requires an enclosing HTML section.
    */
   public static Maybe<SectionDialog> showPropertiesDialog(final EditLivePane editorPane,
                                                              final DocumentModifier modifier,
                                                              final ActionManager actionManager) {
      final EditorCaret caret = editorPane.getLorvoriaCaret();
      final Element element;
      if (caret.endsInBranch()) {
         final List<?> rangeElements = caret.getRangeElements();
         // Takes the last element of the caret range, the one at the range's end.
         element = (Element) rangeElements.get(rangeElements.size() - 1);
      } else
         element = editorPane.getLorvoriaDocument().getParagraphElement(editorPane.getCaretPosition());

      final Mapper<SectionTag, Maybe<Element>> findSection = new Mapper<SectionTag, Maybe<Element>>() {
         @Override
         public final Maybe<Element> apply(final SectionTag section) {
            // A null from the ancestor search becomes an empty Maybe.
            return Maybe.ofNullable(ElementUtils.findAncestorByTag(section.tag, element));
         }
      };

      // The first section tag with an enclosing element wins.
      Maybe<Pair<SectionTag, Element>> found = Maybe.empty();
      // The search follows the declaration order of SectionTag.values(), so an earlier constant
      // wins even when a later constant's tag is a nearer ancestor.
      for (SectionTag section : Arrays.asList(SectionTag.values())) {
         Maybe<Element> find = findSection.apply(section);
         if (find.isPresent()) {
            found = Maybe.some(section).zipPair(find);
            break;
         }
      }

      // When a pair is found the mapper builds and shows the dialog; otherwise the thunk logs an
      // error and returns empty.
      return found.map(
                      new PropertiesDialogMapper(editorPane, actionManager, modifier)).orGet(
                      new Thunk() {
                         @Override
                         public Maybe<SectionDialog> get() {
                            // no enclosing element of a section type
                            Partials.apply(com.lorvoria.apache.commons.logging.ThrowableConsumer.forError(log,
                                           "Unable to find HTML section for properties dialog"), null);
                            return Maybe.empty();
                         }
                      }
                     );
   }

   private static void copyDefinedAttribute(final Map<Object, Object> values, final AttributeSet attributes, final Object key) {
      // Only defined keys are copied, so an attribute the element lacks is absent from the map
      // rather than mapped to null; PropertiesListener treats absence as removal.
      if (attributes.isDefined(key))
         values.put(key, attributes.getAttribute(key));
   }

   static Map<Object, Object> attributeValues(final Element element) {
      Map<Object, Object> elementValues = new HashMap<Object, Object>();
      // A null element gives an empty map, which PropertiesListener reads as removing width, float
      // and id.
      if(element != null) {
         AttributeSet a = element.getAttributes();
         copyDefinedAttribute(elementValues, a, CSS.Attribute.WIDTH);
         copyDefinedAttribute(elementValues, a, CSS.Attribute.FLOAT);
         copyDefinedAttribute(elementValues, a, HTML.Attribute.ID);
      }
      return elementValues;
   }
}
