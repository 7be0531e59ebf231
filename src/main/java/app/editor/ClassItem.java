package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Font;

import javax.swing.text.Style;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.StyleSheet;

/**
 * An entry of the style lists: a style named by its "value", written as tag.class, tag or
 * .class (for example "p.note", "td" or ".note"). Its tag and class are read from that value; a
 * tag set with setTag takes the place of the one read.
 */
public class ClassItem extends LorvoriaAction {

    private final EditorController editor;
    private Tag tag;
    private boolean tagSet;
    private boolean forceStyle;

    public ClassItem(EditorController editor) {
        this.editor = editor;
    }

    /** The heading over a group of styles; it names the group and applies nothing. */
    public static LorvoriaAction createHeadingItem() {
        final LorvoriaAction heading = new LorvoriaAction();
        // Disabled, so the heading can be shown in the list but never chosen.
        heading.setEnabled(false);
        return heading;
    }

    private String getStyleName() {
        final Object value = getValue("value");
        // A missing value reads as empty, which makes both the tag and the class null.
        return value == null ? "" : value.toString();
    }

    /** The class of the style, or null for a style of a tag alone. */
    public final String getClassName() {
        final String name = getStyleName();
        final int dot = name.indexOf('.');
        // A trailing dot, as in "p.", gives no class; with several dots, as in "p.note.x",
        // everything after the first ("note.x") is the class.
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    /** The tag the style applies to, or null for a class that applies to any tag. */
    public final Tag getTag() {
        // A tag given to setTag wins even when it is null.
        if (tagSet) {
            return tag;
        }
        final String name = getStyleName();
        final int dot = name.indexOf('.');
        final String tagName = dot < 0 ? name : name.substring(0, dot);
        // A value starting with a dot, such as ".note", has no tag.
        return tagName.isEmpty() ? null : ExtraHtmlTag.lookup(tagName);
    }

    public final void setTag(Tag tag) {
        this.tag = tag;
        this.tagSet = true;
    }

    /** Whether the style makes paragraphs, inline spans, other blocks or table cells. */
    public final StyleType getStyleType() {
        return StyleType.typeOf(getTag());
    }

    /** While set, the entry is shown in the font of its own style. */
    public final void setForceStyle(boolean forceStyle) {
        this.forceStyle = forceStyle;
    }

    @Override
    public Font getFont() {
        if (forceStyle && editor != null) {
            final Editor current = editor.getEditor();
            if (current != null) {
                final StyleSheet styles = current.getDocument().getStyleSheet();
                final Tag styleTag = getTag();
                // The selector is rebuilt from tag and class, so "p.note" stays "p.note" and
                // ".note" stays ".note".
                final String selector = (styleTag == null ? "" : styleTag.toString())
                        + (getClassName() == null ? "" : "." + getClassName());
                // With neither tag nor class, the span rule gives the font.
                final Style rule = styles.getRule(selector.isEmpty() ? HTML.Tag.SPAN.toString() : selector);
                if (rule != null) {
                    return styles.getFont(rule);
                }
            }
        }
        // Without forced style, an editor or a matching rule, the action's usual font is used.
        return super.getFont();
    }
}
