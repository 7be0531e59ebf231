package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.plugins.ErrorReporter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Collects local files referenced by uploadable tags, uploads them through LocalImageUploader,
 * then switches the editor to the design view.
 */
public class UploadImagesAction {

    private static final Log log = LogFactory.getLog(UploadImagesAction.class);

    private EditorController editor;

    private final Map<HTML.Tag, HTML.Attribute> uploadableTags = new HashMap<HTML.Tag, HTML.Attribute>();

    /**
     * Captured once at construction. A null editor leaves it null.
     */
    private String baseUrl;

    public UploadImagesAction(EditorController editor) {
        this.editor = editor;
        if (editor != null) {
            // The configured upload base; without one a new image URL is the bare file name,
            // which is read against the post URL.
            baseUrl = editor.getConfig().getHttpUploadBase().orValue("");
        }
        // Maps each tag to the attribute that holds its URL. OBJECT is added only when the
        // configuration allows object upload.
        uploadableTags.put(HTML.Tag.IMG, HTML.Attribute.SRC);
        uploadableTags.put(HTML.Tag.TABLE, HTML.Attribute.BACKGROUND);
        uploadableTags.put(HTML.Tag.TR, HTML.Attribute.BACKGROUND);
        uploadableTags.put(HTML.Tag.TD, HTML.Attribute.BACKGROUND);
        uploadableTags.put(HTML.Tag.TH, HTML.Attribute.BACKGROUND);
        if (this.editor != null && this.editor.getConfig() != null && this.editor.getConfig().isAllowObjectUpload()) {
            uploadableTags.put(HTML.Tag.OBJECT, HTML.Attribute.DATA);
        }
    }

    /**
     * Perform the file upload. After uploading all files it will switch to
     * the design view.
     */
    public final void upload() {
        // Nothing is collected or uploaded when no upload handler is present.
        if (!editor.canUploadFiles()) {
            log.debug("No upload handler found, so not going to upload local resources");
            return;
        }
        try {
            Editor originalEditor = editor.getEditor();
            Map fileElements = ImageUtils.collectFileImages(editor.getEditor().getDocument(), uploadableTags);
            if (fileElements.isEmpty()) {
                log.debug("No local images to upload");
                return;
            } else {
                log.debug("About to start uploading " + fileElements.size() + " local resources");
            }
            // True means at least one local file was missing. The design view switch happens
            // whether or not that is the case. The rewritten URLs are no undo step (events 232
            // and 233): reading the body uploads, and must not end the redo chain.
            final boolean sawDeadLinks;
            editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.DISABLE_UNDO);
            try {
                sawDeadLinks = (Boolean) new LocalImageUploader(originalEditor, this, fileElements).execute();
            } finally {
                editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
            }
            originalEditor.switchToDesignView();
            if (sawDeadLinks) {
                new ErrorReporter().showError(originalEditor, ResourceStrings.getString(1575));
            }
        } catch (Exception e) {
            // Any exception is logged only at debug level, and the design view switch is then
            // skipped.
            log.debug("Error uploading local images", e);
        }
    }


    /**
     * Method called to sent the file to the server.
     *
     * @param file the file to upload
     * @return a string with the server based and http accessible path to the uploaded file
     */
    protected final String sendFile(File file) {
        FileUploader customUploader = editor.getFileUploader();
        ConfigSettings configSettings = editor.getConfig();

        if (customUploader == null) {

            List<NameValuePair> postData = toNameValuePairs(configSettings.getHttpPostData());
            List<NameValuePair> uploadData = toNameValuePairs(configSettings.getHttpUploadData());
            String pageUrl = editor.getPageUrl().toString();
            String uploadUrl = editor.getUploadUrl();
            String url = UrlEncoder.resolveRelative(pageUrl, uploadUrl);
            try {
                String headers = CacheHeaders.getConfigString(editor);
                return new CachedHttpManager(editor).postFile(new URL(url), file, headers, uploadData, postData).getResponseBody();
            } catch (MalformedURLException e) {
                log.error("Invalid post acceptor URL\n" +
                        "Combined url:" + url + "\n" +
                        "Page url:" + pageUrl + "\n" +
                        "Post acceptor url:" + uploadUrl + '\n', e);
            }

            return null;
        } else {
            return customUploader.uploadFile(file);
        }
    }

    private static List<NameValuePair> toNameValuePairs(List<Pair<String, String>> postData) {
        // Converts configured pairs into HTTP name/value pairs, with first as the name and second
        // as the value.
        return Lists.mapList(new Mapper()
        {
            public final Object apply(Object arg) {
                final Pair<String, String> pair = (Pair<String, String>)arg;
                return new NameValuePair(pair.first, pair.second);
            }
        }, postData);
    }

    protected final URL getPostUrl() {
        return editor.getPostUrl();
    }

    protected final String getBaseUrl() {
        return baseUrl;
    }

    protected final Charset getCharset() {
        return editor.getEffectiveCharset();
    }

    protected final EditorDocument getDesignDocument() {
        // Always the design pane's document, whatever view is currently showing.
        return (EditorDocument)editor.getEditor().getDesignPane().getDocument();
    }

    protected final Map<HTML.Tag, HTML.Attribute> getUploadableTags() {
        // Returns the live map, not a copy, and LocalImageUploader reads from it.
        return this.uploadableTags;
    }

}
