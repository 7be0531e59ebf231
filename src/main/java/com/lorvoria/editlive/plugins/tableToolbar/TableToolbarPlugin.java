/*
 * Sets up the table toolbar plugin in two phases. Pre-loading creates the cell icon provider and
 * the table annotation config and registers view annotations for td, th and table elements. Editor
 * initialisation labels the table actions, attaches their enabled filters, builds the optional
 * inline table toolbar and creates the header, clear-headers and sizing helpers. After that,
 * raiseEvent tracks table and image events, suspending the toolbar while an image is selected and
 * remembering a pending show.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import app.editor.ActionProperties;
import app.editor.ConfigHolder;
import app.editor.Consumer;
import app.editor.Dispatch;
import app.editor.InlineToolbars;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.PercentageTableSizing;
import app.editor.PixelTableSizing;
import app.editor.ToggleAction;

import java.util.List;

import javax.swing.text.Element;

/**
 * Listens for editor events to show and hide the inline table toolbar. Event handling is ignored
 * until editorInitialized has finished wiring everything, which sets initialized.
 */
public class TableToolbarPlugin extends SafeLoadingPlugin implements EventListener {

  private static final Log log = LogFactory.getLog(TableToolbarPlugin.class);

  /**
   * Set only at the very end of editorInitialized.
   */
  private boolean initialized;
  private LorvoriaEditorPane editorPane;

  /**
   * Empty when no inline toolbar is configured for "table"; every show and hide is then a no-op.
   */
  private Maybe<InlineToolbar> toolbarHolder;
  private CellIconProvider cellIconProvider;
  private ConfigHolder tableAnnotation;
  /**
   * True while an image is selected; IN_TABLE then only records showPending.
   */
  private boolean toolbarSuspended;
  /**
   * Remembers that the caret is in a table, so NOT_IMAGE_UPDATE can show the toolbar that was held
   * back.
   */
  private boolean showPending;
  private Translator translator;
  private GenericEnabledFilter enabledFilter;

  public TableToolbarPlugin(ELJBean eljBean) {
    super(eljBean, "7.2", "tableToolbar");
    log.debug("Loading tableToolbar plugin,");
  }

  protected void performPreLoadingCompleteTasks() {
    cellIconProvider = new CellIconProvider();
    // Starts disabled; the ToggleAction created in editorInitialized is given this provider.
    cellIconProvider.setEnabled(false);
    // Starts disabled; TableHeaderController enables it only while header mode is active, and it
    // is the config for the cursor annotation on table elements.
    tableAnnotation = new ConfigHolder(null, false);
    CustomTagController customTagController = getBean().getCustomTagController();
    customTagController.registerViewAnnotation("td", TableHeaderAnnotation.class, cellIconProvider);
    customTagController.registerViewAnnotation("th", TableHeaderAnnotation.class, cellIconProvider);
    customTagController.registerViewAnnotation("table", ApplyHeadersCursorProvider.class, tableAnnotation);

    editorPane = getEditorPane();
    if(editorPane != null) {
    // Restyles the document so the new annotations apply to existing content; skipped when the
    // pane is not yet available.
    getBean().getStyleManager().notifyOfStyleChanges();
    }
  }

