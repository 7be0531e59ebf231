/*
 * Wraps a parsed configuration DOM in an XmlConfig and answers typed questions about it, mostly by
 * looking up dotted keys through getSetting and turning the text into booleans, enums, numbers,
 * URLs or tables. The constructor builds the store first, then the root item, then registers
 * credentials from the authentication list, then caches two flags, so every later lookup reads the
 * same store. Boolean getters follow one of two rules: isSettingTrue is false unless the value is
 * "true" in any case, and isSettingNotFalse is true unless it is "false". Lists of entries are
 * read into String tables with "" for missing attributes, or passed through the mapper classes
 * that drop or log bad entries.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogConsumers;
import com.lorvoria.editlive.util.BooleanParsers;

import app.editor.Alternatives;
import app.editor.Consumer_;
import app.editor.DockMode;
import app.editor.AuthCredentials;
import app.editor.EnabledService;
import app.editor.Either;
import app.editor.Encodings;
import app.editor.LabeledEnumLookup;
import app.editor.ExceptionText;
import app.editor.UrlEncoder;
import app.editor.HtmlParser;
import app.editor.ImageInsertDialog;
import app.editor.ListConcat;
import app.editor.LocaleUtils;
import app.editor.Lists;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.NodeQuery;
import app.editor.NumberParser;
import app.editor.Pair;
import app.editor.RealmRegistry;
import app.editor.ResourceStrings;
import app.editor.StyleFilter;
import app.editor.TabPlacement;
import app.editor.Thunk;
import app.editor.Token;
import app.editor.Tokenizer;
import app.editor.TokenizerFactory;
import app.editor.RealmCredentials;
import app.editor.Unit;
import app.editor.Validated;
import app.editor.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides access to the various operating settings contained in the configuration file.
 */
public class ConfigSettings implements ConfigSource {
    /**
     * Shared with EnabledServiceMapper and getContentLanguages, which send the errors of rejected
     * entries to it at debug level.
     */
    static final Log LOG = LogFactory.getLog(ConfigSettings.class);
    /**
     * Every key lookup, node lookup and attribute-map read in this class goes through this store.
     */
    private final XmlConfig documentStore;
    /**
     * Computed once at construction. It is true when either htmlFilter.outputXHTML or
     * htmlFilter.outputXML is "true", and it is the fallback for isNumericEntities.
     */
    private final boolean outputMarkup;
    private final ConfigItem rootItem;
    /**
     * Computed once with not-false rules, so a config without this key allows local images.
     */
    private final boolean allowLocalImagesWithoutUploader;

    /**
     * Settings obtained from a config file.
     */
    private ConfigSettings(Document document) {
        // Must be assigned first, because the root item, registerAuthentication and both isSetting
        // helpers below all read through this store.
        documentStore = new XmlConfig(document);
        rootItem = new ConfigItem(documentStore.getRoot());
        // Writes each authentication entry into the registry returned by
        // RealmRegistry.getInstance(), so constructing this object has effects outside it.
        registerAuthentication();
        outputMarkup = isSettingTrue("htmlFilter.outputXHTML") || isSettingTrue("htmlFilter.outputXML");
        allowLocalImagesWithoutUploader = isSettingNotFalse("wysiwygEditor.allowLocalImagesWithoutUploader");
    }

    public static ConfigSettings create(Document document) {
        return new ConfigSettings(document);
    }

    /**
     * Evaluated only when the thunk is run. A null or empty generic upload base counts as absent.
     */
    private Thunk<Maybe<String>> httpUploadBase = new Thunk<Maybe<String>>() {
        @Override
        public Maybe<String> get() {
            final String base = getSetting("mediaSettings.httpUpload.base");
            return Maybe.ofIf(base, base != null && !base.isEmpty());
        }
    };

    /**
     * Image-specific upload base, used as the fallback in getHttpUploadBase. Empty also counts as
     * absent here.
     */
    private Thunk<Maybe<String>> imageUploadBase = new Thunk<Maybe<String>>() {
        @Override
        public Maybe<String> get() {
            final String imageBase = getSetting("mediaSettings.images.httpImageUpload.base");
            return Maybe.ofIf(imageBase, imageBase != null && !imageBase.isEmpty());
        }
    };

