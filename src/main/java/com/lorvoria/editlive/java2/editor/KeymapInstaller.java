package com.lorvoria.editlive.java2.editor;

import app.editor.ComponentSetup;
import app.editor.EditorEventBroadcaster;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Binds the focus transfer actions to the Tab key.
 */
public final class KeymapInstaller {

    /**
     * Tab uses the modifier mask from ComponentSetup.getDefaultSpacing, and backwards adds Shift
     * to that mask. Each direction broadcasts a 339 event whose Boolean payload is true for
     * forwards.
     */
    public static void installFocusKeys(final EditorActionMap actionMap, final InputMap keymap,
        final EditorEventBroadcaster broadcaster) {

        // Tab moves focus forwards, Shift+Tab backwards
        final int metaKey = ComponentSetup.getDefaultSpacing(RuntimePlatform.platform);

        bindFocusAction(actionMap, keymap, broadcaster, metaKey, "transferFocusForwardsAction", true); //$NON-NLS-1$
        bindFocusAction(actionMap, keymap, broadcaster, metaKey | InputEvent.SHIFT_MASK, "transferFocusBackwardsAction", false); //$NON-NLS-1$
    }

    private static void bindFocusAction(final EditorActionMap actionMap, final InputMap keymap,
    final EditorEventBroadcaster broadcaster, final int modifiers, final String commandName, final boolean forwards) {
        // The key is bound by name in the pane's own input map, so it runs the action in the pane's
        // own action map: the text UI's keymap is shared by every pane of its class, and a second
        // editor's action put there took the key from the first. Any earlier action under the
        // same name is replaced.
        actionMap.put(commandName,
            new BroadcastTextAction(broadcaster, commandName, TextEvent.TRANSFER_FOCUS, Boolean.valueOf(forwards)));
        keymap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, modifiers), commandName);
    }

}
