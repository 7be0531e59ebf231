package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.text.JTextComponent;

/**
 * The spell check launcher.  This is a special static-only class that allows
 * users to launch the spell check engine given an editor instance and a load
 * state.
 */
public final class SpellCheckLauncher {
    /** The log. */
    private static final Log log = LogFactory.getLog(SpellCheckLauncher.class);

    /** Not instantiated.  Only the static utils. */
    private SpellCheckLauncher() { }

    /**
     * Checks spelling on a document.
     *
     * @param owner the owner of the dialog to create
     * @param status the editor load status
     * @param statusHandler the status handler
     * @param editableText our access to the editor engine
     * @param editorController the editor to spell check
     * @param manager the operation manager of the editor instance
     * @param comp the text component holding the text
     * @return the spellcheck dialog that is up
     */
    public static Maybe<SpellCheckDialog> checkSpelling(
                                        final Component owner,
                                        final LoadState status,
                                        final SpellCheckStatusHandler statusHandler,
                                        final EditableText editableText,
                                        final EditorController editorController,
                                        final OperationManager manager,
                                        final JTextComponent comp) {

        // Only a fully loaded document can be checked; every other state is reported to the user.
        if (status == LoadState.LOADED) {
            return startChecker(owner, editableText, editorController, manager, comp);
        } else {
            statusHandler.onLoadState(status);
            return Maybe.empty();
        }
    }

    /**
     * Starts the spell checking
     *
     * @param usable the component to create the window within
     * @param editableText our access to the editor engine
     * @param editorController the controller of the editor to spell check
     * @param manager the operation manager for the editor
     * @param comp the component holding the text
     * @return the spell check dialog or none if there was a problem
     */
    private static Maybe<SpellCheckDialog> startChecker(final Component usable,
                                    final EditableText editableText,
                                    final EditorController editorController,
                                    final OperationManager manager,
                                    final JTextComponent comp) {
        SpellCheckDialog newDialog = null;
        try {
            Window window = ComponentSetup.getAncestorWindow(usable);
            // Any window that is not a Frame is cast to Dialog, which throws if it is neither; the
            // catch below turns that into an empty result.
            if (window instanceof Frame) {
                newDialog = new SpellCheckDialog((Frame) window, editableText, editorController, manager);
            } else {
                newDialog = new SpellCheckDialog((Dialog) window, editableText, editorController, manager);
            }

            newDialog.showFor(new JTextComponent[] { comp });
            return Maybe.some(newDialog);
        } catch (Exception e) {
            log.error("An error occured while trying to run the spell checker: ", e);
        }
        return Maybe.empty();
    }
}