    public Maybe<String> getHttpUploadBase() {
        // The generic key is listed first in Alternatives.firstSome and the image key second. If
        // neither is set to a non-empty value, the result is empty.
        return Alternatives.firstSome(httpUploadBase, imageUploadBase).apply(Unit.INSTANCE);
    }

    /* Configuration settings */

    public boolean isXhtmlStrict() {
        // Reads the same key as isXhtmlStrictOutput. An absent key or any value other than "true"
        // gives false.
        return "true".equalsIgnoreCase(getSetting("htmlFilter.xhtmlStrict"));
    }

    public boolean isLinebreakCreatesBr() {
        return "true".equalsIgnoreCase(getSetting("textImport.linebreakCreatesBR"));
    }

    public boolean isEncloseText() {
        // Not-false rule, so an absent key means text is enclosed.
        return !"false".equalsIgnoreCase(getSetting("htmlFilter.encloseText"));
    }

    public boolean isHyperlinkListEnabled() {
        return !"false".equalsIgnoreCase(getSetting("hyperlinks.hyperlinkList.enabled"));
    }

    public boolean isAllowLocalImagesWithoutUploader() {
        return allowLocalImagesWithoutUploader;
    }

    public TabPlacement getTabPlacement() {
        // An absent or unrecognised label falls back to TabPlacement.DEFAULT instead of failing.
        return LabeledEnumLookup.valueOfOr(TabPlacement.class, getSetting("wysiwygEditor.tabPlacement"), TabPlacement.DEFAULT);
    }

    public DockMode getToolbarDisplay() {
        return LabeledEnumLookup.valueOfOr(DockMode.class, getSetting("toolbars.display"), DockMode.defaultMode);
    }

    /**
     * @return read information about the media services to use.
     */
    public List<EnabledService> getMediaServices() {
        // Each level may be missing, so the walk checks for null at every step. A missing
        // mediasettings, multimedia or services element ends in an empty entry list.
        final ConfigItem mediaSettings = rootItem.getFirstChildItem("mediasettings");
        final ConfigItem multimedia = mediaSettings == null ? null : mediaSettings.getFirstChildItem("multimedia");
        final ConfigItem services = multimedia == null ? null : multimedia.getFirstChildItem("services");
        final List<ConfigItem> entries = services == null ? Collections.<ConfigItem>emptyList() : services.getAllChildItems();
        // Each services child goes through EnabledServiceMapper, which yields a Maybe. Entries it
        // rejects add nothing to the result.
        return Lists.flatMapAll(new EnabledServiceMapper(), entries);
    }

    /**
     * @return the corresponding thesaurus URL if thesaurus downloading is set up either using defaults or a custom URL.
     */
    public Validated<URL> getThesaurusDownloadUrl(final URL configUrl, final URL documentBase) {

        // One error value serves three failures: no thesaurus.jar and no configUrl, a resolved
        // value with no colon, and a MalformedURLException, which appends its text to this value.
        final Validated<URL> error = Validated.emptyWithError("Unable to initialise thesaurus downloader.");

        try {
            final String defaultThesaurusHref = getSetting("thesaurus.jar");
            if (defaultThesaurusHref == null || defaultThesaurusHref.isEmpty()) {
                if (configUrl != null) {
                    return Validated.ofValue(LocaleUtils.isLocale(ResourceStrings.getLocale(), "en_ca") ? new URL(configUrl, "thesaurus/thes_ca_6_0.jar")
                            : LocaleUtils.isRestrictedEnglish(ResourceStrings.getLocale()) ? new URL(configUrl, "thesaurus/thes_br_6_0.jar")
                            : new URL(configUrl, "thesaurus/thes_am_6_0.jar"));
                } else {
                    return error;
                }
            } else {
                // A custom 'thesaurus.jar' value is only accepted if it resolves to something URL-like.
                final String resolvedToUrl = UrlEncoder.resolveRelative(String.valueOf(documentBase), defaultThesaurusHref);
                // The colon test rejects a resolved value with no scheme. A value that has one but
                // that URL can't parse still throws and is caught below.
                return resolvedToUrl.indexOf(':') >= 0 ? Validated.ofValue(new URL(resolvedToUrl)) : error;
            }
        } catch (MalformedURLException e) {
            return error.addErrors(Collections.singletonList(ExceptionText.describe(e)));
        }
    }

