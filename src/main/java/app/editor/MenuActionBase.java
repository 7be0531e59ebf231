/*
 * Shared base for the menu sources. The constructor reads every listener and enabled filter, plus
 * the modifier key, from the ActionManager once, and subclasses use them as protected fields when
 * they build actions. Helpers turn actions or builders into ActionEntry values, wire actions to
 * raise text events through the delegating listener, and register editor listeners on the handler.
 * Another helper builds button-group popups styled from the editor's root config item.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public abstract class MenuActionBase implements PluginSource {
    protected final ActionManager _handler;
    protected final PlatformInfo platform;
    protected final EventListener _mainOnlyEventListener;
    protected final EventListener _delegatingEventListener;
    protected final EnabledFilter _designViewFilter;
    protected final EnabledFilter _inTableFilter;
    protected final EnabledFilter _editableEnabledFilter;
    protected final EnabledFilter _textSelectedEnabledFilter;
    protected final EnabledFilter _inMediaFilter;
    protected final EnabledFilter _inEmbedDivFilter;
    protected final EnabledFilter noEmbedsInSelectionFilter;
    protected final EnabledFilter notPartialEmbedSelectionFilter;
    protected final int _modifierKey;
    /**
     * Builds an action from the builder and wraps it as a single entry; vanillaFromMap applies
     * this after turning a map value into a builder.
     */
    protected final Mapper<ActionBuilder, ActionEntry> vanillaF = new Mapper<ActionBuilder, ActionEntry>() {
        @Override
        public final ActionEntry apply(ActionBuilder b) {
            return vanilla(b.build());
        }
    };

    /**
     * All fields are read once here, so actions built later use the filters and listeners the
     * handler returned at construction. When tracing what a filter checks, go by the getter that
     * fills it, not by the field's name.
     */
    public MenuActionBase(ActionManager actionManager, PlatformInfo platform) {
        _handler = actionManager;
        this.platform = platform;

        _inMediaFilter = _handler.getExtraFilter();
        _mainOnlyEventListener = _handler.getForwardingListener();
        _delegatingEventListener = _handler.getActionEventListener();
        _designViewFilter = _handler.getEditableFilter();
        _inTableFilter = _handler.getTableFilter();
        _editableEnabledFilter = _handler.getSelectionFilter();
        _modifierKey = ActionManager.getModifierKey();

        _textSelectedEnabledFilter = _handler.getTextFilter();
        _inEmbedDivFilter = _handler.getTrailingFilter();

        noEmbedsInSelectionFilter = _handler.editableFilter;
        notPartialEmbedSelectionFilter = _handler.topToolbarModel;
    }
    protected void addEditorEventListener(EventListener listener) {
        _handler.addListener(listener);
    }
    /**
     * The two vanilla_ overloads only wrap the matching vanilla result in a non-empty Maybe.
     */
    protected Maybe<ActionEntry> vanilla_(LorvoriaAction action) { return Maybe.some(vanilla(action)); }
    protected Maybe<ActionEntry> vanilla_(ActionBuilder b) { return Maybe.some(vanilla(b)); }
    /**
     * A built action becomes a single entry, while a builder becomes a group entry through
     * CapsuleActions.fromGroup.
     */
    public ActionEntry vanilla(LorvoriaAction action) {
        return CapsuleActions.entryFor(action);
    }
    public ActionEntry vanilla(ActionBuilder b) {
        return CapsuleActions.fromGroup(b);
    }

    /**
     * Attaches a listener to the action itself that raises eventConst through the delegating
     * listener on every action event, whereas fire returns a consumer for a builder to use.
     */
    protected void addEventFiringListener(LorvoriaAction action, int eventConst) {
        ActionListener l = ActionListenerWrapper.wrap(TextEventActions.forEvent(_delegatingEventListener, eventConst));
        action.addActionListener(l);
    }
    protected Consumer<ActionEvent> fire(int event) {
        return TextEventActions.forEvent(_delegatingEventListener, event);
    }
    /**
     * Like fire(int), but the raised event also carries data.
     */
    protected Consumer<ActionEvent> fire(int event, Object data) {
        return TextEventActions.forEventAndValue(_delegatingEventListener, event, data);
    }
    /**
     * Looks key up in map. When the map holds key, its value is applied to Unit to get a builder,
     * which vanillaF builds and wraps as an entry.
     */
    protected <T extends Mapper<Unit, ActionBuilder>> Maybe<ActionEntry> vanillaFromMap(Map<String, T> map, String key) {
        return Maps.getOptional(map, key).map(Functions.compose(vanillaF, Wrappers.<T, ActionBuilder>applyToUnit()));
    }
    /**
     * Wraps eventCall in a listener for the one event id and registers it on the handler.
     */
    protected void addSingleEditorEventListener(final int event, final Consumer<TextEvent> eventCall) {
        addEditorEventListener(EventListenerFactory.createListener(event, eventCall));
    }
    /**
     * The popup's style comes from the editor's root config item and the platform info; each inner
     * list in menu is passed as one group of buttons.
     */
    protected Maybe<ActionEntry> buttonRowsPopupMenu_(ActionBuilder b, List<List<ActionEntry>> menu) {
        return CapsuleActions.wrapMenuEntries(b, TablePopupMenu.supplierOf(StyleFactory.fromConfig(_handler.getEditor().getConfigSettings().getRootItem(), platform), menu));
    }
    /**
     * Finds the Frame that holds the editor component, for use as a dialog parent. JOptionPane
     * falls back to its shared root frame when no frame is found.
     */
    protected Frame dialogParent() {
        return JOptionPane.getFrameForComponent(_handler.getEditor().getEditorComponent());
    }
}
