/*
 * Maps each list marker style to its list tag (ul or ol), its CSS list-style-type name and its
 * HTML type attribute value, and finds the style that matches an element's attributes. Each lookup
 * scans the constants in declaration order and returns the first match as a Maybe. fromAttributes
 * passes the CSS name lookup to Alternatives.firstSome ahead of the HTML type lookup.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Alternatives;
import app.editor.Iterables;
import app.editor.Lists;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.Unit;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public enum ListStyleType {
  disc(ListTag.ul, "disc", "disc"),
  circle(ListTag.ul, "circle", "circle"),
  square(ListTag.ul, "square", "square"),
  decimal(ListTag.ol, "decimal", "1"),
  lowerAlpha(ListTag.ol, "lower-alpha", "a"),
  upperAlpha(ListTag.ol, "upper-alpha", "A"),
  lowerRoman(ListTag.ol, "lower-roman", "i"),
  upperRoman(ListTag.ol, "upper-roman", "I");

  private static List<ListStyleType> filterByType(final ListTag listTag) {
    return Lists.filter(new Mapper<ListStyleType, Boolean>() { @Override public final Boolean apply(ListStyleType input) { return input.listType == listTag; } }, Arrays.asList(values()));
  }

  private static Maybe<ListStyleType> filter(Mapper<ListStyleType, Boolean> predicate) {
    return Iterables.findFirst(predicate, Arrays.asList(values()));
  }

  /**
   * Matching ignores case, so "Lower-Roman" finds lowerRoman. A null name matches no constant,
   * since equalsIgnoreCase returns false for null.
   */
  public static Maybe<ListStyleType> getByCssName(final String cssName) {
    return filter(new Mapper<ListStyleType, Boolean>() {
      @Override
      public final Boolean apply(ListStyleType input) {
        return input.cssName.equalsIgnoreCase(cssName);
      }
    });
  }

  /**
   * For example, "A" finds upperAlpha and "a" finds lowerAlpha, while "SQUARE" still finds square.
   * A null value matches no constant, because both equals and equalsIgnoreCase return false for
   * null.
   */
  public static Maybe<ListStyleType> getByHtmlType(final String htmlName) {
    return filter(new Mapper<ListStyleType, Boolean>() {
      @Override
      public final Boolean apply(ListStyleType input) {
        // Ordered list types are case-sensitive (a/A, i/I); unordered ones are not.
        return input.listType == ListTag.ol ? input.htmlType.equals(htmlName) : input.htmlType.equalsIgnoreCase(htmlName);
      }
    });
  }

  /**
   * Both attributes are cast to String, and either may be absent. The CSS list-style-type lookup
   * is given to firstSome ahead of the HTML type lookup.
   */
  public static Maybe<ListStyleType> fromAttributes(AttributeSet attributes) {
    final String attribute = (String) attributes.getAttribute(HTML.Attribute.TYPE);
    final String listStyleType = (String) attributes.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);

    return Alternatives.firstSome(
      new Mapper<Unit, Maybe<ListStyleType>>() { @Override public final Maybe<ListStyleType> apply(Unit input) { return getByCssName(listStyleType); } },
      new Mapper<Unit, Maybe<ListStyleType>>() { @Override public final Maybe<ListStyleType> apply(Unit input) { return getByHtmlType(attribute); } }
    ).apply(Unit.INSTANCE);
  }

  public final ListTag listType;
  public final String cssName;
  private String htmlType;

  ListStyleType(ListTag listType, String cssName, String htmlType) {
    this.listType = listType;
    this.cssName = cssName;
    this.htmlType = htmlType;
  }

  static {
    filterByType(ListTag.ol);
    filterByType(ListTag.ul);
  }

}
