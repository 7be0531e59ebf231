package app.editor;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.text.html.HTML;

import org.w3c.dom.Node;

import com.lorvoria.editlive.common.EditorSettings;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;

/**
 * Resolves the enclosing tag for an HTML block.
 */
public final class HtmlBlockContext
{
    private final EditorSettings editor;

    private HtmlParser htmlParser;
    private String parentTagName;
    private String blockTagName;
    private String cleanedHtml;

    public HtmlBlockContext(EditorSettings editor, ConfigSettings config, LoadTracker tracker)
    {
        this.editor = editor;
        htmlParser = new HtmlParser(config, tracker);
        new HtmlConverter().configureWriter(htmlParser, editor, config, null);
        // A fragment's loose text stays in the caret's paragraph, spaces included.
        htmlParser.setEncloseText(false);
        htmlParser.setFragmentMode(true);
        htmlParser.applySettings();
    }

    /**
     * Parses the given HTML and determines the block tag that should wrap it,
     * the tag of its parent and the cleaned HTML.
     */
    public final void resolveBlock(String html, Collection<String> htmlBlockTags)
    {
        // A block that already carries a body tag is normalised first, so that the extra wrapper
        // added next does not produce nested bodies.
        if (html.contains("<body"))
        {
            html = EditorTextUtils.normaliseHtml(html);
        }
        // The fragment is wrapped in a body so the parse has a single root. The walk below also
        // stops at body and treats it specially.
        html = new StringBuilder().append("<body>").append(html).append("</body>").toString();
        final StringReader r = new StringReader(html);
        final StringWriter w = new StringWriter(html.length());
        Node node = htmlParser.parse(r, w, html.length(), editor.getTagController().getCustomTags());
        cleanedHtml = w.toString();

        Node n;
        // When the first content node sits inside a pass-through element, the walk starts from
        // that element instead, so the element itself can become the parent tag.
        if ((n = NodeUtils.findStartNode(node)) != null && NodeUtils.isPassThrough(NodeUtils.getParent(n)))
        {
            n = NodeUtils.getParent(n);
        }
        // If nothing was parsed (a comment alone), the block falls back to the first paragraph or
        // heading tag of the path, else "p", with no parent. The cleaned HTML is then the wrapped
        // input, body tags included.
        if (n == null)
        {
            //in case nothing was parsed...
            blockTagName = findParagraphTag(htmlBlockTags) != null ? findParagraphTag(htmlBlockTags) : "p";
            parentTagName = null;
            cleanedHtml = html;
            return;
        }

        // walk up the tree until an allowed block tag is found
        String tagName;
        // Climbs until it finds a tag allowed in htmlBlockTags or reaches the root. n always
        // trails one level below node, so it ends as the child of the chosen block.
        // A paragraph inside another block of the fragment (a cell's, an item's) is climbed past.
        for (tagName = NodeUtils.getTagName(node = NodeUtils.getParent(n)); (!htmlBlockTags.contains(tagName) || isNestedParagraph(node)) && NodeUtils.getParent(node) != null; tagName = NodeUtils.getTagName(node = NodeUtils.getParent(node)))
        {
            String paragraphTag;
            // A "p" met on the way is swapped for the first allowed paragraph or heading tag, and
            // the walk stops there.
            if ("p".equals(tagName) && !isNestedParagraph(node) && (paragraphTag = findParagraphTag(htmlBlockTags)) != null)
            {
                tagName = paragraphTag;
                break;
            }
            n = node;
        }

        String nodename = NodeUtils.getTagName(n);
        // Reaching body means no allowed ancestor wrapped the content.
        if ("body".equals(tagName))
        {
            // An allowed top-level list becomes the block itself, and its enclosing element
            // becomes the parent.
            if (nodename != null && ("ol".equals(nodename) || "ul".equals(nodename)) && htmlBlockTags.contains(nodename))
            {
                tagName = nodename;
                nodename = NodeUtils.getTagName(NodeUtils.getEnclosingElement(n));
            }
            else
            {
                // Otherwise the first block-level tag in the collection's iteration order that is
                // not a paragraph wins, lower-cased, so block content goes beside the caret's
                // paragraph, and inline content gets a paragraph below. If none qualifies, tagName
                // stays "body".
                for (Iterator iterator = htmlBlockTags.iterator(); iterator.hasNext();)
                {
                    String name = (String) iterator.next();
                    final HTML.Tag htmlTag;
                    if (StyleType.typeOf(ExtraHtmlTag.lookup(name)) == StyleType.TYPE_PARAGRAPH) {
                        continue;
                    }
                    // Known HTML tags are judged by isBlock(). Other tags are judged by the
                    // parser's block tags.
                    if ((htmlTag = ExtraHtmlTag.lookup(name)) instanceof ExtraHtmlTag) {
                        if (!htmlTag.isBlock()) {
                            continue;
                        }
                    } else {
                        if (!HtmlParser.isBlockTag(name)) {
                            continue;
                        }
                    }
                    tagName = name.toLowerCase();
                    break;
                }
            }
        }
        this.blockTagName = tagName;
        parentTagName = nodename;
        // A paragraph-style block needs no further replacement.
        if (StyleType.typeOf(ExtraHtmlTag.lookup(blockTagName)) == StyleType.TYPE_PARAGRAPH) {
            return;
        }
        final boolean replaceWithParagraph;
        // With no parent at all, a paragraph-level block is always wanted.
        if (parentTagName == null) {
            replaceWithParagraph = true;
        } else {
            HTML.Tag pt = ExtraHtmlTag.lookup(parentTagName);
            // an inline parent, or one that is neither block nor block-like, needs a paragraph-level block
            replaceWithParagraph = (pt != null && pt instanceof ExtraHtmlTag && !pt.isBlock())
                    || (pt != null && !pt.isBlock() && pt != HTML.Tag.HR && pt != HTML.Tag.FORM && pt != HTML.Tag.ADDRESS && pt != HTML.Tag.CENTER);
        }
        String paragraphTag;
        // If no paragraph or heading tag is allowed, the block tag chosen above is kept.
        if (replaceWithParagraph && (paragraphTag = findParagraphTag(htmlBlockTags)) != null) {
            blockTagName = paragraphTag;
        }
    }

    /** Whether the node is a paragraph or heading that is not at the top of the fragment. */
    private static boolean isNestedParagraph(final Node node) {
        return StyleType.typeOf(ExtraHtmlTag.lookup(NodeUtils.getTagName(node))) == StyleType.TYPE_PARAGRAPH
                && !"body".equals(NodeUtils.getTagName(NodeUtils.getParent(node)));
    }

    /**
     * Returns the first paragraph or heading tag contained in the given tags, or null.
     */
    private static String findParagraphTag(final Collection<String> htmlBlockTags) {
        // Precedence order: "p", then "p-implied", then headings h1 to h6.
        for (String tt : new String[]{"p", "p-implied", "h1", "h2", "h3", "h4", "h5", "h6"}) {
            if (htmlBlockTags.contains(tt)) return tt;
        }
        return null;
    }

    public final String getParentTagName()
    {
        return parentTagName;
    }

    public final String getBlockTagName()
    {
        return blockTagName;
    }

    public final String getCleanedHtml()
    {
        return cleanedHtml;
    }

}
