/*
 * Renders a single tag as markup text: attribute pairs become name='value' with escaped values,
 * style pairs are folded into one trailing style attribute, and empty content yields a
 * self-closing tag.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * An html tag renderer
 */
public final class TagRenderer {
  public static String renderTag(final HTML.Tag tagName,
                                 final List<Pair<String, String>> attributes,
                                 final List<Pair<String, String>> styles,
                                 final String content) {
    return renderTag(tagName.toString(), attributes, styles, content);
  }

  public static String renderTag(final String tagName, final List<Pair<String, String>> attributes, final List<Pair<String, String>> styles, final String content) {
    // Styles are joined with no separator because each pair already ends in a semicolon; for
    // example (color, red) and (margin, 0) give style='color:red;margin:0;'. When there are no
    // styles, no style attribute is added.
    final List<Pair<String, String>> extraAttributes = styles.isEmpty() ? Collections.<Pair<String, String>>emptyList()
        : Collections.singletonList(Pair.of("style", Strings.joinWith("", Lists.mapList(new Mapper<Pair<String, String>, String>() {
          @Override
          public String apply(final Pair<String, String> pair) {
            return pair.first + ':' + pair.second + ';';
          }
        }, styles))));
    final List<Pair<String, String>> allAttributes = ListConcat.concat(attributes, extraAttributes);
    final List<String> attributesListSoFar = Prepend.prepend(tagName, Lists.mapList(new Mapper<Pair<String, String>, String>() {
      @Override
      public String apply(final Pair<String, String> pair) {
        return pair.first + "=\'" + StringEscaper.escape(pair.second) + '\'';
      }
    }, allAttributes));
    return new StringBuilder("<")
        .append(Strings.joinWith(" ", attributesListSoFar))
        .append(content.isEmpty() ? "/>" : new StringBuilder(">")
            .append(content)
            .append("</")
            .append(tagName)
            .append('>')
            .toString())
        .toString();
  }
}
