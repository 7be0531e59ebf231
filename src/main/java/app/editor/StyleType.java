/*
 * Sorts HTML tags into the style categories used when listing and applying styles. Static sets are
 * filled once at class load from all Swing tags plus the extra tags. typeOf checks them in a fixed
 * order: paragraph, inline, block, table cell, and otherwise unknown.
 */
package app.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.lorvoria.editlive.common.ElementUtils;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;

public enum StyleType {

    TYPE_UNKNOWN,
    TYPE_PARAGRAPH,
    TYPE_INLINE,
    TYPE_OTHERBLOCK,
    TYPE_TABLECELL;

    private static final Set<Object> paragraphTags = new HashSet<Object> ();
    private static final Set<Object> inlineTags = new HashSet<Object>();
    private static final Set<Object> blockTags = new HashSet<Object>();
    private static final Set<Object> tableCellTags = new HashSet<Object>();

    private static final Set<Object> headingTags = new HashSet<Object>();
    private static final Set<Object> fontTags = new HashSet<Object>();

  static {

    paragraphTags.add(Tag.P);
    paragraphTags.add(Tag.H1);
    paragraphTags.add(Tag.H2);
    paragraphTags.add(Tag.H3);
    paragraphTags.add(Tag.H4);
    paragraphTags.add(Tag.H5);
    paragraphTags.add(Tag.H6);
    paragraphTags.add(Tag.PRE);
    paragraphTags.add(Tag.IMPLIED);

    headingTags.add(Tag.H1);
    headingTags.add(Tag.H2);
    headingTags.add(Tag.H3);
    headingTags.add(Tag.H4);
    headingTags.add(Tag.H5);
    headingTags.add(Tag.H6);

    tableCellTags.add(Tag.TD);
    tableCellTags.add(Tag.TH);

    // Block tags already counted as paragraph or table-cell tags, such as IMPLIED, PRE and the
    // headings, are kept out of the plain block set.
    final Iterable<?> listOfAllTags = ListConcat.concat(Arrays.asList(HTML.getAllTags()), TagPredicate.getTags());

    // every other block tag is a plain block, every non-block tag is inline
    for (final Object element : listOfAllTags)
    {
        final Tag t = (Tag) element;
        if (t.isBlock())
        {
            if (!paragraphTags.contains(t) && !tableCellTags.contains(t)) {
                blockTags.add(t);
            }
        }
        else
        {
            inlineTags.add(t);
        }
    }

    Tag tableHead;
    // ADDRESS is removed from the inline set and added to the paragraph set; since paragraphs are
    // checked first, typeOf returns TYPE_PARAGRAPH for it whichever set the loop chose.
    inlineTags.remove(tableHead = Tag.ADDRESS);
    paragraphTags.add(tableHead);

    fontTags.add(Tag.FONT);
  }

    public static StyleType typeOf(final Tag tag)
    {
        if (paragraphTags.contains(tag))
            return TYPE_PARAGRAPH;
        if (inlineTags.contains(tag))
            return TYPE_INLINE;
        if (blockTags.contains(tag))
            return TYPE_OTHERBLOCK;
        if (tableCellTags.contains(tag))
            return TYPE_TABLECELL;

        // Reached for tags in none of the sets, such as null.
        return TYPE_UNKNOWN;
    }

    public static boolean allowsStyle(final Tag tag)
    {
        // Only FONT is refused.
        return !fontTags.contains(tag);
    }

    public static boolean isHeading(final Object object) {
        return headingTags.contains(object);
    }

    /**
     * Both need at least one child element, and they test the tag of the first or the last child.
     */
    public static boolean startsWithParagraph(Element e) {
        return isParagraphType(ElementUtils.getTag(e.getElement(0)));
    }

    public static boolean endsWithParagraph(Element e) {
        return isParagraphType(ElementUtils.getTag(e.getElement(e.getElementCount() -1)));
    }

    private static boolean isParagraphType(final Tag o) {
        return typeOf(o) == TYPE_PARAGRAPH;
    }

}