    public Validated<Integer> getImageDialogWidth() {
        // A failed parse is kept as an error in the Validated, not replaced by a default. The same
        // holds for height and split.
        return NumberParser.parseIntResult(getSetting("mediaSettings.images.imageDialog.width"));
    }

    public Validated<Integer> getImageDialogHeight() {
        return NumberParser.parseIntResult(getSetting("mediaSettings.images.imageDialog.height"));
    }

    public Validated<Integer> getImageDialogSplit() {
        return NumberParser.parseIntResult(getSetting("mediaSettings.images.imageDialog.split"));
    }

    public boolean isMailtoListEnabled() {
        return isSettingNotFalse("hyperlinks.mailtoList.enabled");
    }

    public boolean isPlacesInDocumentListEnabled() {
        return isSettingNotFalse("hyperlinks.placesInDocumentList.enabled");
    }

    public boolean isIndentContent() {
        return isSettingTrue("htmlFilter.indentContent");
    }

    public String getDocumentTitle() {
        return documentStore.getNodeText("document.html.head.title");
    }

    public boolean isNumericEntities() {
        // An explicit value that BooleanParsers can read wins. Otherwise the cached outputMarkup
        // decides. For example, with no numericEntities key and outputXHTML set to "true", the
        // result is true.
        return BooleanParsers.parseBoolean(getSetting("htmlFilter.numericEntities")).orValue(Boolean.valueOf(outputMarkup));
    }

    public boolean isQuoteMarks() {
        return isSettingTrue("htmlFilter.quoteMarks");
    }

    public boolean isUppercaseAttributes() {
        return isSettingTrue("htmlFilter.uppercaseAttributes");
    }

    public boolean isLogicalEmphasis() {
        return isSettingTrue("htmlFilter.logicalEmphasis");
    }

    public Maybe<Integer> getWrapLength() {
        // Parse errors are dropped here and only the value, if any, is kept.
        return NumberParser.parseIntResult(getSetting("htmlFilter.wrapLength")).value();
    }

    public boolean isUseNameInBookmarks() {
        return isSettingTrue("wysiwygEditor.useNameInBookmarks");
    }

    public boolean isShowDocumentHeadings() {
        return isSettingNotFalse("hyperlinks.showDocumentHeadings");
    }

    public boolean isAllowUserSpecifiedImages() {
        return isSettingNotFalse("mediaSettings.images.allowUserSpecified");
    }

    public String getUploadFileFieldName() {
        // The image-specific key comes first, then the generic one, then "image". This is the
        // reverse of the order used by getHttpUploadBase and getUploadUrl. For example, an empty
        // image key and a generic value of "file" gives "file".
        String fieldName = getSetting("mediasettings.images.httpImageUpload.uploadFileFieldName");
        if (fieldName == null || fieldName.isEmpty()) {
            fieldName = getSetting("mediasettings.httpUpload.uploadFileFieldName");
        }
        if (fieldName == null || fieldName.isEmpty()) {
            fieldName = "image";
        }
        return fieldName;
    }

    public boolean isAllowUnknownTags() {
        return isSettingNotFalse("htmlFilter.allowUnknownTags");
    }

    public boolean isAllowLineWrap() {
        return isSettingNotFalse("htmlFilter.allowLineWrap");
    }

    public boolean isUseVipTags() {
        return isSettingTrue("htmlFilter.useVipTags");
    }

    public boolean isUseWcmTags() {
        return isSettingTrue("htmlFilter.useWCMTags");
    }

    public boolean isWrapCustomTagsInP() {
        return isSettingNotFalse("htmlFilter.wrapCustomTagsInP");
    }

    public boolean isShowBodyOnly() {
        return isSettingTrue("sourceEditor.showBodyOnly");
    }

    public boolean isSourceEditorEnabled() {
        return isSettingNotFalse("sourceEditor.enabled");
    }

    public boolean isAllowLocalImages() {
        return isSettingNotFalse("mediaSettings.images.allowLocalImages");
    }

