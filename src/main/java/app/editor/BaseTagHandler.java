/*
 * Default handler whose methods pass each parser event straight to the matching
 * ElementSpecRulesEngine call: start and end tags open and close, text and comments are inserted,
 * and simple tags go to the engine's own handleSimpleTag. Subclasses override single events to
 * drop, rewrite or redirect them, and flush and startBlock do nothing here.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public class BaseTagHandler
{

  @SuppressWarnings({"UnusedDeclaration"})
  public void handleStartTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    // Attributes reach the engine unchanged; subclasses that rewrite them call this method with
    // their own copy.
    engine.openTag(tag, attrs);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void handleEndTag(final ElementSpecRulesEngine engine, final HTML.Tag tag)
  {
    engine.closeTag(tag);
  }

  public void handleText(final ElementSpecRulesEngine engine, final char[] characters)
  {
    engine.insertText(characters);
  }

  public void handleComment(final ElementSpecRulesEngine engine, final char[] characters)
  {
    engine.insertComment(characters);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void flush(final ElementSpecRulesEngine engine)
  {
    //No-op, override as necessary.
  }

  public void handleSimpleTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    engine.handleSimpleTag(tag, attrs);
  }

  /**
   * Called when the handler's tag is the reader's first tag to insert; it opens nothing here.
   */
  public void startBlock(final ElementSpecRulesEngine engine)
  {
  }

}
