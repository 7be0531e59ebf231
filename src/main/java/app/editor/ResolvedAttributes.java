package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class ResolvedAttributes {
    /**
     * Returns a same-kind set in which each entry goes through CssPairConverter, so
     * StyleConstants keys with a CSS equivalent become CSS pairs.
     */
    public static AttributeSet resolveAll(final AttributeSet set) {
        final MutableAttributeSet resolved = AttributeCopier.createSameKind(set);
        for (AttributePair attribute : AttributeListHelper.resolveEntries(set)) {
            final AttributePair resolvedAttribute = (AttributePair) CssPairConverter.convert(attribute);
            resolved.addAttribute(resolvedAttribute.getKey(), resolvedAttribute.getValue());
        }
        return resolved;
    }

}