    public boolean isAllowMediaServices() {
        return isSettingNotFalse("mediaSettings.multimedia.allowMediaServices");
    }

    public boolean isAllowHtml5Audio() {
        return isSettingNotFalse("mediaSettings.multimedia.allowHtml5Audio");
    }

    public boolean isAllowHtml5Video() {
        return isSettingNotFalse("mediaSettings.multimedia.allowHtml5Video");
    }

    public boolean isAllowEmbedCode() {
        return isSettingNotFalse("mediaSettings.multimedia.allowEmbedCode");
    }

    public boolean isOpenExternalLinks() {
        return isSettingNotFalse("wysiwygeditor.openExternalLinks");
    }

    public String getDefaultMediaFormat() {
        final String defaultMediaFormat = getSetting("mediaSettings.defaultFormat");
        // A null or empty setting gives "png". Any other value is returned as written, without the
        // checks that getMathmlDefaultFormat applies.
        if (defaultMediaFormat == null || "".equalsIgnoreCase(defaultMediaFormat)) {
            return "png";
        }
        return defaultMediaFormat;
    }

    public boolean isOneLineBreakPerParagraph() {
        return isSettingTrue("textImport.oneLineBreakPerParagraph");
    }

    private boolean isSettingTrue(String key) {
        // Default-false rule: only "true", in any case, enables the setting, so an absent key is
        // off.
        return "true".equalsIgnoreCase(getSetting(key));
    }

    private boolean isSettingNotFalse(String key) {
        // Default-true rule: only "false", in any case, disables the setting, so an absent key or
        // values such as "no" or "0" count as on.
        return !"false".equalsIgnoreCase(getSetting(key));
    }

    public boolean isAllowObjectUpload() {
        return isSettingNotFalse("mediaSettings.httpUpload.allowObjectUpload");
    }

    public String getEquationDocumentationUrl() {
        return getSetting("equationEditor.documentationUrl");
    }

    public boolean isThesaurusPreload() {
        return isSettingNotFalse("thesaurus.preload");
    }

    public boolean isDisableInlineTableResizing() {
        return isSettingTrue("wysiwygEditor.disableInlineTableResizing");
    }

    /**
     * Returns the upload URL, resolved against the document base when it is relative.
     *
     * @param documentBase the document base
     */
    public String getUploadUrl(final URL documentBase) {
        // The generic upload href is tried first, then the image-specific one.
        String configValue = getSetting("mediaSettings.httpUpload.href");
        if (configValue == null || configValue.isEmpty()) {
            configValue = getSetting("mediaSettings.images.httpImageUpload.href");
        }
        // A value starting with "http" (which covers https too) is returned as written. Any other
        // non-empty value is resolved against documentBase, which this method only dereferences on
        // that path. A null or empty value is returned unchanged.
        if (configValue != null && !configValue.startsWith("http") && !"".equalsIgnoreCase(configValue)) {
            return UrlEncoder.resolveRelative(documentBase.toExternalForm(), configValue);
        }
        return configValue;
    }

    public boolean isShowGridlines() {
        return isSettingNotFalse("wysiwygEditor.showgridlines");
    }

    public boolean isStartAutoCorrect() {
        return isSettingNotFalse("spellCheck.startAutoCorrect");
    }

    public boolean isStartBackgroundChecking() {
        return isSettingNotFalse("spellCheck.startBackgroundChecking");
    }

    public int getMathmlDpi() {
        // An absent or non-numeric value gives 96. getMathmlPointSize gives 12 in the same cases.
        return NumberParser.parseIntOrDefault(getSetting("mediaSettings.mathml.dpi"), 96);
    }

    public int getMathmlPointSize() {
        return NumberParser.parseIntOrDefault(getSetting("mediaSettings.mathml.pointSize"), 12);
    }

    public String getMathmlDefaultFormat() {
        final String mathmlDefaultFormat = getSetting("mediaSettings.mathml.defaultFormat");
        if (mathmlDefaultFormat == null || mathmlDefaultFormat.isEmpty()) {
            return "png";
        }
        // The value is lowercased, and only png or gif are kept. For example, "GIF" gives "gif"
        // and "jpg" gives "png".
        final String format = mathmlDefaultFormat.toLowerCase();
        return "png".equals(format) || "gif".equals(format) ? format : "png";
    }

