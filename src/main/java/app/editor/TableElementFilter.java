/*
 * Accepts an element that has an embed ancestor or at least one child matching
 * EmbedElements.embedPredicate.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;

import javax.swing.text.Element;

final class TableElementFilter implements Mapper<Element, Boolean> {

  @Override
  public final Boolean apply(Element e) {
    return EmbedElements.hasEmbedAncestor(e)
            || !ElementUtils.findChildrenMatching(e, EmbedElements.embedPredicate).isEmpty();
  }
}
