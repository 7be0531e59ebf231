/*
 * Drops the start and end tags it handles and hands their text and comment content to the engine
 * as style rules, so text wrapped in an HTML comment is kept just like plain text.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class DiscardTagHandler extends BaseTagHandler
{

  @Override
  public final void handleStartTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    //  Ignore.
  }

  @Override
  public final void handleEndTag(final ElementSpecRulesEngine engine, final HTML.Tag tag)
  {
    //  Ignore.
  }

  @Override
  public final void handleText(final ElementSpecRulesEngine engine, final char[] characters)
  {
    engine.addStyleRule(new String(characters));
  }

  @Override
  public final void handleComment(final ElementSpecRulesEngine engine, final char[] characters)
  {
    engine.addStyleRule(new String(characters));
  }

}
