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

/**
 * Operations exposed by an editor instance; a closed editor is represented by ClosedEditor, which
 * rejects every call except reset().
 */
public interface EditorApi {
    void close();
    void setStatus(String status);
    void setResource(String name, URL url);
    String getCharset();
    String getProperty(String key);
    void setProperty(String key, String value);
    void setStyleSheet(String path);
    String getStyleSheet();
    void setTemplate(String path);
    String getTemplate();
    /**
     * Only the shown ClosedEditor implementation is visible here; any call other than reset() on
     * it throws IllegalStateException.
     */
    boolean isDirty();
    void setDirty(boolean modified);
    LorvoriaEditorPane getEditorPane();
    JTextComponent getTextComponent();
    Document getDocument();
    void setDocument(Document doc);
    void setBaseDir(String dir);
    void refresh();
    boolean isReadOnly();
    void showImageDialog(Class<? extends ImageDialogComponent> cls, Object[] config);
    void showHyperlinkDialog(Class<? extends HyperlinkDialogComponent> cls, Object[] config);
    String getContent();
    void setContent(String html);
    void setRequestCallback(HTTPRequestCallback callback);
    void setUrlCallback(HTTPUrlCallback callback);
    HTTPUrlCallback getUrlCallback();
    void setSourceFilter(SourceFilter filter);
    SourceFilter getSourceFilter();
    boolean isSourceMode();
    OperationManager getOperationManager();
    DocumentModifier getDocumentModifier();
    void setEditable(boolean editable);
    boolean isModified();
    void addPasteFilter(PasteFilter filter);
    PasteFilter[] getPasteFilters();
    void setSkin(String skinName);
    JScrollPane getScrollPane();
    void setFile(File file);
    File getFile();
    String getPath();
    /**
     * The requireTransactional flag is passed through to the implementation; its meaning is not
     * fixed by this interface.
     */
    boolean validate(boolean requireTransactional);
    void setFileUploader(FileUploader uploader);
    ConfigItem getConfig();
    CustomTagController getCustomTagController();
    ActionController getActionController();
    void addPanel(JPanel panel);
    void removePanel(JPanel panel);
    /**
     * The one operation that must remain callable after close, since ClosedEditor implements it as
     * a no-op.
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
     * Callers holding a closed editor get IllegalStateException here rather than a broadcaster, so
     * listener cleanup must happen before the swap.
     */
    EditorEventBroadcaster getEventBroadcaster();
    void setLocale(Locale locale);
    void setPreProcessor(PreProcessor processor);
    HttpManagerFactory getHttpManagerFactory();
    ToolbarFactory getToolbarFactory();
    ImageManager getImageManager();
    EditorActions getEditorActions();
    void setZoom(int zoom);
    void setTheme(String theme);
    int getDefaultWidth();
    int getDefaultHeight();
    String getUserAgent();
    String getServerUrl();
    void setBaseUrl(URL url);
    File getWorkingDir();
    void setWorkingDir(File dir);
    String getSaveUrl();
    void setSaveUrl(String url);
    String getLicenseKey();
    /**
     * The formatted flag selects formatted or unformatted HTML output; getText takes the same
     * flag.
     */
    String getHtml(boolean formatted);
    void setXml(String xml);
    String getXml();
    String getEditorId();
    String getEditorName();
    void save();
    EditorBean getBean();
    boolean isMenuEmbedded();
    void setMenuEmbedded(boolean embedded);
    JMenuBar getMenuBar();
    boolean isToolBarEmbedded();
    void setToolBarEmbedded(boolean embedded);
    JComponent getComponent();
    String getStatusLine();
    String getText(boolean formatted);
    void setSpeller(SpellerLoader loader);
    EditorMode getEditorMode();
}
