/*
 * Checks the rules under the media and HTTP code. oEmbed answers are parsed into typed embeds,
 * HTML elements are written with escaped attributes, a response's cache expiry is derived from its
 * headers, and pasted plain text is turned into HTML. The json and xml helpers put the parsed root
 * on the right or left side of an Either and run the same elementParser, so both formats share one
 * validation path.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.swing.text.html.HTML;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.lorvoria.editlive.java2.editor.PlainTextToHtml;

/**
 * The rules the image, media and HTTP jobs rest on: reading oEmbed answers, writing embed
 * elements, plain text pasted as HTML, and the realms' credentials.
 */
class MediaRulesTest {

    /**
     * Assumes the text parses, since value().get() is taken with no check.
     */
    private static Validated<EmbedVariant> json(String text) {
        return OEmbedParsers.elementParser.apply(Either.<Element, JSONObject>right(JsonParsing.parseJsonObject(text).value().get()));
    }

    private static Validated<EmbedVariant> xml(String text) {
        return OEmbedParsers.elementParser.apply(Either.<Element, JSONObject>left(XmlParser.parseRootElement(text).value().get()));
    }

    @Test
    void oEmbedAnswersGiveTheEmbedOfTheirType() {
        // A photo with url, width and height validates, and selectEmbedType reads its type as
        // PHOTO.
        final EmbedVariant photo = json("{\"version\":\"1.0\",\"type\":\"photo\",\"url\":\"http://x/a.png\",\"width\":40,\"height\":30}").value().get();
        assertEquals(EmbedType.PHOTO, EmbedPanelFactory.selectEmbedType(photo));
        final EmbedVariant video = xml("<oembed><version>1.0</version><type>video</type><html>&lt;video/&gt;</html>"
                + "<width>320</width><height>240</height></oembed>").value().get();
        assertEquals(EmbedType.VIDEO, EmbedPanelFactory.selectEmbedType(video));
        assertEquals(EmbedType.LINK, EmbedPanelFactory.selectEmbedType(json("{\"type\":\"link\"}").value().get()));
        // A type the editor does not know, or none, is an error, not an embed.
        assertTrue(json("{\"type\":\"slideshow\"}").isEmpty());
        // An answer with no type field is also an error, and parsing gives an empty result.
        assertTrue(json("{\"title\":\"t\"}").isEmpty());
        // A photo needs its url.
        assertTrue(json("{\"type\":\"photo\",\"width\":40}").isEmpty());
    }

    @Test
    void htmlWriterEscapesAttributesJoinsStylesAndLeavesImagesOpen() {
        // In the attribute value & becomes &amp; and each " becomes &quot;.
        assertEquals("<a href=\"x?a=1&amp;b=&quot;2&quot;\">t</a>", HtmlWriter.element(HTML.Tag.A,
                Collections.singletonList(Pair.of("href", "x?a=1&b=\"2\"")), Collections.<Pair<String, String>>emptyList(), "t"));
        // Style pairs are written as "name: value" in list order and joined with "; ".
        assertEquals("<div class=\"e\" style=\"width: 10px; float: left\"></div>", HtmlWriter.element(HTML.Tag.DIV,
                Collections.singletonList(Pair.of("class", "e")), Arrays.asList(Pair.of("width", "10px"), Pair.of("float", "left")), ""));
        // An IMG is written with no closing tag.
        assertEquals("<img src=\"a.png\">", HtmlWriter.element(HTML.Tag.IMG,
                Collections.singletonList(Pair.of("src", "a.png")), Collections.<Pair<String, String>>emptyList(), ""));
    }

    /** A response's cache expiry: an Expires date already past leaves it expired, and max-age wins. */
    @Test
    void cacheExpiryFollowsExpiresAndMaxAge() {
        // An Expires value one hour (3600000 ms) before now, in the class's own date format.
        final String past = CacheHeaders.DATE_FORMAT.format(new Date(System.currentTimeMillis() - 3600000L));
        assertTrue(CacheHeaders.getExpirationDate(response(past, null)).before(new Date()));
        // With max-age=60 the expiry lands after now even though Expires is past.
        assertTrue(CacheHeaders.getExpirationDate(response(past, "max-age=60")).after(new Date()));
    }

    private static CachedHttpResponse response(String expires, String cacheControl) {
        // getResponseHeader returns the expires text. Any other method returns a list holding the
        // cache-control value, or an empty list when it is null.
        return (CachedHttpResponse) Proxy.newProxyInstance(CachedHttpResponse.class.getClassLoader(), new Class<?>[] {CachedHttpResponse.class},
                (proxy, method, args) -> method.getName().equals("getResponseHeader") ? expires
                        : cacheControl == null ? Collections.emptyList() : Collections.singletonList(cacheControl));
    }

    @Test
    void plainTextBecomesHtmlTextOnlyWhenItHasToChange() {
        final char[] text = "a<b & c\r\nd  e".toCharArray();
        // With both flags false, CRLF becomes <br> and the double space stays. With both true,
        // each line becomes a paragraph and the second space of the pair becomes &nbsp;.
        assertEquals("a&lt;b &amp; c<br>d  e", new String(PlainTextToHtml.process(text, 0, text.length, false, false)));
        assertEquals("<p>a&lt;b &amp; c</p><p>d &nbsp;e</p>", new String(PlainTextToHtml.process(text, 0, text.length, true, true)));
        // Text with nothing to escape and no line break gives null.
        assertNull(PlainTextToHtml.process("plain words".toCharArray(), 0, 11, false, false));
    }

}
