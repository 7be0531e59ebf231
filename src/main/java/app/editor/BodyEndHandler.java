/*
 * On the body end tag, asks the writer to finish before the inherited end-tag handling runs.
 */
package app.editor;

import javax.swing.text.html.HTML.Tag;

/**
 * Handles javax.swing.text.html.HTML.Tag.BODY objects.
 */
public final class BodyEndHandler extends BaseTagHandler {

  @Override
  public final void handleEndTag(ElementSpecRulesEngine out, Tag t) {
    out.finish();
    super.handleEndTag(out, t);
  }
}
