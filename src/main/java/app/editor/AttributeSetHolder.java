/*
 * Gives access to an underlying AttributeSet; ImmutableAttributeSet returns its wrapped set
 * through it.
 */
package app.editor;

import javax.swing.text.AttributeSet;

public interface AttributeSetHolder {
    AttributeSet getAttributes();
}
