/*
 * Rewrites the HTML TYPE attribute of the start and simple tags it handles into a CSS
 * list-style-type before they reach the engine, working on a copy so the caller's attribute set is
 * left as it was.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListStyleType;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ListTypeHandler extends BaseTagHandler
{

  @Override
  public final void handleStartTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    super.handleStartTag(engine, tag, applyListStyle(engine, attrs));
  }

  @Override
  public final void handleSimpleTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    super.handleSimpleTag(engine, tag, applyListStyle(engine, attrs));
  }

  private static MutableAttributeSet applyListStyle(final ElementSpecRulesEngine engine, final MutableAttributeSet attrs)
  {
    // Convert list TYPE attribute to list-style-type CSS attributes.
    final MutableAttributeSet copy = AttributeCopier.copyOf(attrs);
    // A non-null TYPE is always removed; its value becomes list-style-type only when the copy has
    // no list-style-type already, so an existing CSS value wins.
    if(copy.isDefined(HTML.Attribute.TYPE))
    {
      final Object typeAttr = copy.getAttribute(HTML.Attribute.TYPE);
      if(typeAttr != null)
      {
        copy.removeAttribute(HTML.Attribute.TYPE);
        final MutableAttributeSet finalCopy = copy;
        if(!copy.isDefined(CSS.Attribute.LIST_STYLE_TYPE))
        {
          // TYPE values that getByHtmlType does not recognise add nothing, so the tag ends up with
          // neither attribute.
          ListStyleType.getByHtmlType(typeAttr.toString()).ifPresent(new Effect<ListStyleType>() {
            @Override
            public final void accept(final ListStyleType listStyle)
            {
              engine.getStyleSheet().addCSSAttribute(finalCopy, CSS.Attribute.LIST_STYLE_TYPE, listStyle.cssName);
            }
          });          
        }
      }
    }
    return copy;
  }

}
