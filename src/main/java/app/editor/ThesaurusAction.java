/*
 * Builds the thesaurus submenu from the synonyms ThesaurusManager returns for the current editor
 * pane. Each synonym entry raises a replace-word event carrying that word. Message and closing
 * entries reuse the registered "thesaurus" action under a new label.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThesaurusAction extends LorvoriaAction {

    private final EventListener listener;

    private final ActionManager editor;

    public ThesaurusAction(ActionManager inlineEditor, EventListener eventListener) {
        super(ResourceStrings.getString(1449));
        listener = eventListener;
        editor = inlineEditor;
        putValue("MnemonicKey",KeyEvent.VK_Y);
    }

    @Override
    public final boolean hasSubItems() {
        // Always true, so a submenu is offered even when getSubItems returns an empty list.
        return true;
    }

    @Override
    public final List<LorvoriaAction> getSubItems() {
        List items = new ArrayList();
        if (editor == null) {
            return items;
        }
        EditorController controller;
        // The controller is read while holding the ActionManager's lock.
        synchronized (editor) {
            controller = editor.getEditor();
        }
        if (controller != null) {
            Editor currentEditor = controller.getEditor();
            if (currentEditor != null) {
                EditLivePane editorpane = currentEditor.getEditorPane();
                ThesaurusManager thesaurus = ThesaurusManager.getInstance();
                // Without a thesaurus, the menu holds only a single message entry.
                if (thesaurus == null) {
                    addSubItem(items,ResourceStrings.getString(1451));
                    return items;
                }
                Iterator iterator;
                // A null synonym iterator gives an empty menu, with no closing entry.
                if ((iterator = thesaurus.getSynonyms(editorpane)) == null) {
                    return items;
                }
                // At most ten synonyms are listed. With fourteen, ten entries appear followed by
                // "More synonyms...". With exactly ten, the other closing entry is added instead.
                while (iterator.hasNext() && items.size() < 10) {
                    String s = (String)iterator.next();
                	LorvoriaAction a = new LorvoriaAction(s);
                	a.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forEventAndValue(listener, TextEvent.REPLACE_WORD_ACTION, s)));
                    items.add(a);
                }
                if (iterator.hasNext()) {
                    addSubItem(items,"More synonyms...");
                } else {
                    addSubItem(items,ResourceStrings.getString(1450));
                }
            }
        }
        return items;
    }

    private void addSubItem(List items, String s) {
        // If no "thesaurus" action is registered, nothing is added, so the message or closing
        // entry is left out.
        editor.lookupAction("thesaurus").ifPresent(new Effect<ActionEntry>() {
            @Override
            public final void accept(final ActionEntry item) {
                DelegatingAction action = new DelegatingAction(item.getAction());
                action.putValue("Name", s);
                items.add(action);
            }
        });
    }

}
