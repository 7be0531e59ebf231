/*
 * Adds commenting to the editor. There is an AddComment action that selects the comment tag at the
 * cursor and records its range, a RemoveAllComments action, highlights and tooltips for existing
 * comments, and restyling after inserts. editorInitialized builds one CommentRangeManager and
 * shares it with the highlight view, the tooltip listener and the paste filter. registerActions
 * attaches the enabled filters for both actions. raiseEvent then handles the action events and
 * HTML inserts using fields that editorInitialized must set first.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import app.editor.ActionProperties;
import app.editor.Dispatch;
import app.editor.ThunkAction;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Commenting and annotation plugin for EditLive.
 */
public class CommentingPlugin extends SafeLoadingPlugin implements EventListener {

	static final Log log = LogFactory.getLog(CommentingPlugin.class);

        private LorvoriaEditorPane editorPane;

        private HTML.Tag commentTag;
        private Translator translator;
        private GenericEnabledFilter commentFilter;
        private ActionProperties addCommentAction;
        private TableSelectionHelper selectionChecker;
        /**
         * Package-private, unlike its neighbours; raiseEvent reads it, so it must be set before
         * this plugin is registered as a listener.
         */
        CommentTooltipListener mouseListener;
        private CommentRangeManager commentManager;

        /** Object to worry about pasting into a comment */
        private PasteCommentFilter pasteFilter;

        public CommentingPlugin(ELJBean bean) {

                super(bean, "7.2", "commenting");
                log.debug("Loading commenting plugin");
        }

        @Override
        protected final void editorInitialized() {

                ELJBean bean = getBean();
                CustomTagController ctc = bean.getCustomTagController();

                translator = new Translator(CommentingPlugin.class);
                // Icon "comment_16.png" and translated label 1 describe AddComment;
                // registerActions applies these properties, so this must run before it.
                addCommentAction = new ActionProperties(CommentingPlugin.class, "comment_16.png", translator.getString(1), null);

                editorPane = getEditorPane();

                // The same "e-comment" name is given to the EnableInTagFilter in registerActions,
                // so renaming the tag means changing both.
                commentTag = ctc.getDeclaredCustomTag("e-comment");
                commentManager = new CommentRangeManager(commentTag, bean, editorPane);

                // CommentHighlightView casts its constructor argument to CommentRangeManager,
                // which is the type of the object registered alongside it here.
                ctc.registerViewAnnotation("img", CommentHighlightView.class, commentManager);

                // Only the style refresh is guarded; the mouse and paste listeners below call
                // editorPane unconditionally, so a null pane still fails further down.
                if (editorPane != null) {

                        bean.getStyleManager().notifyOfStyleChanges();
                }

                // Runs after translator and addCommentAction are set, because it reads both.
                registerActions();

                // raiseEvent calls adjustSelection on this helper to decide whether AddComment
                // goes ahead or shows an error.
                selectionChecker = new TableSelectionHelper(editorPane, bean.getTableManager(), bean.getSelectionManager(), bean.getEditorActions());

                commentManager.refreshCommentStyles();
                boolean licensed = bean.isLicensedForEnterpriseEdition(false);
                // The enterprise licence flag, queried with false, is only passed on to the
                // tooltip listener; this class does not branch on it.
                mouseListener = new CommentTooltipListener(commentManager, editorPane, bean.getViewManager(), commentTag, new UsernameResolver(bean), licensed);

                EventBroadcaster eb = bean.getEventBroadcaster();
                eb.registerBeanEditorListener(mouseListener);
                editorPane.addMouseMotionListener(mouseListener);
                editorPane.addMouseListener(mouseListener);

                // One object fills two roles: as a property listener it reloads comments when the
                // pane's document changes, and as a paste filter it schedules a reload after each
                // paste.
                pasteFilter = new PasteCommentFilter(commentManager);
                editorPane.addPropertyChangeListener(pasteFilter);
                bean.addPasteFilter(pasteFilter);

                // Registered last, so every field raiseEvent uses is already set when events reach
                // it.
                eb.registerBeanEditorListener(this);
        }

