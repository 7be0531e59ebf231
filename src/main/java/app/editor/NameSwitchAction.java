/*
 * The mode fixed at construction chooses accept or reject, and with it the label format key, the
 * mnemonic and the change event a click sends. Clicks raise that event to every listener added
 * through addListener, then run the inherited handling. Change updates from the editor set
 * nameCode from the reported operations. The label is rebuilt from the format key and nameCode
 * each time "Name" is read.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.ListIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.InsertOperation;
import com.lorvoria.editlive.java2.editor.operation.ListTypeOperation;
import com.lorvoria.editlive.java2.editor.operation.PropertyOperation;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;

/** Action whose label names the kind of operation last reported to it. */
public final class NameSwitchAction extends LorvoriaAction implements EventListener {

    private final int nameKey;
    /**
     * Resource key of the label body; it starts at the same key used for unrecognised operations.
     */
    private int nameCode;
    private final Collection<EventListener> listeners;
    /**
     * True selects the accept event and mnemonic A; false selects the reject event and mnemonic R.
     */
    private final boolean addMode;

    public NameSwitchAction(boolean addMode) {
        nameCode = 1523;
        listeners = new ArrayList();
        this.addMode = addMode;
        if (this.addMode) {
            nameKey = 1512;
            putValue(Action.MNEMONIC_KEY,KeyEvent.VK_A);
        } else {
            nameKey = 1513;
            putValue(Action.MNEMONIC_KEY,KeyEvent.VK_R);
        }
    }

    @Override
    public final Object getValue(String s) {
        // The name is computed on each read rather than stored, so it always reflects the latest
        // nameCode.
        if ("Name".equals(s)) {
            return buildName();
        } else {
            return super.getValue(s);
        }
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TextEvent event = EditorEvents.create(addMode ? TextEvent.ACCEPT_CHANGE_ACTION : TextEvent.REJECT_CHANGE_ACTION);
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            EventListener listener = (EventListener)iterator.next();
            listener.raiseEvent(event);
        }

        // Registered listeners are notified before the inherited handling runs.
        super.actionPerformed(e);
    }

    @Override
    public final void raiseEvent(TextEvent event) {
        // Both in-change and not-in-change updates relabel the action; all other events are
        // ignored.
        if (event.getActionCommand() == TextEvent.IN_CHANGE_UPDATE || event.getActionCommand() == TextEvent.NOT_IN_CHANGE_UPDATE) {
            String oldLabel = buildName();
            if (event.getExtraObject() instanceof Collection) {
                Collection undoable = (Collection)event.getExtraObject();
                // More than one operation gives one shared label, whatever their types.
                if (undoable.size() > 1) {
                    nameCode = 1514;
                } else {
                    Object element = undoable.iterator().next(); // assumes non-empty

                    // Order matters if an operation extends more than one of these types: the
                    // first matching type, starting with InsertOperation, decides the label.
                    if (!(element instanceof InsertOperation)) {
                        if (!(element instanceof RemoveOperation)) {
                            if (!(element instanceof PropertyOperation)) {
                                if (!(element instanceof ListIndentOperation)) {
                                    if (!(element instanceof ListTypeOperation)) {
                                        nameCode = 1523;
                                    } else {
                                        nameCode = 1521;
                                    }
                                } else {
                                    nameCode = 1522;
                                }
                            } else {
                                nameCode = 1501;
                            }
                        } else {
                            nameCode = 1484;
                        }
                    } else {
                        nameCode = 1485;
                    }
                }
            } else {
                // Any extra object that is not a collection resets the label body to its starting
                // key.
                nameCode = 1523;
            }
            // Firing with the old and new labels lets bound menu items and buttons show the new
            // name, since reading getValue alone notifies nothing.
            firePropertyChange("Name", oldLabel, buildName());
        }
    }

    private String buildName() {
        String body = ResourceStrings.getString(nameCode);
        // nameKey supplies the format and the body string fills it in.
        return ResourceStrings.getFormatted(nameKey,body);
    }

}
