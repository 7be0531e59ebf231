/*
 * Adds to the owner's preview a label linking to the entered URL, captioned with the answer's
 * title, or with the URL when there is no title.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.text.html.HTML;

final class ErrorLabelTask extends ThunkAction {
    private OEmbedCore result;
    private ErrorResultHandler owner;

    ErrorLabelTask(ErrorResultHandler handler, OEmbedCore core) {
        owner = handler;
        result = core;
    }

    public void run() {
        final List<Pair<String, String>> attributes = Collections.singletonList(Pair.of(HTML.Attribute.HREF.toString(), owner.text));
        final String caption = result.title.orValue(owner.text);
        final String linkText = HtmlWriter.element(HTML.Tag.A, attributes, Collections.<Pair<String, String>>emptyList(), caption);
        // The <html> prefix makes the JLabel render the anchor markup as HTML instead of plain
        // text.
        final JLabel error = ComponentFactory.newLabel(new StringBuilder().append("<html>").append(linkText).append("</html>").toString());
        owner.panel.add(error);
    }
}
