/*
 * Sets a language and a text direction on character attributes as a CharacterFormatAction. matches
 * tests whether the set's LANG parses to this action's token. applyTo writes LANG and DIR directly
 * and also inside a nested attribute set stored under the SPAN tag key. removeFrom strips both
 * attributes from the outer set and from that nested set.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

final class LangDirApplyAction extends CharacterFormatAction {

  LangDirApplyAction(Token t, DirectionSetting d) {
    language = t;
    direction = d;
  }

  protected final boolean matches(AttributeSet a) {
    // Gives false when LANG is absent, cannot be parsed as a Token, or parses to another token.
    // For example, an absent LANG yields an empty Maybe and orValue supplies false.
    return LanguageDirectionAction.findAttributeValue(a, HTML.Attribute.LANG).flatMap(Token.parser).map(EnumSupport.equalTo(language)).orValue(false);
  }

  protected final void applyTo(MutableAttributeSet a) {
    // A new set is built on each call, so targets do not share one SPAN value.
    MutableAttributeSet spanStyle = new AttributeSetImpl();
    spanStyle.addAttribute(HTML.Attribute.LANG, language.toString());
    spanStyle.addAttribute(HTML.Attribute.DIR, direction.direction);
    a.addAttribute(HTML.Attribute.LANG, language.toString());
    a.addAttribute(HTML.Attribute.DIR, direction.direction);
    a.addAttribute(HTML.Tag.SPAN, spanStyle);
  }

  protected final void removeFrom(MutableAttributeSet a) {
    a.removeAttribute(HTML.Attribute.LANG);
    a.removeAttribute(HTML.Attribute.DIR);
    Object ancestorValue = a.getAttribute(HTML.Tag.SPAN);
    // Only a mutable SPAN value is cleaned. The SPAN key itself stays, and other value types are
    // left as they are.
    if (ancestorValue instanceof MutableAttributeSet) {
      MutableAttributeSet ancestorStyle = (MutableAttributeSet)ancestorValue;
      ancestorStyle.removeAttribute(HTML.Attribute.LANG);
      ancestorStyle.removeAttribute(HTML.Attribute.DIR);
    }
  }

  protected final List<?> getAffectedKeys() {
    return Arrays.asList(new Object[] {
      HTML.Attribute.DIR, HTML.Attribute.LANG
    }
    );
  }

  /**
   * Returns an empty list, so this change produces no TextEvents.
   */
  public final Collection<TextEvent> createEvents(EditLivePane editor) {
    return Collections.emptyList();
  }

  private Token language;
  private DirectionSetting direction;
}
