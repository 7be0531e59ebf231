/*
 * Returns true for attributes that are neither style nor bidi attributes, and always for the name
 * and model attributes.
 */
package app.editor;

import javax.swing.text.StyleConstants;

public final class StyleAttributeFilter implements Mapper<Object, Boolean> {

   @Override
   public final Boolean apply(Object attribute) {
      return !StyleUtil.isStyleAttribute(attribute) &&
             !StyleUtil.isBidiAttribute(attribute) ||
             (attribute == StyleConstants.NameAttribute ||
                  attribute == StyleConstants.ModelAttribute);
   }
}