    public boolean isCreateEquationImage() {
        return isSettingTrue("mediaSettings.mathml.createEquationImage");
    }

    public boolean isDisableInlineImageResizing() {
        return isSettingTrue("wysiwygEditor.disableInlineImageResizing");
    }

    public boolean isShowMoreColors() {
        return isSettingNotFalse("wysiwygEditor.colorPalette.showMoreColors");
    }

    public String getBaseHref() {
        return getSetting("document.html.head.base.href");
    }

    public boolean isUseFontColor() {
        return isSettingTrue("htmlfilter.useFontColor");
    }

    public boolean isXhtmlStrictOutput() {
        return isSettingTrue("htmlFilter.xhtmlStrict");
    }

    /**
     * Set authentication data.
     */
    private void registerAuthentication() {
        final RealmCredentials realmRegistry = RealmRegistry.getInstance();

        // Produces one row per realm child of the authentication list. Columns follow the order of
        // the array, so the indices read below are 0 username, 1 password, 2 realm, 3 domain, with
        // "" for any missing attribute.
        final String[][] authentication = readSettingTable("authentication", "realm",
                new String[]{"username", "password", "realm", "domain"});
        for (String[] anAuthentication : authentication) {
            final String username = anAuthentication[0];
            final String password = anAuthentication[1];
            final String realm = anAuthentication[2];
            final String domain = anAuthentication[3];
            final AuthCredentials creds = new AuthCredentials(username, password, realm, domain);
            // The same credentials are registered under the realm name through both register and
            // registerAlias.
            realmRegistry.register(realm, creds);
            realmRegistry.registerAlias(realm, creds);
        }
    }

    /* Code to read in settings */

    /**
     * @return lines of four-element each, representing the following:
     *         1. Description
     *         2. URL
     *         3. Page title
     *         4. Target
     */
    public String[][] getHyperlinkList() {
        // Columns follow the order of the attribute-name array, which is the order given in the
        // return description above.
        return readSettingTable("hyperlinks.hyperlinklist", "hyperlink",
                new String[]{"description", "href", "title", "target"});
    }

    /**
     * @return lines of two-element each, representing the following:
     *         1. Description
     *         2. Href/address
     */
    public String[][] getMailtoList() {
        return readSettingTable("hyperlinks.mailtolist", "mailtolink", new String[]{"description", "href"});
    }

    /**
     * @return one line per image, holding the values of the attributes named in
     *         {@link ImageInsertDialog#ATTRIBUTE_NAMES}.
     */
    public String[][] getImageList() {
        // Columns are the attributes named in ImageInsertDialog.LOCAL_HEADERS, in that array's
        // order.
        return readSettingTable("mediaSettings.images.imageList", "image", ImageInsertDialog.LOCAL_HEADERS);
    }

    /**
     * Generic code to parse attribute text from document lists.
     *
     * @param listName       the name of the list to read from
     * @param itemName       the name of the child items to read.
     * @param attributeNames names of the attribute to read for each list item.
     *
     * @return the table representation of the items in the indicated list.
     */
    private String[][] readSettingTable(final String listName, final String itemName, final String[] attributeNames) {
        final List<ConfigItem> childItems = findChildItems(listName, itemName);
        // The table is rectangular: one row per matching child and one column per attribute name.
        // An empty or missing list gives a zero-row array, never null. For example, two hyperlink
        // items that only set href give {{"", "a.html", "", ""}, {"", "b.html", "", ""}}.
        final String[][] members = new String[childItems.size()][attributeNames.length];
        int count = 0;

        for (ConfigItem childItem : childItems) {
            for (int index = 0; index < attributeNames.length; index++) {
                members[count][index] = childItem.getSetting(attributeNames[index]);
                // Missing attributes become "", so callers can index any cell without null checks.
                if (members[count][index] == null) {
                    members[count][index] = "";
                }
            }

            count++;
        }

        return members;
    }

