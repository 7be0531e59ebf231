package app.editor;

import javax.swing.text.html.HTML;

/**
 * Checks the form's text controls, INPUT and TEXTAREA, as ElementChecker checks a form.
 */
public final class InputChecker extends ElementChecker {

    /**
     * ElementChecker receives exactly the two tags this checker covers.
     */
    public InputChecker() {
        super(HTML.Tag.INPUT, HTML.Tag.TEXTAREA);
    }
}
