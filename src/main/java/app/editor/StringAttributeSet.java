/*
 * AttributeSetImpl whose toString gives fixed text instead of its entries; createSameKind rebuilds
 * it from that text.
 */
package app.editor;

public final class StringAttributeSet extends AttributeSetImpl {
    private String text;

    public StringAttributeSet(String text) {
        this.text = text;
    }

    public final String toString() {
        return text;
    }
}
