/*
 * Builds the models behind form controls and stores them in the tag's attributes under
 * StyleConstants.ModelAttribute. A single input tag gets a ToggleButtonModel added to the
 * RadioGroup under its name when it is a radio, or a PlainDocument holding its value attribute
 * when it is text. A start and end tag pair works in order: the start tag copies its attributes
 * and creates the document, text is appended to it, and the end tag emits the copy as a simple
 * tag.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

public class InputHandler extends BlockHandler {
  private static final Log log = LogFactory.getLog(InputHandler.class);
  private Document model;
  private MutableAttributeSet attributes;
  private final RadioGroup radioGroup;

  public InputHandler(RadioGroup radioGroup) {
    this.radioGroup = radioGroup;
  }

  @SuppressWarnings("static-access")
  @Override
  public final void handleSimpleTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    final String att = (String)a.getAttribute(HTML.Attribute.TYPE);
    if ("radio".equalsIgnoreCase(att)) {
      JToggleButton.ToggleButtonModel bm = new JToggleButton.ToggleButtonModel();
      radioGroup.add(bm, (String)a.getAttribute(HTML.Attribute.NAME));
      a.addAttribute(StyleConstants.ModelAttribute, bm);
    } else if (att == null || "text".equalsIgnoreCase(att)) {
      model = createDocument(a);
      insertValue((String)a.getAttribute(HTML.Attribute.VALUE));
      a.addAttribute(HTML.Attribute.TYPE, "text");
    }
    // Size is kept only for text and password inputs; an omitted type counts as text because the
    // check uses the current value.
    if (a.isDefined(HTML.Attribute.SIZE)) {
      // Example: type password with size 20 keeps the size; type checkbox loses it.
      boolean save = "text".equalsIgnoreCase((String)a.getAttribute(HTML.Attribute.TYPE)) || "password".equalsIgnoreCase(att);
      if (!save) {
        a.removeAttribute(HTML.Attribute.SIZE);
      }
    }
    super.handleSimpleTag(out, t, a);
  }

  @Override
  public final void handleStartTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    attributes = AttributeSetCopier.copy(a);
    model = createDocument(attributes);
  }

  @Override
  public final void handleText(ElementSpecRulesEngine out, char txt[]) {
    insertValue(new String(txt));
  }

  @Override
  public final void handleEndTag(ElementSpecRulesEngine out, Tag t) {
    // Relies on handleStartTag having set attributes, which already holds the filled model.
    super.handleSimpleTag(out, t, attributes);
  }

  private void insertValue(String value) {
    if (value != null) {
      try {
        Document doc = model;
        // Appends at the end, so several text chunks join in arrival order.
        doc.insertString(doc.getLength(), value, new AttributeSetImpl());
      } catch (BadLocationException err) {
        log.error("Couldn't insert value into model", err);
      }
    }
  }

  private static Document createDocument(MutableAttributeSet a) {
    PlainDocument doc = new PlainDocument();
    a.addAttribute(StyleConstants.ModelAttribute, doc);
    return doc;
  }
}
