/*
 * Declares the whole set of operations on one editor instance. These cover reading and writing the
 * document, body, styles and configuration, and registering filters, callbacks, pre-processors and
 * dialog components. They also reach the editor's managers, factories and Swing components and
 * control menu and toolbar embedding. ClosedEditor implements it so that all methods except
 * reset() throw IllegalStateException. A reference of this type may therefore hold either a
 * working editor or a closed one, and nothing in the signatures tells them apart.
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

public interface EditorApi {
    void clearUndos();
    /**
     * There are two setCookie overloads: one takes only a name, the other also a URL. getCookie
     * returns a single String.
     */
    void setCookie(String cookieName);
    void setCookie(String cookieName, URL url);
    String getCookie();
    String getCustomTagContent(String key);
    void setCustomTagContent(String key, String value);
    void setOutputCharacterSet(String characterSet);
    String getOutputCharacterSet();
    void setStyles(String styleSheet);
    String getStyles();
    boolean isDirty();
    void setDirty(boolean modified);
    LorvoriaEditorPane getEditorPane();
    JTextComponent getTextComponent();
    Document getConfigurationDOM();
    void setConfigurationDOM(Document doc);
    void insertHTMLAtCursor(String html);
    void uploadLocalImages();
    boolean isReadOnly();
    /**
     * The dialog component is given as a class plus an Object[] of configuration rather than as an
     * instance; addHyperlinkDialogComponent follows the same pattern.
     */
    void addImageDialogComponent(Class<? extends ImageDialogComponent> cls, Object[] config);
    void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> cls, Object[] config);
    String getBaseURL();
    void setBaseURL(String url);
    void setRequestCallback(HTTPRequestCallback callback);
    void setUrlCallback(HTTPUrlCallback callback);
    HTTPUrlCallback getUrlCallback();
    void setSourceFilter(SourceFilter filter);
    SourceFilter getSourceFilter();
    boolean isInitFinished();
    OperationManager getOperationManager();
    DocumentModifier getDocumentModifier();
    void setReadOnly(boolean readOnly);
    /**
     * isReadOnly and getReadOnly are separate members with the same return type; an implementation
     * has to supply both.
     */
    boolean getReadOnly();
    void addPasteFilter(PasteFilter filter);
    /**
     * Paste filters are added one at a time but returned together as an array.
     */
    PasteFilter[] getPasteFilters();
    void setUsername(String username);
    JScrollPane getScrollPane();
    void setCurrentFile(File file);
    File getCurrentFile();
    String getLoadTimeErrorMessage();
    /**
     * Validation reports a boolean and takes a flag named requireTransactional.
     */
    boolean validate(boolean requireTransactional);
    void setFileUploader(FileUploader uploader);
    ConfigItem getConfig();
    CustomTagController getCustomTagController();
    ActionController getActionController();
    void addPanel(JPanel panel);
    void removePanel(JPanel panel);
    /**
     * reset() is the only member ClosedEditor lets complete normally, so it is the one call that
     * never throws on a closed editor.
     */
    void reset();
    TableManager getTableManager();
    DocumentManager getDocumentManager();
    CacheManager getCacheManager();
    SelectionManager getSelectionManager();
    StyleManager getStyleManager();
    ViewManager getViewManager();
    VersionManager getVersionManager();
    /**
     * The broadcaster is typed as EditorEventBroadcaster, which EventDispatcher implements, so
     * callers get addCallback, clearListeners and the broadcast helpers as well as the library
     * interface.
     */
    EditorEventBroadcaster getEventBroadcaster();
    void setLocale(Locale locale);
    void addPreProcessor(PreProcessor processor);
    HttpManagerFactory getHttpManagerFactory();
    ToolbarFactory getToolbarFactory();
    ImageManager getImageManager();
    EditorActions getEditorActions();
    void setMinCrashTimeout(int timeout);
    void setBody(String body);
    int getCharacterCount();
    int getWordCount();
    String getCurrentURL();
    String getConfigurationURL();
    void setConfigurationURL(URL url);
    File getConfigurationFile();
    void setConfigurationFile(File file);
    String getConfigurationText();
    void setConfigurationText(String configurationText);
    String getDocument();
    /**
     * The formatted flag selects formatted or unformatted HTML output; getBody takes the same
     * flag.
     */
    String getDocument(boolean formatted);
    void setDocument(String xml);
    String getHyperlinkAtCursor();
    String getSelectedText();
    String getWordAtCursor();
    void refreshView();
    /**
     * getBean hands out the EditorBean that holds this editor's controller, style reader and size
     * settings.
     */
    EditorBean getBean();
    boolean isMenuEmbedded();
    void setMenuEmbedded(boolean embedded);
    JMenuBar getMenuBar();
    /**
     * isToolBarEmbedded, setToolBarEmbedded and getToolBar mirror the three menu members above.
     */
    boolean isToolBarEmbedded();
    void setToolBarEmbedded(boolean embedded);
    JComponent getToolBar();
    String getBody();
    String getBody(boolean formatted);
    void setSpeller(SpellerLoader loader);
    EditorMode getEditorMode();
}
