/*
 * Implements EditorApi as an inert object whose only method that completes normally is reset(),
 * whose body is empty; every other method ends at once in an IllegalStateException carrying the
 * same message. The class and every method in it are final, so a subclass cannot change this
 * behaviour. No getter yields a value and no setter takes effect, and the state queries such as
 * isDirty, isReadOnly and isInitFinished throw as well. A caller that may hold this object must
 * therefore test the instance type before calling anything else. The exception is unchecked, so
 * nothing at compile time makes a caller handle it.
 */
package app.editor;

import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.version.VersionManager;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;

// Stand-in for an editor that has closed: every call fails except reset().
public final class ClosedEditor implements EditorApi {

    /**
     * Calling clearUndos() on a closed editor fails, so callers must check whether they
     * already hold a ClosedEditor.
     */
    @Override
    public final void clearUndos() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Setters throw rather than ignore their argument, so a cookie set after close raises an error
     * instead of vanishing without notice.
     */
    @Override
    public final void setCookie(String cookieName) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * This overload behaves like the single-argument form. Neither argument is examined, so a null
     * cookie name or a null URL still produces IllegalStateException, not NullPointerException.
     */
    @Override
    public final void setCookie(String cookieName, URL url) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Getters never return a value, not even null, so a caller cannot treat a null result as the
     * sign of a closed editor.
     */
    @Override
    public final String getCookie() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The key is never looked up, so any key, present or absent, null or not, leads to the same
     * exception.
     */
    @Override
    public final String getCustomTagContent(String key) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setCustomTagContent(String key, String value) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The character set name is not validated; the closed state is reported before the argument is
     * considered at all.
     */
    @Override
    public final void setOutputCharacterSet(String characterSet) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getOutputCharacterSet() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setStyles(String styleSheet) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getStyles() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * isDirty throws instead of reporting false, so any unsaved-changes check has to be made
     * before the caller starts holding this instance.
     */
    @Override
    public final boolean isDirty() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Setting the modified flag is refused for both true and false.
     */
    @Override
    public final void setDirty(boolean modified) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * getEditorPane, getTextComponent, getScrollPane, getMenuBar and getToolBar all throw. Layout
     * or teardown code cannot reach any Swing component through this object.
     */
    @Override
    public final LorvoriaEditorPane getEditorPane() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final JTextComponent getTextComponent() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Every route to the configuration throws: the DOM, URL, file and text accessors, and their
     * setters.
     */
    @Override
    public final Document getConfigurationDOM() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setConfigurationDOM(Document doc) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The HTML string is neither parsed nor checked; the insert fails before its content is looked
     * at.
     */
    @Override
    public final void insertHTMLAtCursor(String html) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * No upload is attempted, so this call causes no network or file access.
     */
    @Override
    public final void uploadLocalImages() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * isReadOnly and getReadOnly both throw, so a caller that tests those flags cannot treat a
     * closed editor as merely read-only.
     */
    @Override
    public final boolean isReadOnly() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The component class and config array are neither checked nor stored, and the same holds for
     * the hyperlink variant below.
     */
    @Override
    public final void addImageDialogComponent(Class<? extends ImageDialogComponent> cls, Object[] config) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> cls, Object[] config) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getBaseURL() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setBaseURL(String url) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Callbacks passed to setRequestCallback or setUrlCallback are never stored, so this object
     * will never invoke them. getUrlCallback cannot hand one back.
     */
    @Override
    public final void setRequestCallback(HTTPRequestCallback callback) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setUrlCallback(HTTPUrlCallback callback) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final HTTPUrlCallback getUrlCallback() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Filters are not kept: setSourceFilter and addPasteFilter refuse them. getSourceFilter and
     * getPasteFilters throw rather than returning null or an empty array.
     */
    @Override
    public final void setSourceFilter(SourceFilter filter) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final SourceFilter getSourceFilter() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * isInitFinished throws instead of answering false. A loop that polls it during start-up must
     * also stop on this exception, or check the instance type.
     */
    @Override
    public final boolean isInitFinished() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Neither the operation manager nor the document modifier can be obtained, so no editing
     * operation can be started through this object.
     */
    @Override
    public final OperationManager getOperationManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final DocumentModifier getDocumentModifier() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setReadOnly(boolean readOnly) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final boolean getReadOnly() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void addPasteFilter(PasteFilter filter) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final PasteFilter[] getPasteFilters() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setUsername(String username) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final JScrollPane getScrollPane() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * setCurrentFile and getCurrentFile both throw, so the file last tied to the editor cannot be
     * read back from here.
     */
    @Override
    public final void setCurrentFile(File file) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final File getCurrentFile() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Even the load-time error message is unavailable once closed, so a caller diagnosing a failed
     * load must read it from the live editor.
     */
    @Override
    public final String getLoadTimeErrorMessage() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * validate returns neither true nor false. For either value of requireTransactional the call
     * throws, so its result cannot decide whether to save.
     */
    @Override
    public final boolean validate(boolean requireTransactional) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setFileUploader(FileUploader uploader) {
        throw new IllegalStateException("Method not available - the editor has closed.");

    }

    @Override
    public final ConfigItem getConfig() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final CustomTagController getCustomTagController() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final ActionController getActionController() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * addPanel and removePanel throw for any panel, null included. UI teardown code must not call
     * removePanel on this object.
     */
    @Override
    public final void addPanel(JPanel panel) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void removePanel(JPanel panel) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The empty body makes reset idempotent: any number of calls on a closed editor change nothing
     * and raise nothing.
     */
    @Override
    public final void reset() {
    }

    /**
     * This and every manager or factory getter below it throw, through getEditorActions. The
     * table, document, cache, selection, style, view, version, HTTP, toolbar and image services
     * cannot be obtained.
     */
    @Override
    public final TableManager getTableManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final DocumentManager getDocumentManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final CacheManager getCacheManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final SelectionManager getSelectionManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final StyleManager getStyleManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final ViewManager getViewManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final VersionManager getVersionManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * No broadcaster is exposed, so listeners cannot be added or removed through a closed editor.
     * Code that unregisters listeners on close needs the broadcaster of the editor before it
     * closed.
     */
    @Override
    public final EditorEventBroadcaster getEventBroadcaster() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * A locale change is refused here. EditorSupport.setLanguage, which calls ResourceStrings
     * directly, does not go through any editor instance.
     */
    @Override
    public final void setLocale(Locale locale) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * A pre-processor passed here is discarded by the throw and will never be run.
     */
    @Override
    public final void addPreProcessor(PreProcessor processor) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final HttpManagerFactory getHttpManagerFactory() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final ToolbarFactory getToolbarFactory() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final ImageManager getImageManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final EditorActions getEditorActions() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * No range is checked, so zero, negative and positive timeouts all give the same exception.
     */
    @Override
    public final void setMinCrashTimeout(int timeout) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * setBody, setDocument and insertHTMLAtCursor all refuse content, so no text can be written
     * into a closed editor.
     */
    @Override
    public final void setBody(String body) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The counts are not reported as zero. getCharacterCount and getWordCount throw, so a status
     * display that polls them must stop once the editor closes.
     */
    @Override
    public final int getCharacterCount() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final int getWordCount() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getCurrentURL() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getConfigurationURL() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setConfigurationURL(URL url) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final File getConfigurationFile() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setConfigurationFile(File file) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getConfigurationText() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setConfigurationText(String configurationText) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Both getDocument overloads throw whatever the formatted flag is, as do the two getBody
     * overloads further down.
     */
    @Override
    public final String getDocument() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getDocument(boolean formatted) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setDocument(String xml) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The cursor queries for hyperlink, selected text and word at cursor throw rather than
     * returning null for an absent value.
     */
    @Override
    public final String getHyperlinkAtCursor() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getSelectedText() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getWordAtCursor() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * A refresh request is not quietly ignored; it is reported as an exception like any other
     * call.
     */
    @Override
    public final void refreshView() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The EditorBean, with its controller, size and flags, cannot be reached after close.
     */
    @Override
    public final EditorBean getBean() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Even isMenuEmbedded throws, so this cannot be used as a liveness probe; check the instance type
     * instead.
     */
    @Override
    public final boolean isMenuEmbedded() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Changing menu embedding is refused, matching the isMenuEmbedded query above.
     */
    @Override
    public final void setMenuEmbedded(boolean embedded) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final JMenuBar getMenuBar() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * isToolBarEmbedded throws here as well, unlike reset(), so UI code polling the state must guard for a
     * closed editor.
     */
    @Override
    public final boolean isToolBarEmbedded() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final void setToolBarEmbedded(boolean embedded) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final JComponent getToolBar() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getBody() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    @Override
    public final String getBody(boolean formatted) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * A speller loader passed here is never used, so no spelling setup takes place.
     */
    @Override
    public final void setSpeller(SpellerLoader loader) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The editor mode cannot be read either, so no query on this class can report the closed
     * state; only the instance type can.
     */
    @Override
    public final EditorMode getEditorMode() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }
}
