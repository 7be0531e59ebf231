/*
 * Turns a form-encoded HTML fragment meant for one tag into the child tree nodes of that tag.
 * apply decodes the string with the stored charset and wraps it in html and body markup after an
 * opening target tag. It then parses it with an HtmlParser configured as lenient, in fragment mode
 * and from the settings, finds body and then the target element, and returns the children of the
 * tree built from that element.
 */
package app.editor;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;

import javax.swing.text.html.HTML;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.lorvoria.editlive.java2.config.ConfigSettings;

final class ParserMapper implements BiMapper
{
    private ConfigSettings settings;
    /**
     * Raw rules map, handed unchanged to the parser as its last argument.
     */
    private Map map;
    private Charset charset;

    ParserMapper(Charset charset, Map rules, ConfigSettings settings)
    {
        this.charset = charset;
        map = rules;
        this.settings = settings;
    }

    /**
     * The first argument must be an HTML.Tag and the second a String, or the casts throw
     * ClassCastException.
     */
    @Override
    public final Object apply(Object na, Object nb)
    {
        HTML.Tag tag = (HTML.Tag) na;
        String content = (String) nb;

        String decodedContent = UrlEncoder.decodeForm(content, charset);
        String wrappedContent = "<html><body><" + tag + '>' + decodedContent + "</body></html>";
        HtmlParser parser = new HtmlParser(settings);

        parser.setReadLeniently(true);
        parser.setFragmentMode(true);
        // An element with no content stays, so that it is found.
        parser.clearTables();
        // With null settings, encoding and markup omission are left as the parser's defaults.
        if(settings != null){
            parser.setEncoding(settings.getEncoding());
            parser.setOmitMarkup(!settings.isOutputMarkup());
        }
        parser.applySettings();

        if (!parser.isValid())
        {
            parser.fixup();
        }
        if(parser.needsWrap())
        {
            parser.setWrap(true);
        }

        Document doc;
        doc = parser.parse(new StringReader(wrappedContent), null, wrappedContent.length(), map);

        Node root = doc.getDocumentElement();

        // The body and then the target tag are each looked up under their parent; the strings are
        // the messages passed to orFail when a lookup finds nothing.
        Node body = NodeUtils.childrenByTag(root, HTML.Tag.BODY)
                .orFail("Parsed content did not contain a body tag?");

        return DomTreeBuilder.buildTree(
                NodeUtils.childrenByTag(body, tag)
                        .orFail("Parsed content did not contain the target tag?")).getChildren();
    }
}
