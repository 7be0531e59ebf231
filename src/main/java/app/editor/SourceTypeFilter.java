/*
 * True for attributes named src or type in any letter case; MediaConverter negates it to drop
 * those from a source's extra attributes.
 */
package app.editor;

import javax.swing.text.html.HTML;

final class SourceTypeFilter implements Mapper {
    public Object apply(Object x) {
        final Attribute attr = (Attribute) x;
        final String name = attr.name;
        return name.equalsIgnoreCase(HTML.Attribute.SRC.toString()) || name.equalsIgnoreCase(HTML.Attribute.TYPE.toString());
    }
}
