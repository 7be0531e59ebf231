package com.lorvoria.editlive.java2.editor;

import app.editor.ComponentSetup;
import app.editor.EditorEventBroadcaster;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

/**
 * Binds the focus transfer actions to the Tab key.
 */
public final class KeymapInstaller {

    /**
     * Tab uses the modifier mask from ComponentSetup.getDefaultSpacing, and backwards adds Shift
     * to that mask. Each direction broadcasts a 339 event whose Boolean payload is true for
     * forwards.
     */
    public static void installFocusKeys(final EditorActionMap actionMap, final Keymap keymap,
        final EditorEventBroadcaster broadcaster) {

        // Tab moves focus forwards, Shift+Tab backwards
        final int metaKey = ComponentSetup.getDefaultSpacing(ThemeHolder.theme);

        bindFocusAction(actionMap, keymap, broadcaster, metaKey, "transferFocusForwardsAction", true); //$NON-NLS-1$
        bindFocusAction(actionMap, keymap, broadcaster, metaKey | InputEvent.SHIFT_MASK, "transferFocusBackwardsAction", false); //$NON-NLS-1$
    }

    private static void bindFocusAction(final EditorActionMap actionMap, final Keymap keymap,
    final EditorEventBroadcaster broadcaster, final int modifiers, final String commandName, final boolean forwards) {
        // Storing first and then binding the instance read back from the map keeps the key and the
        // map on one action. Any earlier action under the same name is replaced.
        actionMap.put(commandName,
            new BroadcastTextAction(broadcaster, commandName, 339, Boolean.valueOf(forwards)));
        keymap.addActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, modifiers), actionMap.get(commandName));
    }

}