    /**
     * Get all items named (childName) that exist within the node with nodeName.
     */
    private List<ConfigItem> findChildItems(String nodeName, final String childName) {
        // The node is cast to Element, so the key must name an element node; a missing one holds no
        // items.
        final Node node = getNode(nodeName);
        return node == null ? Collections.<ConfigItem>emptyList() : new ConfigItem((Element) node).getChildItems(childName);
    }

    /* Code that reads in setting lists */
    public List<Map<String, String>> getMapList(final String tagName, final String name) {
        // An empty name returns every element map under tagName. Otherwise the maps are filtered
        // by name in XmlConfig.
        if (name.isEmpty()) {
            return getSettingMaps(tagName);
        } else {
            return documentStore.getElementMapsByName(tagName, name);
        }
    }

    public List<Map<String, String>> getSettingMaps(final String settingName) {
        return documentStore.getElementMaps(settingName);
    }

    /**
     * A loaded configuration is handed on as its DOM document.
     */
    @Override
    public void match(Consumer_<String> text, Consumer_<Document> document, Consumer_<URL> url, Consumer_<File> file) {
        // Only the document consumer is called. The text, url and file consumers are never
        // invoked.
        document.accept(documentStore.getRoot().getOwnerDocument());
    }

    @Override
    public String getSetting(final String key) {
        // Every typed getter in this class reads through here. Callers treat a null or empty
        // result as "not configured".
        return documentStore.getAttribute(key);
    }

    /**
     * Return the charset declared by a meta Content-Type entry under "document.html.head".
     *
     * @return Right(Charset) if the declared charset is supported by the JRE, Left(name) if it is not,
     *         or Right of the default charset if none is declared.
     */
    public Either<String, Charset> getCharset() {
        final List<Map<String, String>> maps = getSettingMaps("document.html.head");
        // Returns the first map that has all three parts: xmlid meta, http-equiv Content-Type, and
        // a content value containing charset=. Parts split across different maps don't count.
        for (Map<String, String> map : maps) {
            boolean headTag = false;
            boolean contentType = false;
            String charset = null;

            for (Map.Entry<String, String> entry : map.entrySet()) {
                if ("xmlid".equalsIgnoreCase(entry.getKey()) && "meta".equalsIgnoreCase(entry.getValue())) {
                    headTag = true;
                } else if ("http-equiv".equalsIgnoreCase(entry.getKey()) && "Content-Type".equalsIgnoreCase(entry.getValue())) {
                    contentType = true;
                } else if ("content".equalsIgnoreCase(entry.getKey()) && entry.getValue().toLowerCase().contains("charset=")) {
                    final String toLowerCase = entry.getValue().toLowerCase();
                    final int indexOfCharsetTag = toLowerCase.indexOf("charset=");
                    // The content value is lowercased and everything after the first "charset=" is
                    // kept, trimmed. For example, "text/html; charset=UTF-8" gives "utf-8".
                    charset = toLowerCase.substring(indexOfCharsetTag + "charset=".length()).trim();
                }
            }

            if (contentType && headTag && charset != null) {
                // A name the JRE supports gives Right of the Charset, so "utf-8" becomes
                // Right(UTF-8). Any other name is returned as Left, keeping the lowercased text.
                if (Charset.isSupported(charset)) {
                    return Either.right(Charset.forName(charset));
                } else {
                    return Either.left(charset);
                }
            }
        }

        // Reached when no map declares a charset, so the result is never empty.
        return Either.right(Encodings.DEFAULT_CHARSET);
    }

    public Node getNode(final String key) {
        return documentStore.getNode(key);
    }

    public Node getChildNode(final String key, final String name) {
        return documentStore.findNodeByName(key, name);
    }

    public boolean isOutputMarkup() {
        return outputMarkup;
    }

    public ConfigItem getRootItem() {
        return rootItem;
    }

    public void dumpDocument() {
        final HtmlParser parser = XmlParser.newXmlParser();
        // The root element is serialized with US-ASCII encoding into memory, and the text is
        // written to the debug log.
        parser.setEncoding("US-ASCII");
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        parser.serialize(documentStore.getRoot(), 0, data);
        LOG.debug(data.toString());
    }

