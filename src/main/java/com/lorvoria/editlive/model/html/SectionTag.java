package com.lorvoria.editlive.model.html;

import app.editor.ExtraHtmlTag;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The tags that make a section of the document. The order matches SectionKind's, which pairs the
 * two by ordinal.
 */
public enum SectionTag {
    /**
     * Adding, removing or reordering a constant must be matched in SectionKind, or the pairing by
     * ordinal shifts.
     */
    ARTICLE(ExtraHtmlTag.article),
    ASIDE(ExtraHtmlTag.aside),
    BLOCKQUOTE(HTML.Tag.BLOCKQUOTE),
    DIV(HTML.Tag.DIV),
    FIGCAPTION(ExtraHtmlTag.figcaption),
    FIGURE(ExtraHtmlTag.figure),
    FOOTER(ExtraHtmlTag.footer),
    HEADER(ExtraHtmlTag.header),
    NAV(ExtraHtmlTag.nav),
    SECTION(ExtraHtmlTag.section);

    public final HTML.Tag tag;

    private SectionTag(HTML.Tag tag) {
        this.tag = tag;
    }

    /** @return whether the tag is one of the section tags. */
    public static boolean isSection(HTML.Tag tag) {
        for (SectionTag section : values()) {
            // Tags are compared by identity, so only the exact tag instances above match.
            if (section.tag == tag) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the element is a section. */
    public static boolean isSection(Element element) {
        // A null element is never a section. The name attribute is cast to HTML.Tag.
        return element != null
            && isSection((HTML.Tag) element.getAttributes().getAttribute(AttributeSet.NameAttribute));
    }
}
