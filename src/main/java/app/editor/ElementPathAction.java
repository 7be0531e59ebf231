/*
 * Builds the element path menu. raiseEvent records the element sent with each current-element
 * update. getSubItems later walks from that element up through its ancestors and makes one entry
 * per element. Each entry is labelled with the FilterSet display name for the element's name, and
 * choosing it raises a select-node event carrying that element to the stored listener.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Provides the sub-actions for the element path menu.
 */
public final class ElementPathAction extends LorvoriaAction implements EventListener {

    private final EventListener listener;

    /**
     * Null until the first current-element update arrives, so getSubItems returns an empty list
     * before then.
     */
    private Element currentElement;

    private final FilterSet tagNames;

    public ElementPathAction(String name, EventListener listener, FilterSet filterSet) {
        super(name);
        this.listener = listener;
        this.tagNames = filterSet;
    }

    @Override
    public final void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == TextEvent.CURRENT_ELEMENT_UPDATE && event.getExtraObject() instanceof Element) {
            this.currentElement = (Element) event.getExtraObject();
        }
    }

    @Override
    public final List<LorvoriaAction> getSubItems() {
        List items = new ArrayList();
        Element element = currentElement;

        while (element != null) {
            // html and body elements get no entry, and implied ancestors are passed over below.
            // For a current element nested as table, tr, td, the entries read td, tr, table,
            // innermost first.
            if (ElementUtils.getTag(element) != HTML.Tag.HTML && ElementUtils.getTag(element) != HTML.Tag.BODY) {
                LorvoriaAction action = new LorvoriaAction(tagNames.getDisplayName(element.getName()));
                action.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forEventAndValue(listener, TextEvent.SELECT_NODE_ACTION, element)));
                items.add(action);
            }

            // skip implied elements on the way up
            while ((element = element.getParentElement()) != null &&
                    element.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
            }
        }

        return items;
    }

}
