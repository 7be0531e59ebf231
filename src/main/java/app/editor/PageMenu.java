/*
 * Creates the text color, highlight color, table insertion, page width and content language
 * entries, chosen by name, with an empty Maybe for any other name. The color entries are
 * ColorMenuAction buttons with a swatch popout, and the rest wrap a builder with a Thunk that
 * makes their popup. Popups report choices back either through the delegating listener, as the
 * table grid does through PageSizeHandler, or through the EditorEventBroadcaster given to the
 * constructor. The page-width menu reads toolbar state from panelSupplier, and the language menu
 * reaches the editor pane through pageInfoSupplier.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.config.ConfigBundle;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;

import javax.swing.Icon;

public final class PageMenu extends MenuActionBase {

    final EditorEventBroadcaster eventBroadcaster;
    final Thunk<ToolbarState> panelSupplier;
    /**
     * Resolves the pane on each get, so the language popup uses the editor component current at
     * the moment the popup is built.
     */
    final Thunk<EditLivePane> pageInfoSupplier = new Thunk<EditLivePane>() {
        @Override
        public EditLivePane get() {
            return _handler.getEditor().getEditorComponent().getEditorPane();
        }
    };

    public PageMenu(final ActionManager actionManager, final PlatformInfo context,
              final EditorEventBroadcaster eventBroadcaster,
              final Thunk<ToolbarState> panelSupplier) {
        super(actionManager, context);
        this.eventBroadcaster = eventBroadcaster;
        this.panelSupplier = panelSupplier;
    }

    @Override
    public final Maybe<ActionEntry> create(final String name) {
        if ("color".equals(name)) {
            // Text color and highlight use the same builder and differ only in label, event
            // and mnemonic.
            return createColorAction(1621, TextEvent.MENU_COLOR_ACTION, 67, IconLibrary.getColorChooserIcon());
        } else if ("highlightcolor".equals(name)) {
            return createColorAction(345, TextEvent.MENU_HIGHLIGHT_ACTION, 72, IconLibrary.getHighlighterIcon());
        } else if ("instablewizard".equals(name)) {
            // Table insertion is enabled by the no-embeds and editable filters, and by the
            // design-view filter only when the handler is not design-view only; in that case the
            // empty Maybe adds no filter.
            final ActionBuilder builder = ActionBuilder.ofIcon(Messages.getString(94), IconLibrary.getInsertTableIcon());
            return CapsuleActions.wrapMenuEntries(builder.withFilterList(Options.flatten(Arrays.asList(Maybe.some(noEmbedsInSelectionFilter),
                        Maybe.some(_editableEnabledFilter),
                        Maybe.ofIf(_designViewFilter, !_handler.designViewOnly))))
                    , new Thunk<JPopupMenu>() {
                @Override
                public JPopupMenu get() {
                    // Each popup gets a new grid, and the size chosen in it goes to
                    // PageSizeHandler, which raises the table-wizard event.
                    return new GridPopupMenu(Dispatch.wrapBiConsumer(new PageSizeHandler(PageMenu.this)));
                }
            });
        } else if ("pagewidth".equals(name)) {
            // Page width needs only the design-view filter. Its menu receives, in order, the
            // toolbar-state supplier, a reset action, a dialog action and a handler for a fixed
            // width.
            return CapsuleActions.wrapMenuEntries(ActionBuilder.ofIcon(Messages.getString(1622), IconLibrary.getSetPageWidthIcon())
                    .withFilters(_designViewFilter),
                    new Thunk<JPopupMenu>() {
                        @Override
                        public JPopupMenu get() {
                            return new SizeMenu(
                                    panelSupplier,
                                    new ThunkAction() {
                                        @Override
                                        public void run() {
                                            // Resetting broadcasts a new auto state each time,
                                            // so listeners never hold the shared constant itself.
                                            eventBroadcaster.broadcastEvent(EditorEvents.forToolbarState(ToolbarState.auto()));
                                        }
                                    },
                                    new ThunkAction() {
                                        @Override
                                        public void run() {
                                            // Asks for the page-width dialog by raising
                                            // PAGE_WIDTH_DIALOG_ACTION as a simple event with no
                                            // data.
                                            eventBroadcaster.broadcastSimpleEvent(TextEvent.PAGE_WIDTH_DIALOG_ACTION);
                                        }
                                    },
                                    new Consumer<Integer>() {
                                        @Override
                                        public void accept(final Integer i) {
                                            // A picked width, for example 800, becomes
                                            // ToolbarState.fixed(800) and is broadcast as a
                                            // toolbar-state event.
                                            eventBroadcaster.broadcastEvent(EditorEvents.forToolbarState(ToolbarState.fixed(i)));
                                        }
                                    });
                        }
                    });
        } else if ("contentLanguage".equalsIgnoreCase(name)) {
            // This is the only name matched ignoring case, so "contentlanguage" also selects it.
            return CapsuleActions.wrapMenuEntries(ActionBuilder.ofIcon(Messages.getString(1704),
                            IconLibrary.getLanguageSelectIcon())
                            .withFilters(_designViewFilter),
                            new Thunk<JPopupMenu>() {
                                @Override
                                public JPopupMenu get() {
                                    // The language list is read from the config settings each time
                                    // the popup is built.
                                    final List<ConfigBundle> list
                                            = _handler.getEditor().getConfigSettings().getContentLanguages();
                                    return ConfigPopupMenu.create(new Consumer<Maybe<ConfigBundle>>() {
                                        @Override
                                        public void accept(final Maybe<ConfigBundle> action) {
                                            // The popup's last item passes no language, which
                                            // clears it.
                                            eventBroadcaster.broadcastEvent(EditorEvents.withData(TextEvent.CHANGE_CONTENT_LANG, action.orValue(null)));
                                        }
                                    }, pageInfoSupplier, list);
                                }
                            });
        } else {
            return Maybe.empty();
        }
    }

    /**
     * Color buttons are enabled only when the design-view, editable and no-embeds filters all
     * pass. The mnemonic is stored under "MnemonicKey", the key Swing's Action.MNEMONIC_KEY names,
     * and the entry pairs the action with a swatch popout built for that same action.
     */
    private Maybe<ActionEntry> createColorAction(final int labelKey,
                                                 final int eventIndex,
                                                 final int mnemonic,
                                                 final Icon icon) {
        final LorvoriaAction action;
        (action = new ColorMenuAction(_handler.getEditor().getConfigSettings(),
                _delegatingEventListener, Messages.getString(labelKey), icon, eventIndex))
                .putValue("MnemonicKey", mnemonic);
        action.addEnabledFilter(_designViewFilter);
        action.addEnabledFilter(_editableEnabledFilter);
        action.addEnabledFilter(noEmbedsInSelectionFilter);
        return Maybe.some(CapsuleActions.menuEntry(action, ColorSwatchMenu.popoutFactory(action)));
    }
}
