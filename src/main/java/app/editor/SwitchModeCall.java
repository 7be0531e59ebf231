/*
 * Switches the editor mode: the name is parsed with SettingReader.MODE_PARSER and a mode event is
 * broadcast on the controller's broadcaster. Before initialisation the request is ignored.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.mode.EditorMode;

public final class SwitchModeCall extends TypedCall<String> {

    public SwitchModeCall() {
        super("switchMode");
    }
    @Override
    public void onInactive(EditorApplet editorApplet, String modeName) {
    }
    @Override
    public void onActive(final EditorApplet editorApplet, String modeName) {
        final EditorMode em = SettingReader.MODE_PARSER.apply(modeName);
        ModeEvents.broadcastModeEvent(em, editorApplet.getEditorController().eventBroadcaster);
    }
}
