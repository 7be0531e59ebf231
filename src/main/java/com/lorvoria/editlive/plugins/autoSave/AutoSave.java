/*
 * Runs a periodic background save of the editor's document to disk and offers saved copies back to
 * the user. When the editor is ready, a background thread prunes day-old saves and records the
 * newest one. The dispatch thread then shows an infobar if that save was never marked as
 * retrieved. Editor events drive the rest: switching views suspends or resumes the timer, a dirty
 * change starts it, source retrieval triggers a marked save, and the restore action opens a dialog
 * that calls back into restoreDocument, discardSave and pruneOldEntries. The saveInProgress and
 * textViewActive flags are shared by the timer tasks, event handling and the dialog path.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ActionProperties;
import app.editor.BackgroundRunner;
import app.editor.Dispatch;
import app.editor.SafeExecution;
import app.editor.ThunkAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AutoSave extends SafeLoadingPlugin implements EventListener {

    private static final Log log = LogFactory.getLog(AutoSave.class);

    /**
     * timer for autosave
     */
    Timer autoSaveTimer;

    /**
     * Time interval, in milliseconds, to save the entire document.
     */
    private int saveInterval;

    /**
     * Time, in milliseconds, to delay before the first autoSave
     */
    private int initialSaveDelay;

    /**
     * Amount of time, in milliseconds, to continue displaying the infobar before it is removed.
     */
    private int infoBarDelay;

    /**
     * JPanel which represents the infobar above the editor.
     */
    private JPanel infoBarPanel;

    /**
     * Flag indicating whether we're in text view.
     */
    private boolean textViewActive;

    /**
     * Timer used to hide the infobar after a set time.
     */
    Timer infoBarTimer;

    /**
     * Indicates whether the save operation is in progress.
     */
    private boolean saveInProgress;

    /**
     * Period, in milliseconds, of the infobar removal timer.
     */
    private int infoBarPeriod;

    /**
     * Created lazily by pruneOldEntries on the background thread; saving, listing and deleting all
     * go through it, so that call must have run before the first save or dialog.
     */
    AutoSaveFileStore fileStore;

    /**
     * Newest save that survived pruning; shouldShowInfoBar reads it to decide whether an
     * unretrieved save is worth offering. It is left unchanged when pruning removes every entry.
     */
    private AutoSaveEntry latestEntry;

    private Translator translator;

    /**
     * Autosave plugin
     *
     * @param bean The bean
     */
    public AutoSave(ELJBean bean) {
        super(bean, "7.2", "autoSave");
        log.debug("Loading autoSave plugin");
    }

    @Override
    protected void editorInitialized() {
        translator = new Translator(AutoSave.class);

        // All four durations are milliseconds: the first autosave comes 5 s after the timer
        // starts, then one every 60 s, and the infobar stays 30 s before its removal task first
        // fires.
        saveInterval = 60000;
        initialSaveDelay = 5000;
        infoBarDelay = 30000;
        infoBarPeriod = 5000;

        getBean().getActionController().updateAction("RestoreAutosave",
                new ActionProperties(getClass(), null, translator.getString(10), null));

        final ELJBean bean = getBean();

        final ThunkAction infoBarCheck;
        // In code mode the timer is suspended from the start and no infobar check is queued, but
        // pruning and listener registration below still run.
        if (bean.getEditorMode() == EditorMode.CODE) {
            suspendAutoSave();
            infoBarCheck = null;
        } else {
            // Runs on the dispatch thread once pruneOldEntries has set latestEntry on the
            // background thread below (checked before it, a save to restore went unoffered).
            infoBarCheck = new ThunkAction() {
                @Override
                public final void run() {
                    if (shouldShowInfoBar()) {
                        tryInitialize();
                    } else {
                        hideInfoBar();
                    }
                }
            };

            // A document that is already dirty starts the autosave timer now and schedules the
            // infobar to be hidden after infoBarDelay.
            if (bean.isDirty()) {
                showInfoBarWithTimeout();
            }
        }

        BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
            @Override
            public final void run() {
                pruneOldEntries();

                // Registered only after pruning, so events that save or open the restore dialog
                // find fileStore already created.
                bean.getEventBroadcaster().registerBeanEditorListener(AutoSave.this);
                if (infoBarCheck != null) {
                    Dispatch.runLater(infoBarCheck);
                }
            }
        }));
    }

    /**
     * Creates and adds the infobar once; a second call while one is showing does nothing, and
     * hideInfoBar clears the field so a later call builds a fresh panel.
     */
    final void tryInitialize() {
        if (infoBarPanel == null) {
            infoBarPanel = AutoSaveInfoBar.createInfoBar(this);
            getBean().addInfobar(infoBarPanel);
        }
    }

    /**
     * Example: with no autosave config the flag stays true, so the bar shows only when a latest
     * entry exists and was saved with sourceRetrieved false; a showinfobar setting of false
     * suppresses it whatever the entries are.
     */
    final boolean shouldShowInfoBar() {
        boolean flag = true;

        ConfigItem root = getBean().getConfig();
        ConfigItem autosaveConfig = null;
        if (root != null) {
            autosaveConfig = root.getFirstChildItem("autosave");
            if (autosaveConfig != null) {
                flag = autosaveConfig.getSettingAsBoolean("showinfobar", true);
            }
        }

        if (!flag) {
            log.debug("Not showing info bar due to config setting");
        }

        return flag && latestEntry != null && !latestEntry.isSourceRetrieved();
    }

    /**
     * @see com.lorvoria.editlive.common.EventListener#raiseEvent(com.lorvoria.editlive.common.TextEvent)
     */
    @Override
    public void raiseEvent(TextEvent event) {
        // Events arriving before initialisation finishes are ignored entirely, including the
        // restore action.
        if (getBean().isInitFinished()) {
            if (event.isRaiseEventAction("RestoreAutosave")) {
                event.setHandled(true);
                showRestoreDialog();
            } else if (event.getActionCommand() == TextEvent.TEXT_VIEW_ACTION) {
                saveDocument(false);
                suspendAutoSave();
            } else if (event.getActionCommand() == TextEvent.DESIGN_VIEW_ACTION) {
                // Clearing the flag before restarting the timer lets its saves through again.
                textViewActive = false;
                initAutoSaveTimer();
            } else if (event.getActionCommand() == TextEvent.DIRTY_CHANGED) {
                showInfoBarWithTimeout(); // do not tryInitialize here
            } else if (event.getActionCommand() == TextEvent.SOURCE_RETRIEVED && !saveInProgress) {
                saveDocument(true); // We have the contents, so lets save source as being retrieved
            } else if (event.getActionCommand() == TextEvent.CLEAN_UP) {
                // Cancels both daemon timers and unregisters this listener; infoBarTimer is nulled
                // so a later showInfoBarWithTimeout could schedule a new one.
                stopAutoSaveTimer();
                cancelTimer(infoBarTimer);
                infoBarTimer = null;
                getBean().getEventBroadcaster().removeBeanEditorListener(this);
            }
        }
    }

    /**
     * Stops auto saving while the text view is active.
     */
    private void suspendAutoSave() {
        textViewActive = true;

        stopAutoSaveTimer();
    }

    /**
     * Schedules removal of the infobar and starts the autosave timer.
     */
    private void showInfoBarWithTimeout() {
        // Only the first call creates the removal timer; the task cancels its own timer without
        // clearing the field, so later calls just make sure the autosave timer runs.
        if (infoBarTimer == null) {
            infoBarTimer = new Timer(true);
            TimerTask timerTask =  new TimerTask() {
                @Override
                public final void run() {
                    log.debug("Removing autosave info bar");

                    hideInfoBar();

                    // Cancelling after the first run means the 5 s repeat set by infoBarPeriod
                    // never runs a second time.
                    infoBarTimer.cancel();
                }
            };
            infoBarTimer.schedule(timerTask, infoBarDelay, infoBarPeriod);
        }

        initAutoSaveTimer();
    }

    private void stopAutoSaveTimer() {
        cancelTimer(autoSaveTimer);

        autoSaveTimer = null;
    }

    private static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    private RestoreDialog createRestoreDialog() {
        // The history model is built before the document fetch, from the same per-host folder and
        // store that saves write to.
        final HistoryListModel model = new HistoryListModel(getSaveFolderName(), fileStore);

        try {
            // Held true across the fetch so SOURCE_RETRIEVED events raised meanwhile do not
            // trigger a save; the finally resets it even if the fetch or dialog construction
            // throws.
            saveInProgress = true;

            final String originalDocument = fetchDocument();

            // hide the infobar before opening the dialog
            hideInfoBar();

            // Ok, we have a document, so lets continue and get the dialog open
            return new RestoreDialog(JOptionPane.getFrameForComponent(getEditorPane()), this, model, originalDocument);
        } finally {
            saveInProgress = false;
        }
    }

    final String fetchDocument() {
        try {
            // Resampling is switched off only for the duration of getDocument, and the finally
            // switches it back on even when getDocument throws.
            getBean().getEventBroadcaster().broadcastSimpleEvent(TextEvent.DISABLE_IMAGE_RESAMPLING);
            return getBean().getDocument(false);
        }
        finally {
            getBean().getEventBroadcaster().broadcastSimpleEvent(TextEvent.ENABLE_IMAGE_RESAMPLING);
        }
    }

    final void showRestoreDialog() {
        final RestoreDialog dialog = createRestoreDialog();
        // Shown before focusing; focusList defers its work to the dispatch queue, where selecting
        // the second row previews that entry in the editor.
        dialog.setVisible(true);
        dialog.requestFocus();
        dialog.focusList();
    }

    /**
     * Starts the periodic autosave timer if it is not running.
     */
    protected void initAutoSaveTimer() {
        // Repeated calls while a timer exists do nothing, so DIRTY_CHANGED and DESIGN_VIEW_ACTION
        // can both call this. The daemon timer does not keep the JVM alive, and each tick saves
        // only when the bean reports dirty, so an unchanged document writes no new file.
        if (autoSaveTimer == null) {
          TimerTask timerTask =  new TimerTask() {
                @Override
                public final void run() {
                    if (getBean().isDirty()) {
                        saveDocument(false);
                    }
                }
          };
          autoSaveTimer = new Timer(true);
          autoSaveTimer.scheduleAtFixedRate(timerTask, initialSaveDelay, saveInterval);
        }
    }


    /**
     * @param retrieved Whether or not the document content has been retrieved.
     */
    final void saveDocument(final boolean retrieved) {
        // Timer saves are skipped in text view, while a retrieved save from SOURCE_RETRIEVED still
        // goes through.
        if (textViewActive && !retrieved) {
            log.debug("not performing autosave, as we are in text view and setting 'source retrieved'");
            return;
        }

        try {
            // The whole fetch-and-write runs inside the thunk given to Dispatch.awaitValue;
            // anything thrown out of it reaches the catch below and is only logged.
            Dispatch.awaitValue(new ThunkAction() {
                @Override
                public final void run() {
                    try {
                        saveInProgress = true;
                        String content = fetchDocument();

                        if (content == null) {
                            log.debug("Not saving content, as the content returned in getDocument was null.");
                        } else {
                            // Each successful write makes fileStore delete the file it wrote
                            // before, leaving one current file from this store.
                            fileStore.save(getSaveFolderName(), content, retrieved);
                            if (log.isDebugEnabled()) {
                                String retrievedLabel = "has been";
                                if (!retrieved) {
                                    retrievedLabel = "has not been";
                                }

                                log.debug("Saved editor contents, source " + retrievedLabel + " retrieved");
                            }
                        }
                    } catch (OutOfMemoryError oome) {
                        log.error("Out of memory attempting retrieve the document, disabling autosave");
                        log.debug("OOME details:", oome);

                        // On memory exhaustion the periodic timer is cancelled so no further timed
                        // saves are attempted; saveInProgress is still reset by the finally.
                        cancelTimer(autoSaveTimer);

                        return;
                    } finally {
                        saveInProgress = false;
                    }
                }
            });
        } catch (Exception e) {
            log.error("Error while auto saving", e);
        }
    }

    final String getSaveFolderName() {
        return getFolderNameForUrl(getBean().getBaseURL());
    }

    /**
     * Uses the URL's host as the folder name: an http URL whose host is h gives folder h, while a
     * file URL has an empty host and a malformed string throws, both leaving the default "ELJ".
     */
    protected static String getFolderNameForUrl(String url) {
        String folderName = "ELJ";

        try {
            URL baseURL = new URL(url);

            String host = baseURL.getHost();
            if (!host.isEmpty()) {
                folderName = host;
            }
        } catch (MalformedURLException mfue) {
            log.debug("Bean returned an invalid base URL. Using default folder name 'ELJ' to store " +
                    "auto save files.", mfue);
        }

        return folderName;
    }

    /**
     * Deletes entries older than one day and remembers the latest remaining one.
     */
    final void pruneOldEntries() {
        // The store is created here on the first call, under the cache manager's directory; every
        // later use of fileStore depends on this having run.
        if (fileStore == null) {
            fileStore = new AutoSaveFileStore(getBean().getCacheManager().getLorvoriaDir());
        }

        List entries = fileStore.listEntries(getSaveFolderName());
        // 86400000 ms is 24 × 60 × 60 × 1000, one day before now. Example: entries saved 30 hours
        // and 2 hours ago leave only the 2-hour one in the list, and the older file is deleted.
        Date pruneDate = new Date(new Date().getTime() - 86400000L);

        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            AutoSaveEntry entry = (AutoSaveEntry) iterator.next();

            if (entry.getTimestamp().before(pruneDate)) {
                iterator.remove();

                fileStore.delete(entry.getFilePath());
            }
        }

        // listEntries sorts ascending by timestamp, so the last remaining element is the newest
        // save.
        if (!entries.isEmpty()) {
            latestEntry = (AutoSaveEntry) entries.get(entries.size() - 1);
        }
    }

    final void restoreDocument(String content) {
        getBean().setDocument(content);
    }

    /**
     * Returns true only when the file was actually deleted; RestoreDialog removes the row only in
     * that case.
     */
    final boolean discardSave(String filePath) {
        return fileStore.delete(filePath);
    }

    /**
     * Does nothing when no infobar is showing, so the removal timer, the dispatch check and the
     * dialog path can each call it.
     */
    final void hideInfoBar() {
        if (infoBarPanel != null) {
            getBean().removeInfobar(infoBarPanel);
            infoBarPanel = null;
        }
    }
}
