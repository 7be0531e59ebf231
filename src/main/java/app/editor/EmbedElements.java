/*
 * Classifies Swing text elements as media: video and audio by their tag attribute, and divs by a
 * div tag plus a data-lorvoria-embed attribute. The find methods walk up from an element with
 * ElementUtils.findFirstAncestorMatching, either for any of the three media kinds or for embed
 * divs only. The offset-based methods start that walk from the character element at a document
 * offset, and spansWholeEmbed uses them to test both ends of a range.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Lookups for media elements: video, audio and div embeds marked with data-lorvoria-embed.
 */
public final class EmbedElements {
    /**
     * Function-object form of isEmbed, for utilities that take a Mapper rather than a method.
     */
    public static final Mapper<Element, Boolean> embedPredicate = new Mapper<Element, Boolean>() {
        public Boolean apply(Element e) {
            return isEmbed(e);
        }
    };
    /**
     * Function-object form of findEmbedAncestors, mapping an element to its nearest media
     * ancestor.
     */
    public static final Mapper<Element, Maybe<Element>> embedParentMapper = new Mapper<Element, Maybe<Element>>() {
        public Maybe<Element> apply(Element element) {
            return findEmbedAncestors(element);
        }
    };

    private EmbedElements() {
    }

    public static boolean isVideo(Element element) {
        return ElementUtils.hasTagAttribute(element, ExtraHtmlTag.video);
    }

    public static boolean isAudio(Element element) {
        return ElementUtils.hasTagAttribute(element, ExtraHtmlTag.audio);
    }

    public static Maybe<Element> findEmbedAncestors(Element element) {
        return ElementUtils.findFirstAncestorMatching(element, new Mapper<Element, Boolean>() {
            public Boolean apply(Element element) {
                return isVideo(element) || isAudio(element) || isEmbed(element);
            }
        });
    }

    public static Maybe<Element> findEmbedDivs(Element element) {
        return ElementUtils.findFirstAncestorMatching(element, embedPredicate);
    }


    public static boolean hasEmbedAncestor(Element element) {
        return findEmbedDivs(element).isPresent();
    }

    /**
     * Only embed divs count here; a video or audio element at the offset does not make this true.
     */
    public static boolean hasEmbedAt(EditorDocument epaneDocument, int offset) {
        return findEmbedDivs(epaneDocument.getCharacterElement(offset)).isPresent();
    }

    public static boolean isEmbed(Element e) {
        AttributeSet attrs = e.getAttributes();
        // A div alone is not enough; it also needs the data-lorvoria-embed attribute.
        if(ElementUtils.getTagFromAttributes(attrs) == HTML.Tag.DIV && attrs.isDefined("data-lorvoria-embed")) {
            return true;
        }
        return false;
    }

    private static Maybe<Element> embedAt(EditorDocument epaneDocument, int offset) {
        return findEmbedAncestors(epaneDocument.getCharacterElement(offset));
    }

    /**
     * Each end is checked on its own: the media element found at start must begin exactly at
     * start, and the one found at end must end at or before end. For media whose start offset is
     * 10, a range starting at 10 passes the first test and one starting at 11 fails it.
     */
    public static boolean spansWholeEmbed(final int start, final int end, EditorDocument epaneDocument) {
        assert start <= end;
        if (!embedAt(epaneDocument, start).allMatch(new Mapper<Element, Boolean>() {
            public Boolean apply(Element element) {
                return element.getStartOffset() == start;
            }
        }) || !embedAt(epaneDocument, end).allMatch(new Mapper<Element, Boolean>() {
            public Boolean apply(Element element) {
                return end >= element.getEndOffset();
            }
        })) {
            return false;
        }
        return true;
    }
}