        @Override
        public final void raiseEvent(TextEvent te) {

                if (te.isRaiseEventAction("AddComment")) {

                        // Marked handled before the selection check, so the event counts as
                        // handled even when an error is shown instead.
                        te.setHandled(true);

                        if (selectionChecker.adjustSelection()) {

                                ELJBean bean = getBean();

                                List<?> dataAttributeNames = CommentRangeManager.dataAttributeNames();

				// select the comment, so that its contents and attributes can be replaced
				bean.getEditorActions().selectTagAtCursor(commentTag, dataAttributeNames);

				// The range recorded is the selection that selectTagAtCursor leaves, not the
				// user's original selection.
				commentManager.setRange(editorPane.getSelectionStart(), editorPane.getSelectionEnd());

                                // Hover restarts straight away, but focusing the tooltip is handed
                                // to Dispatch.runLater rather than run inline.
                                mouseListener.restartHover();

                                Dispatch.runLater(new ThunkAction() {
                                        @Override
                                        public void run() {
                                                mouseListener.focusTooltip();
                                        }
                                });

                        } else {
                                new ErrorReporter().showError(editorPane, translator.getString(5));
                        }

                } else if (te.getActionCommand() == TextEvent.CUSTOM_ACTION && te.getExtraInt() == TextEvent.CustomAction.INSERT_HTML_ACTION) {

                        // refresh the comment views after this edit
                        pasteFilter.scheduleReload();

                } else if (te.isRaiseEventAction("RemoveAllComments")) {

                        // Only this branch and AddComment mark the event handled; the HTML-insert
                        // branch leaves it unhandled.
                        te.setHandled(true);

                        commentManager.clearComments();
                }
        }

        /**
         * Register the commenting actions and their enabled filters with edit live.
         */
        private void registerActions() {

                // This field filter is attached to both actions; it is a different object from the
                // local EnableInTagFilter with the same name declared below.
                commentFilter = new GenericEnabledFilter(TextEvent.DESIGN_VIEW_ACTION, TextEvent.TEXT_VIEW_ACTION, true);

                final EventBroadcaster eventBroadcaster = getBean().getEventBroadcaster();
                eventBroadcaster.registerBeanEditorListener(commentFilter);

                final ActionController ac = getBean().getActionController();
                // Properties are applied before getAction, and every getAction result is
                // null-checked, so an action that is missing just gets no filters.
                ac.updateAction("AddComment", addCommentAction);

                final LorvoriaAction addComment = ac.getAction("AddComment");

                if (addComment != null) {

                        // Inside this block the local shadows the commentFilter field; after the
                        // block the name refers to the field again.
                        EnableInTagFilter commentFilter = new EnableInTagFilter("e-comment");

                        GenericEnabledFilter tableOrCannedFilter = new GenericEnabledFilter(TextEvent.SOME_TEXT_SELECTED, TextEvent.NO_TEXT_SELECTED, false);

                        eventBroadcaster.registerBeanEditorListener(tableOrCannedFilter);

                        eventBroadcaster.registerBeanEditorListener(commentFilter);

                        // Enabled in a comment or on selected text; the field filter is then added
                        // to the action separately.
                        EnabledFilter composedFilter = EnabledFilters.anyOf(Arrays.asList((EnabledFilter) commentFilter, tableOrCannedFilter));
                        addComment.addEnabledFilter(composedFilter);
                        // "this." is needed to reach the field past the shadowing local.
                        addComment.addEnabledFilter(this.commentFilter);

                }

                ActionProperties removeAllComments = new ActionProperties(CommentingPlugin.class, null, translator.getString(9), null);
                ac.updateAction("RemoveAllComments", removeAllComments);
                LorvoriaAction action = getBean().getActionController().getAction("RemoveAllComments");

                if (action != null) {
                        // This is the field filter that AddComment also gets, since the local
                        // EnableInTagFilter is out of scope here.
                        action.addEnabledFilter(commentFilter);
                }
        }
}
