/*
 * Turns inline formatting tags into CSS: for each start tag it builds a separate attribute set of
 * CSS values through the writer's style sheet and hands it, with the original attributes, to
 * emitTag. End tags clear the writer's attributes as a whole rather than undoing one tag. Fixed
 * styles per tag come from the shared static map.
 */
package app.editor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

/**
 * Handles objects that affect inline styles, such as b, u or i tags.
 */
public class InlineStyleHandler extends BlockHandler {
  /**
   * Tag to {CSS attribute, value} pair, filled once by the static block and only read afterwards.
   */
  private static final Map<Object, Object> cssMap = new HashMap<Object, Object>();

  @Override
  public void handleStartTag(ElementSpecRulesEngine out, Tag t, MutableAttributeSet a) {
    AttributeSetImpl cancelEffectsAs = new AttributeSetImpl();

    Enumeration<?> attEnum = a.getAttributeNames();
    while (attEnum.hasMoreElements()) {
      Object attName = attEnum.nextElement();
      // Color, face and size become CSS only on font and basefont; color and face are copied
      // verbatim, while size goes through addCSSAttributeFromHTML so an HTML font size is
      // converted.
      if (attName == HTML.Attribute.COLOR && isFontTag(t)) {
        // Color
        copyAttribute(out, a, cancelEffectsAs, attName, CSS.Attribute.COLOR);
      } else if (attName == HTML.Attribute.FACE && isFontTag(t)) {
        // Face
        copyAttribute(out, a, cancelEffectsAs, attName, CSS.Attribute.FONT_FAMILY);
      } else if (attName == HTML.Attribute.SIZE && isFontTag(t)) {
        // Size
        out.getStyleSheet().addCSSAttributeFromHTML(cancelEffectsAs, CSS.Attribute.FONT_SIZE, (String)a.getAttribute(attName));
      } else {
        // Unknown attribute - see the map.
        CSS.Attribute key = (CSS.Attribute)cssMap.get(attName);
        if (key != null) {
          String value = (String)a.getAttribute(attName);
          if (value != null) {
            out.getStyleSheet().addCSSAttributeFromHTML(cancelEffectsAs, key, value);
          }
        }
      }
    }

    // Check for predefined pair of attribute and value
    Object[] attVal = (Object[])cssMap.get(t);
    // Example: a B tag adds font-weight bold; STRIKE and S share one line-through pair.
    if (attVal != null) {
      out.getStyleSheet().addCSSAttribute(cancelEffectsAs, (CSS.Attribute)attVal[0], (String)attVal[1]);
    }

    // Both sets go to the writer: the original attributes unchanged and the CSS ones alongside.
    out.emitTag(t, a, cancelEffectsAs);
  }

  private static void copyAttribute(ElementSpecRulesEngine out, MutableAttributeSet a, MutableAttributeSet cancelEffectsAs,
      Object attName, CSS.Attribute key) {
    String value = (String)a.getAttribute(attName);
    out.getStyleSheet().addCSSAttribute(cancelEffectsAs, key, value);
  }

  private static boolean isFontTag(Tag t) {
    return t == HTML.Tag.FONT || t == HTML.Tag.BASEFONT;
  }

  @Override
  public void handleEndTag(ElementSpecRulesEngine out, Tag t) {
    out.clearAttributes();
  }

  static {
    cssMap.put(HTML.Tag.B, new Object[] { CSS.Attribute.FONT_WEIGHT, "bold" });
    cssMap.put(HTML.Tag.I, new Object[] { CSS.Attribute.FONT_STYLE, "italic" });
    cssMap.put(HTML.Tag.U, new Object[] { CSS.Attribute.TEXT_DECORATION, "underline" });
    final Object[] strikethrough = new Object[] { CSS.Attribute.TEXT_DECORATION, "line-through" };
    cssMap.put(HTML.Tag.STRIKE, strikethrough);
    cssMap.put(HTML.Tag.S, strikethrough);
    cssMap.put(HTML.Tag.SUP, new Object[] { CSS.Attribute.VERTICAL_ALIGN, "sup" });
    cssMap.put(HTML.Tag.SUB, new Object[] { CSS.Attribute.VERTICAL_ALIGN, "sub" });
  }
}
