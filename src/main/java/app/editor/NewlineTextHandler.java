/*
 * Splits text at each newline, inserting every line with its newline and closing the implied block
 * after it; e.g. "a\nb" inserts "a\n", closes, then inserts "b" with no close.
 */
package app.editor;

import javax.swing.text.html.HTML;

public final class NewlineTextHandler extends BaseTagHandler
{

  @Override
  public final void handleText(final ElementSpecRulesEngine engine, final char[] characters)
  {
    int lastEnd = 0;
    for (int i = 0; i < characters.length; i++)
    {
      if (characters[i] == '\n')
      {
        engine.insertText(characters, lastEnd, i - lastEnd + 1, true);
        lastEnd = i + 1;

        //  Close Implied block after every line.
        engine.closeTag(HTML.Tag.IMPLIED);
      }
    }
    if (characters.length - lastEnd > 0)
    {
      engine.insertText(characters, lastEnd, characters.length - lastEnd, true);
    }
  }

}
