/*
 * Builds an IMG element whose only attribute is src, set to the URI's URL external form, with no
 * content. A MalformedURLException from that conversion gives an empty Validated with an error
 * naming the URI, instead of an exception.
 */
package app.editor;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Builds an IMG tag from a URI.
 */
public final class UriImageTagBuilder {

    public static Validated<String> imageTagFor(final URI imageUri) {
        try {
            final List<Pair<String, String>> props
                    = Collections.singletonList(Pair.of("src", imageUri.toURL().toExternalForm()));
            return Validated.ofValue(
                    HtmlWriter.element(HTML.Tag.IMG, props, Collections.<Pair<String, String>>emptyList(), "")
            );
        } catch (MalformedURLException e) {
            return Validated.emptyWithError(
                    "Could not create image tag from file: " + imageUri);
        }    
    }
}
