/*
 * Holds an ordered list of key/value pairs, a per-key value stack and a separately kept resolve
 * parent. addAttribute appends to the list through AttributeMerger or AttributeEntryUtil and
 * always pushes onto the stack. The removal methods drop entries from both the list and the stack.
 * getAttribute reads the stack, so it returns the latest value added for a key even when the list
 * merged that entry. Equality and hashing look only at the pair list.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public final class AttributeSetList {
    private Object resolveParent;
    private final AttributeStack stack = new AttributeStack();
    private final List<AttributePair> attributePairs = new ArrayList();

    public AttributeSetList() {
    }

    public final Object getResolveParent() {
        return this.resolveParent;
    }

    public final AttributePair[] getAttributeArray() {
        return attributePairs.toArray(new AttributePair[attributePairs.size()]);
    }

    public final void addAttribute(Object key, Object value) {
        // Only one name is kept: every existing name pair and its stacked values go before the new
        // one is added.
        if (key == StyleConstants.NameAttribute) {
            this.removeAttributeKey(StyleConstants.NameAttribute);
        } else if (key == StyleConstants.ResolveAttribute) {
            this.resolveParent = value;
        }

        // Tag entries whose attribute set only holds a class are merged differently from all other entries.
        AttributeSet tagAttributes;
        if (key instanceof HTML.Tag && value instanceof AttributeSet && !(value instanceof PlainAttributeSet) && (tagAttributes = (AttributeSet) value).getAttributeCount() == 1 && tagAttributes.isDefined(HTML.Attribute.CLASS)) {
            AttributeMerger.putAttribute(attributePairs, key, value);
        } else {
            AttributeEntryUtil.addEntry(attributePairs, key, value);
        }

        // Pushed for both list paths, so getAttribute sees the value exactly as passed in,
        // whatever the list did with it.
        this.stack.push(key, value);
    }

    public final void removeAttributeKey(Object key) {
        if (key == StyleConstants.ResolveAttribute) {
            this.resolveParent = null;
        }

        AttributePair[] pairs;
        // Loops over a snapshot array so that removing from attributePairs inside the loop cannot
        // upset the iteration; every pair with an equal key is removed.
        int length = (pairs = this.getAttributeArray()).length;

        for (int i = 0; i < length; ++i) {
            AttributePair pair;
            if ((pair = pairs[i]).getKey().equals(key)) {
                this.attributePairs.remove(pair);
            }
        }

        this.stack.removeKey(key);
    }

    public final void removeAttributeValue(Object key, Object value) {
        // The resolve parent is cleared only when the removed value matches it; removing any other
        // value leaves it in place.
        if (key == StyleConstants.ResolveAttribute && NullSafeEquality.equal(this.resolveParent, value)) {
            this.resolveParent = null;
        }

        AttributePair pair = AttributePair.of(key, value);
        // List.remove drops only the first pair equal to the one built here, so a duplicate pair
        // stays listed.
        this.attributePairs.remove(pair);
        this.stack.removeValue(key, value);
    }

    public final int size() {
        return this.attributePairs.size();
    }

    public final Object getAttribute(Object key) {
        // The resolve attribute is answered from the field rather than the stack, so
        // removeAttributeValue's rule on matching values decides it.
        return key == StyleConstants.ResolveAttribute ? this.resolveParent : this.stack.peek(key);
    }

    public final boolean containsAttribute(Object key, Object value) {
        return this.attributePairs.contains(AttributePair.of(key, value));
    }

    @Override
    public final String toString() {
        return "DefaultAttributeSetList[" + this.attributePairs + ']';
    }

    @Override
    public final int hashCode() {
        // resolveParent and the stack are ignored, so two lists with the same pairs in the same
        // order are equal.
        return this.attributePairs.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof AttributeSetList) {
            AttributeSetList list;
            return this.attributePairs.equals((list = (AttributeSetList) obj).attributePairs);
        } else {
            return false;
        }
    }
}