    /** The document's charset name, as its Content-Type meta element declares it. */
    public String getEncoding() {
        // Both sides fold to a string: an unsupported declaration gives the raw lowercased name,
        // and a supported one gives the canonical Charset name. For example, a declared "utf-8"
        // gives "UTF-8", and with no declaration the default charset's name is returned.
        return getCharset().fold(new Mapper<String, String>() {
            @Override
            public String apply(String unsupported) {
                return unsupported;
            }
        }, new Mapper<Charset, String>() {
            @Override
            public String apply(Charset charset) {
                return charset.name();
            }
        });
    }

    public boolean isDoctypeRequired() {
        return isSettingTrue("htmlFilter.doctypeRequired");
    }

    public boolean isCssFormatted() {
        return isSettingTrue("htmlFilter.cssFormatted");
    }

    public boolean isCssIndented() {
        return isSettingTrue("htmlFilter.cssIndented");
    }

    /** The table properties dialog's full layout, rather than the simplified one. */
    public boolean isFullLayout() {
        return isSettingTrue("wysiwygEditor.tableProperties.fullLayout");
    }

    /** Whether the list dialog shows its attributes panel. */
    public boolean shouldDisplayAttributes() {
        return isSettingTrue("wysiwygEditor.listProperties.displayAttributes");
    }

    public boolean isOutputXML() {
        return isSettingTrue("htmlFilter.outputXML");
    }

    @Override
    public boolean isEnabled() {
        // Reports the htmlFilter.uppercaseTags setting, off when the key is absent.
        return isSettingTrue("htmlFilter.uppercaseTags");
    }

    @Override
    public boolean isReadOnly() {
        // Reports the htmlFilter.outputXHTML setting, off when the key is absent.
        return isSettingTrue("htmlFilter.outputXHTML");
    }

    public boolean isEnableFormattingCommands() {
        return isSettingTrue("sourceEditor.enableFormattingCommands");
    }

    public boolean isLogicalEmphasisOn() {
        return isSettingNotFalse("htmlFilter.logicalEmphasis");
    }

    public boolean isEncloseTextOn() {
        return isSettingNotFalse("htmlFilter.encloseText");
    }

    public boolean isShowDocumentNavigator() {
        return isSettingNotFalse("wysiwygEditor.showDocumentNavigator");
    }

    public boolean isShowSectionGridlines() {
        return isSettingNotFalse("wysiwygEditor.showsectiongridlines");
    }

    public boolean isAutoCorrectOn() {
        // Reads the same key as isStartAutoCorrect but with the default-false rule, so an absent
        // key gives false here and true there.
        return isSettingTrue("spellCheck.startAutoCorrect");
    }

    public boolean isBackgroundCheckingOn() {
        return isSettingNotFalse("spellCheck.startBackgroundChecking");
    }

    public boolean isTrackChangesEnabled() {
        return isSettingTrue("wysiwygeditor.enabletrackchanges");
    }

    public StyleFilter getStylesVisibility() {
        return StyleFilter.fromName(getSetting("wysiwygeditor.stylesVisibility"));
    }

    public Maybe<Token> getBookmarkClasses() {
        return Token.parse(getSetting("hyperlinks.bookmarks.class"));
    }

    public boolean isShiftSpaceInsertsNbsp() {
        return isSettingTrue("wysiwygEditor.shiftSpaceInsertsNBSP");
    }

    public boolean isBronEnter() {
        return isSettingTrue("wysiwygeditor.bronenter");
    }

    public List<Map<String, String>> getSymbols() {
        return getSettingMaps("wysiwygEditor.symbols");
    }

    public boolean isSymbolsClearDialog() {
        return isSettingTrue("wysiwygEditor.symbols.clearDialog");
    }

    public Mapper<String, Tokenizer> getSpellCheckParser() {
        // "true" selects the word tokenizer factory. An absent key or any other value selects the
        // regex one.
        return isSettingTrue("spellCheck.alternativeParser")
                ? TokenizerFactory.wordFactory
                : TokenizerFactory.regexFactory;
    }

    public List<Pair<String, String>> getHttpPostData() {
        // Entries come from both the generic httpupload element and the image-specific
        // httpimageupload element, generic first.
        return getHttpDataPairs("httppostdata");
    }

