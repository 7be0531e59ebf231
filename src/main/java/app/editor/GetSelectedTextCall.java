/*
 * Returns the text of the current selection through EditorTextUtils, or an empty string before the
 * applet is initialised.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorTextUtils;

public final class GetSelectedTextCall extends ValueCall<String> {

    public GetSelectedTextCall() {
        super("getSelectedText");
    }

    @Override
    public String defaultValue() {
        return "";
    }

    @Override
    public String onActive(EditorApplet applet) {
        return EditorTextUtils.getSelectedText(applet.getEditorController());
    }
}
