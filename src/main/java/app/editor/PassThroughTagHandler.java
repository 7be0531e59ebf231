/*
 * Emits each start tag as a simple tag on the engine and ignores end tags unless a subclass
 * overrides handleEndTag.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class PassThroughTagHandler extends BlockHandler
{

  @Override
  public final void handleStartTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    engine.handleSimpleTag(tag, attrs);
  }

  @Override
  public void handleEndTag(final ElementSpecRulesEngine engine, final HTML.Tag tag)
  {
    //default do nothing, override as necessary.
  }

}
