/*
 * Feeds HTML parsed against a Swing DTD into an HTMLEditorKit.ParserCallback, mapping every tag
 * through HtmlTagElement so the editor's own tags resolve, and filtering what reaches the
 * callback. parse(reader, callback, ignoreCharset) stores the callback and the charset flag before
 * the inherited parse drives the handle methods, which share nesting counters for body, head,
 * title and style. Start and end tags are forwarded except implied UL, while text and empty tags
 * outside the body are mostly dropped. A meta tag declaring a charset aborts parsing with
 * ChangedCharSetException unless charset changes are ignored.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.AttributeSetImpl;
import app.editor.ExtraHtmlTag;
import app.editor.BaseHtmlParser;
import app.editor.Functions;
import app.editor.Mapper;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

class DtdHtmlParser extends BaseHtmlParser
{
    private static final Log log = LogFactory.getLog(DtdHtmlParser.class);
    /**
     * Nesting counters raised by handleStartTag and lowered by handleEndTag; a nonzero bodyDepth
     * lets text and every empty tag through to the callback.
     */
    private int bodyDepth;
    private int titleDepth;
    private int headDepth;
    private int styleDepth;
    /**
     * Set once the first title closes, so text inside any later title is no longer forwarded.
     */
    private boolean titleSeen;
    /**
     * Set by parse before parsing starts; every handler dereferences the callback, so the handlers
     * depend on that order.
     */
    private HTMLEditorKit.ParserCallback callback;
    private boolean ignoreCharset;
    /**
     * Field initializers run after super(dtd) returns, so the DTD is available here; the element
     * is null when the reflective lookup failed.
     */
    private final Element styleElement = DtdHtmlParser.styleLookup.apply(dtd);
    private static final Mapper<DTD, Element> styleLookup = dtdElementLookup("style"); 
    private static final Mapper<DTD, Element> linkLookup = dtdElementLookup("link");
    private final Element linkElement = DtdHtmlParser.linkLookup.apply(dtd);

    // Reads the named element field of a DTD reflectively
    private static Mapper<DTD, Element> dtdElementLookup(String name)
    {
        // If DTD has no such declared field, the error is logged and the returned mapper yields
        // null for every DTD, so the element checks below compare against null.
        try
        {
            final Field field = DTD.class.getDeclaredField(name);
            field.setAccessible(true);
            return new Mapper<DTD, Element>()
            {
                private Element getField(DTD dtd)
                {
                    try
                    {
                        // A failing read on one DTD is logged and yields null rather than
                        // propagating.
                        return (Element)field.get(dtd);

                    }
                    catch (Exception e)
                    {
                        log.error("Failed to retrieve HTML DTD field value.", e);
                        return null;
                    }
                }

                @Override
                public final Element apply(DTD dtd)
                {
                    return getField(dtd);
                }
            };
        }
        catch (Exception e)
        {
            log.error("Failed to retrieve HTML DTD field.", e);
            return Functions.constant((Element)null);
        }
    }

    public DtdHtmlParser(DTD dtd)
    {
        super(dtd);
    }

    @Override
    protected final TagElement makeTag(Element elem, boolean fictional)
    {
        // Every tag the parser builds is an HtmlTagElement, so getHTMLTag in the handlers below
        // yields the editor's own tags.
        return new HtmlTagElement(elem, fictional);
    }

    /**
     * A tag whose element is one of the editor's own tags (the custom view tags, e-comment ...)
     * gives that tag rather than an unknown one.
     */
    private static final class HtmlTagElement extends TagElement
    {
        HtmlTagElement(Element elem, boolean fictional)
        {
            super(elem, fictional);
        }

        @Override
        public HTML.Tag getHTMLTag()
        {
            final HTML.Tag tag = ExtraHtmlTag.lookup(getElement().getName());
            // Names ExtraHtmlTag does not know fall back to TagElement's own mapping.
            return tag != null ? tag : super.getHTMLTag();
        }
    }

    public final void parse(Reader reader,
                            HTMLEditorKit.ParserCallback parserCallback,
                            boolean ignoreCharset) throws IOException
    {
        this.ignoreCharset = ignoreCharset;
        this.callback = parserCallback;
        parse(reader);
        // Runs after the whole input is parsed, handing the callback the separator from
        // lineSeparator().
        parserCallback.handleEndOfLineString(lineSeparator());
    }

    @Override
    protected final void handleStartTag(TagElement tag)
    {

        // Implied UL start and end tags are both skipped, so the callback never sees a UL the
        // source did not contain.
        if (tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL)
        {
            return;
        }

        if(tag.getElement() == dtd.body)
        {
            bodyDepth += 1;
        }
        else if(tag.getElement() == dtd.head)
        {
            headDepth += 1;
        }
        else if(tag.getElement() == dtd.title)
        {
            titleDepth += 1;
        }
        else if(tag.getElement() == styleElement)
        {
            styleDepth += 1;
        }

        // Implied tags carry only the IMPLIED marker; real tags pass the parsed attributes, which
        // flushAttributes then resets so they do not carry over to the next tag.
        if (tag.fictional())
        {
            final AttributeSetImpl attrs = new AttributeSetImpl();
            attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
            callback.handleStartTag(tag.getHTMLTag(), attrs, getCurrentPos());
        }
        else
        {
            callback.handleStartTag(tag.getHTMLTag(), getAttributes(), getCurrentPos());
            flushAttributes();
        }
    }

    @Override
    protected final void handleComment(char[] comment)
    {
        callback.handleComment(comment, getCurrentPos());
    }

    @Override
    protected final void handleEmptyTag(TagElement tag) throws ChangedCharSetException
    {
        final Element element = tag.getElement();
        // With http-equiv content-type the content is thrown with false, with charset it is thrown
        // with true; any other http-equiv, or no content, falls through to normal handling.
        if (element == dtd.meta && !ignoreCharset)
        {
            final MutableAttributeSet atts = getAttributes();
            if (atts != null)
            {
                final String content = (String)atts.getAttribute(HTML.Attribute.CONTENT);
                if (content != null)
                {
                    final String httpEquiv = (String)atts.getAttribute(HTML.Attribute.HTTPEQUIV);
                    if ("content-type".equalsIgnoreCase(httpEquiv))
                    {
                        throw new ChangedCharSetException(content, false);
                    }
                    else if ("charset".equalsIgnoreCase(httpEquiv))
                    {
                        throw new ChangedCharSetException(content, true);
                    }
                }
            }
        }
        // Outside the body only meta, base, isindex, style and link empty tags are forwarded; an
        // img before the body is dropped, while any empty tag inside the body passes.
        if (bodyDepth != 0 || element == dtd.meta
            || element == dtd.base || element == dtd.isindex || element == styleElement || element == linkElement)
        {
            if (tag.fictional())
            {
                final AttributeSetImpl attrs = new AttributeSetImpl();
                attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
                callback.handleSimpleTag(tag.getHTMLTag(), attrs, getCurrentPos());
            }
            else
            {
                callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(), getCurrentPos());
                flushAttributes();
            }
        }
    }

    @Override
    protected final void handleEndTag(TagElement tag)
    {
        if (tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL)
        {
            return;
        }
        final Element element = tag.getElement();
        if (element == dtd.body)
        {
            bodyDepth -= 1;
        }
        else if (element == dtd.title)
        {
            titleDepth -= 1;
            // Closing a title marks it seen even while a nested title is still open.
            titleSeen = true;
        }
        else if (element == dtd.head)
        {
            headDepth -= 1;
        }
        else if (element == styleElement)
        {
            styleDepth -= 1;
        }
        // End tags are forwarded whatever the depths, unlike text and empty tags.
        callback.handleEndTag(tag.getHTMLTag(), getCurrentPos());
    }

    @Override
    protected final void handleText(char[] text)
    {
        if (text != null)
        {
            // && binds tighter than ||, so text passes inside the body, inside a style, or inside
            // a title only until a title has closed; text in the head outside these, with all
            // depths zero, is dropped.
            if (bodyDepth != 0 || (styleDepth != 0 || (titleDepth != 0) && !titleSeen))
            {
                callback.handleText(text, getCurrentPos());
            }
        }
    }

    @Override
    protected final void handleError(int line, String errorString)
    {
        callback.handleError(errorString, getCurrentLine());
    }
}
