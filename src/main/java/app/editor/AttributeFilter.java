/*
 * Keeps only the entries of a set whose keys are HTML.Tag objects, building a new set of the same
 * kind through FilteredAttributes and leaving the source unchanged.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

public final class AttributeFilter {
    private static final Mapper<Object,Boolean> tagPredicate = new Mapper<Object,Boolean>() {
        @Override
        public Boolean apply(Object obj) {
            return obj instanceof HTML.Tag;
        }
    };

    private AttributeFilter() {
    }

    /**
     * Holds no state, and each call builds a new instance.
     */
    public static AttributeFilter getInstance() {
        return new AttributeFilter();
    }


    public static AttributeSet filterTags(AttributeSet attrs) {
        return FilteredAttributes.filter(ElementAttributeResolver.resolve(attrs), tagPredicate);
    }
}
