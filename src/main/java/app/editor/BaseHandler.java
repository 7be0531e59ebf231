/*
 * Resolves a base tag's href against the editor document's current base, stores the result as the
 * new base and marks the document changed; with no superclass handling, nothing is emitted for the
 * tag.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

/**
 * Handles javax.swing.text.html.HTML.Tag.BASE objects. Sets the <code>Base</code> attribute in the
 * document. The base tag.
 */
public class BaseHandler extends BaseTagHandler {
  private static final Log log = LogFactory.getLog(BaseHandler.class);

  @Override
  public final void handleSimpleTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    String baseUrlTxt = (String)a.getAttribute(HTML.Attribute.HREF);
    try {
      EditorDocument doc = out.getEditor();
      URL docBase = doc.getBase();
      doc.setBase(new URL(docBase, baseUrlTxt));
      doc.markChanged();
    } catch (MalformedURLException err) {
      // On a bad href only this log entry happens and the old base stays, because setBase is
      // reached only after the new URL parses.
      log.error("Invalid base URL: " + baseUrlTxt);
    }
  }
}
