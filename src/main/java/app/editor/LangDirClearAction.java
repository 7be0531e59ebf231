/*
 * Clears language and direction from character attributes. matches accepts any set whose LANG
 * parses as a Token, applyTo adds nothing, and removeFrom drops LANG and DIR from the outer set
 * only, leaving any nested SPAN value alone.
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

final class LangDirClearAction extends CharacterFormatAction {

  LangDirClearAction() {
  }

  protected final boolean matches(AttributeSet a) {
    return LanguageDirectionAction.findAttributeValue(a, HTML.Attribute.LANG).flatMap(Token.parser).isPresent();
  }

  /**
   * Adds nothing, since this action only removes attributes.
   */
  protected final void applyTo(MutableAttributeSet a) {
  }

  protected final void removeFrom(MutableAttributeSet a) {
    a.removeAttribute(HTML.Attribute.LANG);
    a.removeAttribute(HTML.Attribute.DIR);
  }

  protected final List<?> getAffectedKeys() {
    return Arrays.asList(new Object[] {
      HTML.Attribute.DIR, HTML.Attribute.LANG
    }
    );
  }

  public final Collection<TextEvent> createEvents(EditLivePane editor) {
    return Collections.emptyList();
  }
}
