package app.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

/**
 * Custom handler for HR tags that corrects non-standard uses of size and colour attributes.
 */
public final class HrHandler extends BaseTagHandler {

  @Override
  public final void handleStartTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    super.handleStartTag(out, t, cleanAttributes(out, a));
  }

  @Override
  public final void handleSimpleTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    super.handleSimpleTag(out, t, cleanAttributes(out, a));
  }

  /**
   * Works on a copy so the parser's attribute set is not changed.
   */
  private static MutableAttributeSet cleanAttributes(ElementSpecRulesEngine out, MutableAttributeSet a) {
    MutableAttributeSet copy = AttributeSetCopier.copy(a);
    // Process size attributes
    Object sizeObj = null;
    if (copy.isDefined(HTML.Attribute.SIZE) && (sizeObj = copy.getAttribute(HTML.Attribute.SIZE)) != null) {
      String size = sizeObj.toString();
      copy.removeAttribute(HTML.Attribute.SIZE);
      // A unitless size such as 5 becomes 5px height.
      size = StringUtils.normalizeUnit(size, "px");
      out.getStyleSheet().addCSSAttribute(copy, CSS.Attribute.HEIGHT, size);
    }

    // Process colour attributes
    Object colorObj = null;
    if (copy.isDefined(HTML.Attribute.COLOR) && (colorObj = copy.getAttribute(HTML.Attribute.COLOR)) != null) {
      String color = colorObj.toString();
      copy.removeAttribute(HTML.Attribute.COLOR);
      // One colour fills text, border and background, but never overrides a value the tag already
      // set.
      addCssIfAbsent(out, copy, CSS.Attribute.COLOR, color);
      addCssIfAbsent(out, copy, CSS.Attribute.BORDER_COLOR, color);
      addCssIfAbsent(out, copy, CSS.Attribute.BACKGROUND_COLOR, color);
    }
    return copy;
  }

  /**
   * Adds the css attribute unless the set already has a value for it.
   * @param out the writer that owns the style sheet.
   * @param a The attribute set to update.
   * @param cssAtt The css attribute to check.
   * @param value the value to add.
   */
  private static void addCssIfAbsent(ElementSpecRulesEngine out, MutableAttributeSet a, CSS.Attribute cssAtt, String value) {
    if (!a.isDefined(cssAtt)) {
      out.getStyleSheet().addCSSAttribute(a, cssAtt, value);
    }
  }
}
