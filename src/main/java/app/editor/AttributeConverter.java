package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Converts an attribute set into a new mutable attribute set.
 */
public interface AttributeConverter {
    /**
     * Must return a new set, leaving the argument unchanged.
     */
    MutableAttributeSet convert(AttributeSet attributeSet);
}
