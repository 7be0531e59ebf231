/*
 * Read view of another set that hides background-image and background-color: getAttribute returns
 * null and isDefined returns false for those two keys. Every other method comes unchanged from
 * DelegatingAttributeSet, so names and counts still include them where the delegate has them.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

public final class BackgroundStripAttributes extends DelegatingAttributeSet {
    public BackgroundStripAttributes(AttributeSet delegate) {
        super(delegate);
    }

    public Object getAttribute(Object key) {
        return isBackgroundAttribute(key) ? null : delegate.getAttribute(key);
    }

    public boolean isDefined(Object key) {
        return !isBackgroundAttribute(key) && delegate.isDefined(key);
    }

    private static boolean isBackgroundAttribute(Object key) {
        return (key == CSS.Attribute.BACKGROUND_IMAGE || key == CSS.Attribute.BACKGROUND_COLOR);
    }
}
