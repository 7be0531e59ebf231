/*
 * Records pushed tag and attribute pairs and closes tags by passing each popped tag to the
 * callback. getTagAttributes skips as many leading entries of the given set as there are pushed
 * tags, so the set needs at least that many. popTags compares the pushed pairs, oldest first, with
 * the set's filtered leading entries. It pops as many as lie past the common prefix, newest first.
 */
package app.editor;

import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/**
 * Keeps track of any HTML tag attributes.
 */
public final class TagAttributeStack {
    private final Stack<AttributePair> attributeStack = new Stack();
    private final Callback<HTML.Tag> tagStack;

    public TagAttributeStack(Callback<HTML.Tag> tagStack) {
        this.tagStack = tagStack;
    }

    public final void pushTag(HTML.Tag tag, AttributeSet a) {
        AttributePair pair = AttributePair.of(tag, a);
        this.attributeStack.push(pair);
    }

    public final AttributePair[] getTagAttributes(AttributeSet initialAttributes) {
        return ArrayUtil.dropFirst(AttributeListHelper.resolveEntries(initialAttributes), this.attributeStack.size());
    }

    public final void popTags(AttributeSet initialAttrs) {
        int numTagsToPop = CommonPrefixStripper.stripCommonPrefix(initialAttrs, this.attributeStack.toArray(
                new AttributePair[this.attributeStack.size()])).length;

        for (int i = 0; i < numTagsToPop; ++i) {
            AttributePair tagAttr = attributeStack.pop();
            tagStack.accept((HTML.Tag) tagAttr.getKey());
        }
    }
}
