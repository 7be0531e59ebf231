/*
 * Two shared instances toggle underline and strikethrough by editing the CSS text-decoration
 * value, both on the run and inside its nested SPAN set. matches finds the word in either place,
 * and for strikethrough also accepts STRIKE or S tags. applyTo prepends the word to any existing
 * value. removeFrom strips that word and the instance's tag keys but keeps other decoration words.
 * createEvents maps the applied state to the on or off code held in ToggleValues.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class LineDecoration extends DecorationBase {
    public static final LineDecoration STRIKETHROUGH = new LineDecoration("line-through", FixedLists.listOf(HTML.Tag.STRIKE, HTML.Tag.S,
            CSS.Attribute.TEXT_DECORATION, StyleConstants.StrikeThrough), TextEvent.STRIKE_UPDATE_ON, TextEvent.STRIKE_UPDATE_OFF);
    public static final LineDecoration UNDERLINE = new LineDecoration("underline", FixedLists.listOf(HTML.Tag.U,
            CSS.Attribute.TEXT_DECORATION, StyleConstants.Underline), TextEvent.UNDERLINE_UPDATE_ON, TextEvent.UNDERLINE_UPDATE_OFF);
    /**
     * The CSS word written into and searched for in text-decoration.
     */
    private final String decoration;
  /**
   * Keys stripped by removeFrom and reported as affected.
   */
  private final List<Object> tagAttributes;
  private final ToggleValues codes;

  private LineDecoration(String decoration, List<Object> tagAttributes, int on, int off) {
        this.decoration = decoration;
    this.tagAttributes = tagAttributes;
    codes = ToggleValues.of(on, off);
    }

    public static ThunkAction createAction(final DocumentModifier doc, final EditLivePane editor, final Acceptor<JTextComponent> getEditor) {
        // The thunk applies UNDERLINE with the arguments captured here once it is run.
        return new ThunkAction() {
            @Override
            public final void run() {
                UNDERLINE.apply(doc, editor, getEditor);
            }
        };
    }

  @Override
  protected final boolean matches(AttributeSet attrs) {
    Object value = attrs.getAttribute(CSS.Attribute.TEXT_DECORATION);
    // This is a substring test, so a value of "line-through underline" matches both instances.
    if (value != null && value.toString().contains(decoration)) {
      return true;
    }
    MutableAttributeSet att = (MutableAttributeSet)attrs.getAttribute(HTML.Tag.SPAN);
    if (att != null) {
      Object attribute = att.getAttribute(CSS.Attribute.TEXT_DECORATION);
      if (attribute != null && attribute.toString().contains(decoration)) {
        return true;
      }
    }
    // The identity test means only strikethrough honours the STRIKE and S tags.
    return this == STRIKETHROUGH
        && (attrs.getAttribute(HTML.Tag.STRIKE) != null || attrs.getAttribute(HTML.Tag.S) != null);
  }

  @Override
  protected final void applyTo(MutableAttributeSet attrs) {
    MutableAttributeSet spanAtts = (MutableAttributeSet)attrs.getAttribute(HTML.Tag.SPAN);
    // The SPAN set is replaced rather than edited in place: it is taken out, rebuilt without its
    // old text-decoration, then added back.
    attrs.removeAttribute(HTML.Tag.SPAN);
    if (spanAtts == null) {
      spanAtts = new AttributeSetImpl();
    } else {
      spanAtts = AttributeCopier.copyOf(spanAtts);
      spanAtts.removeAttribute(CSS.Attribute.TEXT_DECORATION);
    }

    final String decorationVal;
    // Example: if the run already has "underline", strikethrough writes "line-through underline"
    // to both the span and the run.
    if (attrs.isDefined(CSS.Attribute.TEXT_DECORATION)) {
      Object existing = attrs.getAttribute(CSS.Attribute.TEXT_DECORATION);
      decorationVal = decoration + ' ' + existing;
    } else {
      decorationVal = decoration;
    }
    spanAtts.addAttribute(CSS.Attribute.TEXT_DECORATION, decorationVal);

    attrs.addAttribute(HTML.Tag.SPAN, spanAtts);
    attrs.addAttribute(CSS.Attribute.TEXT_DECORATION, decorationVal);
  }

  @Override
  protected final void removeFrom(MutableAttributeSet attrs) {
    MutableAttributeSet spanattrSet = (MutableAttributeSet)attrs.getAttribute(HTML.Tag.SPAN);
    attrs.removeAttribute(HTML.Tag.SPAN);
    if (spanattrSet != null) {
      spanattrSet = AttributeCopier.copyOf(spanattrSet);
      removeDecorationValue(spanattrSet, decoration);
      if (spanattrSet.getAttributeCount() > 0) {
        attrs.addAttribute(HTML.Tag.SPAN, spanattrSet);
      }
    }
    // The value is read first because tagAttributes includes TEXT_DECORATION; it is put back so
    // that only this word gets stripped.
    Object decorationVal = attrs.getAttribute(CSS.Attribute.TEXT_DECORATION);
    attrs.removeAttributes(Collections.enumeration(tagAttributes));
    
    if(decorationVal != null) {
      attrs.addAttribute(CSS.Attribute.TEXT_DECORATION, decorationVal);
      removeDecorationValue(attrs, decoration);
    }
  }

  private static void removeDecorationValue(MutableAttributeSet set, String decoration) {
    Object textDecoration = set.getAttribute(CSS.Attribute.TEXT_DECORATION);
    if (textDecoration == null) {
      return;
    }
    final String strVal = textDecoration.toString();
    set.removeAttribute(CSS.Attribute.TEXT_DECORATION);
    // "line-through underline" minus "underline" leaves "line-through". A value equal to the word,
    // ignoring case and outer spaces, drops the key entirely. replace itself is case-sensitive.
    if (!(strVal.trim().equalsIgnoreCase(decoration))) {
      set.addAttribute(CSS.Attribute.TEXT_DECORATION, strVal.replace(decoration, "").trim());
    }
  }

  @Override
  protected final List<?> getAffectedKeys() {
    return Collections.unmodifiableList(tagAttributes);
  }

  @Override
  public final Collection<TextEvent> createEvents(EditLivePane editor) {
    // Reports the on code when the format is applied at the caret, otherwise the off code.
    return Collections.singleton(EventFactory.create(isAppliedAt(editor) ?
      codes.getOn() : codes.getOff()));
  }
}
