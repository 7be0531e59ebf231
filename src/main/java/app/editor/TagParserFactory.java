/*
 * Exposes the package-private ParserMapper as a BiMapper from a tag and encoded fragment to tree
 * nodes, passing settings, charset and rules through unchanged.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

public final class TagParserFactory
{
    public static BiMapper<HTML.Tag, String, List<TreeNode>> createParser(
        final ConfigSettings settings, final Charset charset, final Map<String, String> rules)
    {
        return new ParserMapper(charset, rules, settings);
    }
}