  protected void editorInitialized() {
    if(editorPane == null) {
      // getEditorPane() may have returned null during pre-loading, so fetch it here.
      editorPane = getEditorPane();
    }
    // Placeholder so the field is never null; it is replaced once the toolbar configuration is
    // read below.
    toolbarHolder = Maybe.empty();

    translator = new Translator(TableToolbarPlugin.class);
    new ToggleAction(getBean(), editorPane,  cellIconProvider, "TableHeaderMappings", translator.getString(8), translator.getString(7), getClass().getResource("table_header_mappings_16.png"));
    cellIconProvider.setDocumentManager(getBean().getDocumentManager());

    // One shared filter keyed to design-view and text-view events, initially true, attached to all
    // five actions below.
    enabledFilter = new GenericEnabledFilter(TextEvent.DESIGN_VIEW_ACTION, TextEvent.TEXT_VIEW_ACTION, true);
    getBean().getEventBroadcaster().registerBeanEditorListener(enabledFilter);

    // Icons and labels are updated before the actions are fetched, so each LorvoriaAction already
    // carries its final name and icon when filters are attached.
    getBean().getActionController().updateAction("clearCellHeaders", new ActionProperties(TableToolbarPlugin.class, "clear_cell_headers_16.png", translator.getString(3), null));
    getBean().getActionController().updateAction("applyCellHeaders", new ActionProperties(TableToolbarPlugin.class, "select_headers_16.png", translator.getString(4), Boolean.TRUE));
    getBean().getActionController().updateAction("percentageTableSizing", new ActionProperties(TableToolbarPlugin.class, "toggle_percentage_resizing_16.png", translator.getString(10), null));
    getBean().getActionController().updateAction("pixelTableSizing", new ActionProperties(TableToolbarPlugin.class, "toggle_pixel_resizing_16.png", translator.getString(9), null));

    final ActionController actionController = getBean().getActionController();
    final LorvoriaAction clearAction = actionController.getAction("clearCellHeaders");
    if (clearAction != null) {
      clearAction.addEnabledFilter(enabledFilter);
      // Starts disabled and is registered for editor events so it can update itself from them.
      final CellHeaderEnabledFilter headerFilter = new CellHeaderEnabledFilter(getBean().getSelectionManager());
      clearAction.addEnabledFilter(headerFilter);
      headerFilter.setEnabled(false);
      getBean().getEventBroadcaster().registerBeanEditorListener(headerFilter);
    }

    final LorvoriaAction applyAction = actionController.getAction("applyCellHeaders");
    if (applyAction != null) {
      applyAction.addEnabledFilter(enabledFilter);
      // The apply, pixel and percentage actions each get their own cell-selection and
      // editable-content filters.
      addCellSelectionFilter(applyAction);
      addToggleFilter(applyAction);
      final ApplyHeadersEnabledFilter g = new ApplyHeadersEnabledFilter();
      applyAction.addEnabledFilter(g);
      getBean().getEventBroadcaster().registerBeanEditorListener(g);
    }
    final LorvoriaAction pixelAction = actionController.getAction("pixelTableSizing");
    if (pixelAction != null) {
      pixelAction.addEnabledFilter(enabledFilter);
      addCellSelectionFilter(pixelAction);
      addToggleFilter(pixelAction);
    }
    final LorvoriaAction percentageAction = actionController.getAction("percentageTableSizing");
    if (percentageAction != null) {
      percentageAction.addEnabledFilter(enabledFilter);
      addCellSelectionFilter(percentageAction);
      addToggleFilter(percentageAction);
    }
    final LorvoriaAction mappingsAction = actionController.getAction("TableHeaderMappings");
    if (mappingsAction != null) {
      mappingsAction.addEnabledFilter(enabledFilter);
    }

    // The mapper runs only when a "table" toolbar configuration exists; the list it receives is
    // passed to the toolbar factory.
    toolbarHolder = InlineToolbars.getInlineToolbar(getBean(), "table")
        .map(new Mapper() {
          @Override
          public final Object apply(Object actionConfig) {
            List list = (List) actionConfig;
            return getBean().getToolbarFactory().createInlineToolbar(list, true);
          }
        });

    // None of these objects is stored; TableHeaderController registers itself with the broadcaster
    // in its constructor, and the sizing helpers call register().
    new ClearCellHeadersListener(editorPane
        , getBean().getEventBroadcaster()
        , getBean().getTableManager()
        , getBean().getSelectionManager()
        , getBean().getDocumentModifier());

    new TableHeaderController(getBean(), editorPane, cellIconProvider, tableAnnotation, new MouseHandler(getBean()));
    new PixelTableSizing(getBean(), editorPane).register();
    new PercentageTableSizing(getBean(), editorPane).register();
    //add listener
    getBean().getEventBroadcaster().registerBeanEditorListener(this);
    // Set last, so raiseEvent acts only once all filters, helpers and the toolbar holder are in
    // place.
    initialized = true;
    log.debug("initComplete for tableToolbar plugin");
  }

  /**
   * Used for the apply, pixel and percentage actions alike; the filter is keyed to
   * editable-content update events and must be registered to receive them.
   */
  private void addToggleFilter(LorvoriaAction applyAction) {
    final GenericEnabledFilter f = new GenericEnabledFilter(TextEvent.IN_EDITABLE_CONTENT_UPDATE, TextEvent.NOT_IN_EDITABLE_CONTENT_UPDATE, true);
    applyAction.addEnabledFilter(f);
    getBean().getEventBroadcaster().registerBeanEditorListener(f);
  }

  private void addCellSelectionFilter(LorvoriaAction applyAction) {
    final TableCellEnabledFilter f = new TableCellEnabledFilter(getBean().getSelectionManager(), getBean().getTableManager());
    applyAction.addEnabledFilter(f);
    getBean().getEventBroadcaster().registerBeanEditorListener(f);
  }

  /**
   * Example: IN_TABLE while an image is selected sets showPending but shows nothing; a later
   * NOT_IMAGE_UPDATE clears the suspension and, since showPending is still true, shows the
   * toolbar. A NOT_IN_TABLE in between would clear showPending and cancel that show.
   */
  public void raiseEvent(TextEvent event) {
    if(initialized) {
      switch (event.getActionCommand()) {
        case TextEvent.IN_TABLE:
          showPending = true;
          if (!toolbarSuspended) {
            tryInitialize();
          }
          break;
        case TextEvent.NOT_IN_TABLE:
          showPending = false;
          toolbarHolder.ifPresent(new Consumer() {
            @Override
            public final void accept(Object toolbar) {
              InlineToolbar actualToolbar = (InlineToolbar) toolbar;
              actualToolbar.hideToolbar();
            }
          });
          break;
        // Hides the toolbar immediately but leaves showPending unchanged.
        case TextEvent.IS_IMAGE_UPDATE:
          toolbarSuspended = true;
          toolbarHolder.ifPresent(new Consumer() {
            @Override
            public final void accept(Object toolbar) {
              InlineToolbar actualToolbar = (InlineToolbar) toolbar;
              actualToolbar.hideToolbar();
            }
          });
          break;
        case TextEvent.NOT_IMAGE_UPDATE:
          toolbarSuspended = false;
          if (showPending) {
            tryInitialize();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Finds the table from the paragraph element at the caret and schedules ToolbarShowTask through
   * Dispatch.runLater instead of showing the toolbar directly.
   */
  private void tryInitialize() {
    toolbarHolder.ifPresent(new Consumer() {
      @Override
      public final void accept(Object toolbar) {
        InlineToolbar actualToolbar = (InlineToolbar) toolbar;
        Element parEleGuessAtTableElement = getBean().getDocumentManager().getParagraphElement(editorPane.getCaretPosition());
        Element tableElement = getBean().getTableManager().getTableAncestor(parEleGuessAtTableElement);
        Dispatch.runLater(new ToolbarShowTask(actualToolbar, tableElement));
      }
    });
  }
}
