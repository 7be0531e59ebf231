package app.editor;

import javax.swing.text.html.HTML;

/**
 * Checks the form's SELECT lists as ElementChecker checks a form.
 */
public final class SelectChecker extends ElementChecker {

    public SelectChecker() {
        // This instance checks SELECT elements only.
        super(HTML.Tag.SELECT);
    }
}
