/*
 * Pairs a document Element with a name and a display text; keys compare and hash by name alone,
 * ignoring case, and toString gives the display text.
 */
package app.editor;

import javax.swing.text.Element;

public final class ElementKey
{

  private final Element element;
  private final String displayText, name;

  public ElementKey(final String name, final String displayText, final Element element)
  {
    this.name = name;
    this.displayText = displayText;
    this.element = element;
  }

  public final String getName()
  {
    return name;
  }

  @Override
  public final boolean equals(final Object obj)
  {
    return obj instanceof ElementKey && name.equalsIgnoreCase(((ElementKey) obj).name);
  }

  @Override
  public final int hashCode()
  {
    // Hashes case-folded code points with the String hash formula, so "AB" and "ab" both give
    // 31*97+98 = 3105, in line with equals.
    int h = 0;
    for (int i = 0; i < name.length(); )
    {
      final int cp = name.codePointAt(i);
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
      i += Character.charCount(cp);
    }
    return h;
  }

  @Override
  public final String toString()
  {
    return displayText;
  }

  public final Element getElement()
  {
    return element;
  }

}
