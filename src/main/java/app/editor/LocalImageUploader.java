package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Background task that uploads each local file referenced in the document and points the
 * referencing elements at the uploaded URL. compute returns true if any local file was missing.
 */
public class LocalImageUploader extends BackgroundTask {

    private static final Log log = LogFactory.getLog(LocalImageUploader.class);

    /**
     * the UploadImagesAction
     */
    private final UploadImagesAction owner;

    /**
     * the map of local URLs to the list of elements we must update
     */
    private final Map<String, Collection<Element>> elementsByUrl;

    /**
     * Shared content cache, from which uploaded images are expired
     */
    private static final ContentCache urlCache = ContentCache.getInstance();

    /**
     * the URL attribute to update for each tag
     */
    private Map<HTML.Tag, HTML.Attribute> tagAttributes;

    /**
     * Construct an image uploading background task
     *
     * @param parent the parent component
     * @param owner the owner of the local image uploader
     * @param elementsByUrl map with keys being the local urls and values being the corresponding elements
     */
    public LocalImageUploader(Component parent, UploadImagesAction owner, Map<String, Collection<Element>> elementsByUrl) {
        // The message is first formatted with no file name. compute replaces it for each file it
        // uploads.
        super(parent, ResourceStrings.getFormatted(209, fileDisplayName((File) null)));
        this.owner = owner;
        this.elementsByUrl = elementsByUrl;

        // With a null owner, tagAttributes stays null.
        if (this.owner != null) {
            this.tagAttributes = this.owner.getUploadableTags();
        }
    }

    /**
     * The new URL is the prefix plus the file name. If that is not a valid URI, for example
     * because the name contains a space, the whole string is encoded with the default charset.
     */
    private static String buildImageUrl(File file, String urlPrefix) {
        String newUrl = urlPrefix + file.getName();
        try {
            new URI(newUrl);
        } catch (URISyntaxException e) {
            newUrl = UrlEncoder.encodeString(newUrl, Encodings.DEFAULT_CHARSET);
        }
        return newUrl;
    }

    /**
     * @param oldUrl the old url to replace
     * @param elements the elements to replace
     * @param newUrl the new url
     */
    private void replaceImageUrls(final String oldUrl, final Collection<Element> elements, final String newUrl) {

        // The document is fetched once. Each element is then updated separately through
        // Dispatch.awaitValue, and the task waits for each update in turn.
        final EditorDocument document = owner.getDesignDocument();

        for (final Element element : elements) {
            ThunkAction updateThing = new ThunkAction() {
                @Override
                public final void run() {
                    final MutableAttributeSet newAttributes = new AttributeSetImpl();
                    final List attributesToChange = new ArrayList();
                    final HTML.Tag elementTag = ElementUtils.getTag(element);
                    // OBJECT is checked before the tag map. For an OBJECT element, both its data
                    // attribute and its stored eljcontent are rewritten: eljcontent is decoded,
                    // the URL is replaced, and it is re-encoded with the owner's charset.
                    if (elementTag == HTML.Tag.OBJECT) {
                        //Update data
                        newAttributes.addAttribute(HTML.Attribute.DATA, newUrl);
                        attributesToChange.add(HTML.Attribute.DATA);
                        String preUpdateString = UrlEncoder.decodeForm((String)element.getAttributes().getAttribute("eljcontent"), owner.getCharset());
                        preUpdateString = resolveUrl(oldUrl, newUrl, preUpdateString);
                        preUpdateString = UrlEncoder.encodeString(preUpdateString, owner.getCharset());
                        //Update eljcontent
                        attributesToChange.add("eljcontent");
                        newAttributes.addAttribute("eljcontent", preUpdateString);
                    } else if (tagAttributes.containsKey(elementTag)) {
                        HTML.Attribute attribute = tagAttributes.get(elementTag);
                        newAttributes.addAttribute(attribute, newUrl);
                        attributesToChange.add(attribute);
                    }

                    applyAttributes(newAttributes, attributesToChange, document, element);
                }
            };

            try {
                Dispatch.awaitValue(updateThing);
            } catch (Exception e) {
                log.error("Unable to update image, not all image URLs in the document will be correct", e);
            }

        }

    }

    /**
     * Applies the new attributes to the element in the document.
     *
     * @param newAttributes the attributes to apply
     * @param attributesToChange the array of attribute type codes to change
     * @param document the document to use
     * @param element the element to apply to
     */
    static void applyAttributes(MutableAttributeSet newAttributes, List<Object> attributesToChange, EditorDocument document, Element element) {
        document.setElementAttributes(element, newAttributes, attributesToChange);
    }

    /**
     * @param oldUrl the old url
     * @param newUrl the new url
     * @param contentString the content string of the element
     * @return the new content string
     */
    static String resolveUrl(String oldUrl, String newUrl, String contentString) {
        oldUrl = normalizeFileUrl(oldUrl);
        contentString = normalizeFileUrl(contentString);
        return TextUtils.replaceAll(contentString, oldUrl, newUrl);
    }

    private static String normalizeFileUrl(String oldUrl) {
        return oldUrl.replaceAll("file:/+", "file:///");
    }

    /**Perform the asynchronous action
     * @return true if a local image could not be found
     */
    @Override
    public final Object compute() {

        boolean errorLoadingImage = false;

        for (Map.Entry entry : elementsByUrl.entrySet()) {
            // get the actual file on the disk
            File file = FileUtils.pathToFile((String)entry.getKey(), RuntimePlatform.platform);
            // A missing file sets the error flag but does not stop the remaining uploads.
            if (file.exists()) {
                // show the image that is uploading
                setMessage(ResourceStrings.getFormatted(209, fileDisplayName(file)));

                // send the file and get back the response
                String response;
                // A null response skips this file and leaves its elements pointing at the local
                // path.
                if ((response = owner.sendFile(file)) != null) {

                    final String fromApplet = response;

                    final File imageFile = file;

                    String baseUrl = owner.getBaseUrl();
                    if (!baseUrl.endsWith("/")) {
                        baseUrl += "/";
                    }
                    final String urlPrefix = baseUrl;

                    // need to generate the new image path
                    String imagePath;
                    // A response that is exactly one whitespace-free token is taken as the image
                    // URL. An empty or multi-word response falls back to a URL built from the base
                    // URL.
                    if (new StringTokenizer(fromApplet.trim()).countTokens() == 1) {
                        log.debug("Using upload script response for Image URL");
                        imagePath = fromApplet.trim();
                    } else {
                        log.debug("Image upload response is not a URL, generating one from configuration settings");
                        imagePath = buildImageUrl(imageFile, urlPrefix);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Old image path=\"" + file + "\" - new URL=\"" + imagePath + "\".");
                    }

                    // we should wipe out old image from cache
                    URL urlToImage = UrlEncoder.resolveUrl(owner.getPostUrl(), imagePath);
                    // Expires any cached copy at the resolved URL, so an upload reusing an
                    // existing name is not served from the cache.
                    urlCache.expireItem(urlToImage);

                    // replace the old urls with the new urls
                    replaceImageUrls((String) entry.getKey(), (Collection) entry.getValue(), imagePath);

                }
            } else {
                log.error("Local image not found during upload: " + file.getPath());
                errorLoadingImage = true;
            }
        }
        // Autoboxed to Boolean; upload casts the result back.
        return errorLoadingImage;
    }
}
