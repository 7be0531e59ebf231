/*
 * AttributeSetImpl with no added behavior; its class lets createSameKind copy it as a
 * PlainAttributeSet.
 */
package app.editor;

public final class PlainAttributeSet extends AttributeSetImpl {
    public PlainAttributeSet() {
    }
}
