/*
 * Stores title text as the document's title property instead of inserting it; the start tag
 * becomes a simple tag and the end tag another simple tag carrying ENDTAG "true".
 */
package app.editor;

import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TitleHandler extends PassThroughTagHandler
{

  @Override
  public final void handleEndTag(final ElementSpecRulesEngine engine, final HTML.Tag tag)
  {
    final MutableAttributeSet attrs = new AttributeSetImpl();
    attrs.addAttribute(HTML.Attribute.ENDTAG, "true");
    engine.handleSimpleTag(tag, attrs);
  }

  @Override
  public final void handleText(final ElementSpecRulesEngine engine, final char[] characters)
  {
    engine.putProperty(Document.TitleProperty, new String(characters));
  }

}
