/*
 * Immutable snapshot of a list's state read from two attribute sets. The list attributes give the
 * style, START value, class-based label and the enabled flag. The item attributes give the VALUE
 * number.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.AttributeModelBuilder;
import app.editor.AttributeUtil;
import app.editor.Mapper;
import app.editor.Maybe;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

public final class ListState
{
    public final Maybe<ListStyle> listType;
    public final Maybe<Integer> startValue;
    public final Maybe<Integer> itemValue;
    public final boolean enabled;
    public final AttributeModelBuilder context;
    public final Maybe<String> label;

    private ListState(boolean enabled, AttributeModelBuilder context, Maybe<ListStyle> listType, Maybe<Integer> startValue, Maybe<Integer> itemValue, Maybe<String> label)
    {
        this.enabled = enabled;
        this.context = context;
        this.listType = listType;
        this.startValue = startValue;
        this.itemValue = itemValue;
        this.label = label;
    }

    /**
     * The style, START and CLASS come from listLabelAttrs, while VALUE comes only from listAttrs.
     * The label is empty when no style is found. Example: tag ol with class steps gives
     * "ol.steps", and ol without a class gives "ol".
     */
    public static ListState of(boolean enabled, AttributeModelBuilder context, AttributeSet listLabelAttrs, AttributeSet listAttrs)
    {
        Maybe<ListStyle> listType = ListStyle.forAttributes(listLabelAttrs);
        Maybe<Integer> startVal = AttributeUtil.getIntegerAttribute(listLabelAttrs, HTML.Attribute.START);
        Maybe<Integer> listVal = AttributeUtil.getIntegerAttribute(listAttrs, HTML.Attribute.VALUE);
        Maybe<String> label = listType.map(new Mapper<ListStyle, String>()
                {
                    @Override
                    public String apply(ListStyle listType)
                    {
                        HTML.Tag tag = listType.tag.htmlTag;
                        String className;
                        if ((className = (String) listLabelAttrs.getAttribute(HTML.Attribute.CLASS)) == null)
                        {
                            return tag.toString();
                        }

                        return tag.toString() + '.' + className;
                    }
                });
        return new ListState(enabled, context, listType, startVal, listVal, label);
    }
}