    public List<Pair<String, String>> getHttpUploadData() {
        return getHttpDataPairs("httpuploaddata");
    }

    /**
     * Should the plugin place inline toolbars on the main toolbar?
     */
    public boolean isInlineToolbarsOnMain() {
        return isSettingTrue("inlinetoolbars.showOnMainToolbar");
    }

    private List<Pair<String, String>> getHttpDataPairs(String tag) {
        final Element root = documentStore.getRoot();
        final NodeQuery mediaSettings = new NodeQuery(Maybe.some(root)).select("mediasettings");
        // Generic httpupload nodes come first in the combined list, then those under
        // images/httpimageupload.
        final List<Node> nodesList = ListConcat.concat(mediaSettings.select("httpupload").selectNodes(tag),
                mediaSettings.select("images").select("httpimageupload").selectNodes(tag));
        // HttpDataPairMapper keeps only nodes that have both name and data attributes, so
        // incomplete nodes are dropped.
        return Lists.flatMapAll(new HttpDataPairMapper(), nodesList);
    }

    public List<ConfigBundle> getContentLanguages() {
        // A missing contentLanguages element gives an empty list, and so an empty result.
        final List<ConfigItem> languages = findChildItems("contentLanguages", "language");
        final Map<String, String> translations = new HashMap<String, String>();

        // Keys are the exact strings that LanguageNameLookup compares with a token's text,
        // including the underscored forms such as pt_pt and zh_tw. Values are localized strings
        // fetched by resource id.
        translations.put("ar", ResourceStrings.getString(1834));
        translations.put("ca", ResourceStrings.getString(1833));
        translations.put("cs", ResourceStrings.getString(1829));
        translations.put("da", ResourceStrings.getString(1828));
        translations.put("de", ResourceStrings.getString(1822));
        translations.put("el", ResourceStrings.getString(1821));
        translations.put("en", ResourceStrings.getString(1826));
        translations.put("es", ResourceStrings.getString(1804));
        translations.put("fa", ResourceStrings.getString(1825));
        translations.put("fi", ResourceStrings.getString(1824));
        translations.put("fr", ResourceStrings.getString(1823));
        translations.put("he", ResourceStrings.getString(1820));
        translations.put("hr", ResourceStrings.getString(1835));
        translations.put("hu", ResourceStrings.getString(1819));
        translations.put("it", ResourceStrings.getString(1818));
        translations.put("ja", ResourceStrings.getString(1817));
        translations.put("kk", ResourceStrings.getString(1816));
        translations.put("ko", ResourceStrings.getString(1815));
        translations.put("nl", ResourceStrings.getString(1827));
        translations.put("nb", ResourceStrings.getString(1814));
        translations.put("pl", ResourceStrings.getString(1813));
        translations.put("pt", ResourceStrings.getString(1812));
        translations.put("pt_pt", ResourceStrings.getString(1811));
        translations.put("ro", ResourceStrings.getString(1809));
        translations.put("ru", ResourceStrings.getString(1808));
        translations.put("sk", ResourceStrings.getString(1807));
        translations.put("sl", ResourceStrings.getString(1806));
        translations.put("sv", ResourceStrings.getString(1803));
        translations.put("th", ResourceStrings.getString(1802));
        translations.put("tr", ResourceStrings.getString(1801));
        translations.put("uk", ResourceStrings.getString(1800));
        translations.put("zh", ResourceStrings.getString(1832));
        translations.put("zh_tw", ResourceStrings.getString(1831));

        // Each language item is parsed by LanguageEntryMapper. The errors collected from rejected
        // items go to LOG as debug lines.
        return (List) Lists.collectWriters(new LanguageEntryMapper(translations), languages).handle(LogConsumers.debugLines(LOG));
    }

    public static Validated<ConfigBundle> parseLanguage(final ConfigItem item, final Map<String, String> translations) {
        // A missing or unparsable lang attribute gives the error "Missing required attribute:
        // lang". Otherwise the parsed token goes to LanguageBundleMapper for the display name and
        // text direction.
        return Validated.ofMaybeWithError(Token.parse(item.getSetting("lang")), "Missing required attribute: " + "lang")
                .flatMap(new LanguageBundleMapper(item, translations));
    }
}
