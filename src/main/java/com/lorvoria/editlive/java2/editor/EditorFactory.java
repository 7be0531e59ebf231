/*
 * Assembles an editor panel in a fixed order: it creates an action manager, stores it on the
 * controller, builds the editor document, and puts both into an EditorPanel. The document build
 * creates one track-changes manager from the config. That manager is shared by the document
 * modifier, a render source, the Editor and a tracked-changes listener. The build also gathers
 * nineteen text event sources into a single state broadcaster. Once the Editor is constructed, it
 * is oriented, set on the controller, and given its command handlers.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.lists.ListStateSource;
import com.lorvoria.editlive.java2.editor.operation.TrackChangesManager;

import app.editor.ComponentFactory;
import app.editor.PlatformInfo;
import app.editor.EditorEventBroadcaster;
import app.editor.EditorUndoManager;
import app.editor.LineDecoration;
import app.editor.ActionPopupMenu;
import app.editor.StateEventBroadcaster;
import app.editor.EditorCaret;
import app.editor.EventListenerRegistrar;
import app.editor.TrackedChangesListener;
import app.editor.TextEventProducer;
import app.editor.TextEventSource;
import app.editor.ThunkAction;
import app.editor.AlignmentStateSource;
import app.editor.BlockSelectorEvents;
import app.editor.DirectionStateSource;
import app.editor.ForegroundColorAction;
import app.editor.BackgroundColorFormat;
import app.editor.FontFaceFormat;
import app.editor.FontSizeFormat;
import app.editor.HtmlConverter;
import app.editor.LoadTracker;
import app.editor.OperationRenderSource;
import app.editor.SelectionStateSource;
import app.editor.StyleEventSource;
import app.editor.StyleSpecToggleAction;
import app.editor.TagStateSource;
import app.editor.VerticalAlignToggle;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.undo.UndoManager;

public final class EditorFactory {

    public static EditorPanel create(/*Parameters passed to EditorPanel*/
        final String systemId, final String editorName,
        final EditorController editor, final boolean allowSource,
        final boolean includeSimpleDialogs,
        final boolean securityRestrictsSourceEditing,
        final ThunkAction changeNotifier,
        final PlatformInfo editorContext,
        final EditorEventBroadcaster eventBroadcaster,
        final ConfigSettings configSettings) {

    	// Created before the document, because the document build reads it back through the
    	// controller.
    	final ActionManager actionHandler = ActionManager.create(editor, eventBroadcaster, editorContext, configSettings);

        // This must come before create(...) below. That method calls editor.getActionHandler() for
        // the popup menu and the Editor, so setting it later would leave the document with a null
        // handler and no popup menu.
        editor.setActionHandler(actionHandler);

        final Editor document = create(editor, securityRestrictsSourceEditing, changeNotifier, editorContext, eventBroadcaster, configSettings);

        return EditorPanel.create(systemId, editorName, editor, allowSource, includeSimpleDialogs, editorContext, actionHandler, document);
    }


    private static Editor create(/* parameters for the editor document*/
        final EditorController editor,
        final boolean securityRestrictsSourceEditing,
        final ThunkAction changeNotifier,
        final PlatformInfo editorContext,
        final EditorEventBroadcaster eventBroadcaster,
        final ConfigSettings configSettings) {

        // A new Swing UndoManager for this document. It is passed to the Editor alongside the
        // controller's own EditorUndoManager, and both are kept.
        final UndoManager undoManager = new UndoManager();
        // The single track-changes instance. It is passed to the document modifier, the render
        // source, the Editor and the TrackedChangesListener, so all of them act on the same state.
        final TrackChangesManager trackChanges = TrackChangesManager.forConfig(configSettings);
        final EditorUndoManager editorUndo = editor.getUndoManager();

        final LoadTracker loadTracker = editor.getLoadTracker();
        // The Editor and the caret both receive this modifier.
        final OperationDocumentModifier documentModifier =
        new OperationDocumentModifier(trackChanges, editor, configSettings, loadTracker);
        // Arrays.asList gives a fixed-size list backed by the array, so sources are added or
        // removed by editing this literal. The order written here is the order handed to the
        // broadcaster.
        final List<TextEventSource> list = Arrays.asList(
            new ForegroundColorAction(),
            new BackgroundColorFormat(),
            StyleSpecToggleAction.bold(),
            StyleSpecToggleAction.italic(),
            LineDecoration.UNDERLINE,
            LineDecoration.STRIKETHROUGH,
            new VerticalAlignToggle(true),
            new VerticalAlignToggle(false),
            new FontFaceFormat(),
            new FontSizeFormat(),
            new OperationRenderSource(trackChanges),
            new AlignmentStateSource(),
            new ListStateSource(),
            new TagStateSource(),
            new SelectionStateSource(),
            new StyleEventSource(),
            new BlockSelectorEvents(),
            new TextEventProducer(),
            new DirectionStateSource()
        );
        final StateEventBroadcaster stateBroadcaster = StateEventBroadcaster.create(
        		eventBroadcaster, list);

        final ActionManager actionHandler = editor.getActionHandler();
        // No action handler means no shortcut menu, so the editor receives a null popup menu.
        final ActionPopupMenu popupMenu =
        actionHandler == null
            ? null
            : new ActionPopupMenu(actionHandler.getShortcutMenu());

        final HtmlConverter converter = new HtmlConverter(editor);

        // The caret is built from the same controller, modifier, broadcaster and context that the
        // Editor receives.
        final EditorCaret caret =
        EditorCaret.create(editor, documentModifier, eventBroadcaster, editorContext);

        // The config is passed twice: once as its root item and once whole.
        Editor document = new Editor(editor,
        securityRestrictsSourceEditing,
        undoManager,
        trackChanges,
        editorUndo,
        documentModifier,
        stateBroadcaster,
        actionHandler,
        popupMenu,
        converter,
        caret,
        changeNotifier,
        configSettings.getRootItem(),
        configSettings
       );


        // The cast throws ClassCastException if the Editor is not a Component.
        ComponentFactory.applyOrientation((Component) document);
        // The controller is pointed at the new document before the command handlers are registered
        // against a context wrapping it.
        editor.setEditor(document);
        // The editor's built-in command handlers, and the track changes commands.
        EventListenerRegistrar.registerListeners(new com.lorvoria.editlive.java2.editor.context.EditorContext(document), editor);
        // The new listener is not stored here. It is given the same trackChanges instance, the
        // document's pane and the config's root item.
        new TrackedChangesListener(eventBroadcaster, trackChanges, document.getPane(), configSettings.getRootItem());
        return document;
    }



}
