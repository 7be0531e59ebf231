/*
 * Watches simple tags for a default-style http-equiv declaration and passes its content to the
 * linked style sheet loader as the key to select, then lets the tag through to the engine as
 * usual.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class DefaultStyleMetaHandler extends BaseTagHandler
{

  private final LinkedStyleSheetLoader styleSink;

  public DefaultStyleMetaHandler(final LinkedStyleSheetLoader styleSink)
  {
    this.styleSink = styleSink;
  }

  @Override
  public final void handleSimpleTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    final String httpEquiv = (String) attrs.getAttribute(HTML.Attribute.HTTPEQUIV);
    // equalsIgnoreCase is false for a null header, so tags without http-equiv only pass through.
    if ("default-style".equalsIgnoreCase(httpEquiv))
    {
      styleSink.selectKey((String) attrs.getAttribute(HTML.Attribute.CONTENT));
    }
    super.handleSimpleTag(engine, tag, attrs);
  }

}
