/*
 * Maps each editor UI element to an image resource on the classpath and turns it into a Swing
 * icon. Nearly every getter ends in loadIcon, either directly with a class and a path, or through
 * loadImage, which prefixes images/ and resolves against Editor's class. Relative paths are looked
 * up in the given class's package and absolute ones from the classpath root. When getResource
 * finds nothing, loadIcon passes the path to blankIcon, so icon getters never return null. The
 * only shared state is the pair of chevron thunks; getAudioPlaceholderUrl alone returns a raw URL.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon lookups for the editor UI. Most getters build a new ImageIcon on every call, and a
 * missing image gives a blank placeholder of its size.
 */
public final class IconLibrary {
    /**
     * Built once during class initialization; each holds a Thunk whose inner get calls loadImage
     * with the fixed name, so these two getters go through the thunk instead of calling loadImage
     * themselves.
     */
    private static final Thunk<Icon> chevronIcon = createLazyIcon("chevron.png");
    private static final Thunk<Icon> chevronDisabledIcon = createLazyIcon("chevron_disabled.png");

    /**
     * Resolved relative to HttpHelpers rather than Editor, so spinner.gif must sit in HttpHelpers'
     * package directory itself, not in an images subfolder. If it is absent the name has no 32, so
     * blankIcon returns a still 16 by 16 transparent image instead of an animation.
     */
    public static ImageIcon getSpinnerIcon() {
        return loadIcon(HttpHelpers.class, "spinner.gif");
    }

    /**
     * Each caller passes a bare or subfolder name; for example bold_16.png becomes
     * images/bold_16.png, looked up in Editor's package. A leading slash in fileName would not
     * make the path absolute, because the prefix comes first.
     */
    private static ImageIcon loadImage(String fileName) {
        return loadIcon(Editor.class, "images/" + fileName);
    }

    /**
     * Returns whatever the thunk yields; repeated calls go through the same Thunk instance rather
     * than a fresh loadImage call here.
     */
    public static Icon getChevronIcon() {
        return chevronIcon.get();
    }

    public static Icon getChevronDisabledIcon() {
        return chevronDisabledIcon.get();
    }

    /**
     * From here the formatting and insert icons are plain loadImage lookups; a missing
     * notes_file_16.png, like any name without 32, falls back to a 16 pixel square.
     */
    public static Icon getNotesFileIcon() {
        return loadImage("notes_file_16.png");
    }

    public static Icon getNotesHyperlinkIcon() {
        return loadImage("notes_hyper_link_16.png");
    }

    public static Icon getNotesImageIcon() {
        return loadImage("notes_image.png");
    }

    public static Icon getRemoteDocumentIcon() {
        return loadImage("remote_document_16.png");
    }

    public static Icon getHyperlinkNormalIcon() {
        return loadImage("Hyperlink_Normal-16-06.png");
    }

    /**
     * Declared to return ImageIcon rather than Icon, which lets callers reach ImageIcon members
     * such as getImage; the fallback is also an ImageIcon, so that type holds even when the file
     * is absent.
     */
    public static ImageIcon getHyperlinkOverlayIcon() {
        return loadImage("Hyperlink_Overlay.png");
    }

    public static Icon getQuickrDocumentIcon() {
        return loadImage("quickr_document_16.png");
    }

    public static Icon getQuickrLinkIcon() {
        return loadImage("quickr_link_16.png");
    }

    public static Icon getWebsphereHyperlinkIcon() {
        return loadImage("websphere_hyper_link_16.png");
    }

    public static Icon getWebsphereInsertImageIcon() {
        return loadImage("websphere_insert_image_16.png");
    }

    public static Icon getCheckAsTypeIcon() {
        return loadImage("check_as_type_16.png");
    }

    /**
     * The rtl and ltr variants are separate files; the caller picks the getter, and nothing here
     * inspects text direction.
     */
    public static Icon getIndentRtlIcon() {
        return loadImage("indent_16_rtl.png");
    }

    public static Icon getIndentLtrIcon() {
        return loadImage("indent_16_ltr.png");
    }

    public static Icon getInsertSymbolIcon() {
        return loadImage("Insert_Symbol-16-4.png");
    }

    public static Icon getInsertImageIcon() {
        return loadImage("InsertImage16.gif");
    }

    public static Icon getInsertHtmlCommentIcon() {
        return loadImage("ins_html_comment_16.png");
    }

    public static Icon getInsertBookmarkIcon() {
        return loadImage("ins_bookmark_16.png");
    }

    public static Icon getSpellIcon() {
        return loadImage("spell_16.png");
    }

    public static Icon getWordCountIcon() {
        return loadImage("word_count_16.png");
    }

    public static Icon getUnderlineIcon() {
        return loadImage("underline_16.png");
    }

    public static Icon getItalicIcon() {
        return loadImage("italic_16.png");
    }

    public static Icon getBoldIcon() {
        return loadImage("bold_16.png");
    }

    public static Icon getPasteIcon() {
        return loadImage("Paste16.gif");
    }

    public static Icon getCopyIcon() {
        return loadImage("Copy16.gif");
    }

    public static Icon getCutIcon() {
        return loadImage("Cut16.gif");
    }

    public static Icon getRedoIcon() {
        return loadImage("Redo16.gif");
    }

    public static Icon getUndoIcon() {
        return loadImage("Undo16.gif");
    }

    public static Icon getSaveIcon() {
        return loadImage("save_16.png");
    }

    public static Icon getOpenDocumentIcon() {
        return loadImage("open_document_16.png");
    }

    public static Icon getNewDocumentIcon() {
        return loadImage("NewDocument16.gif");
    }

    public static Icon getDeleteTableIcon() {
        return loadImage("del_table_16.png");
    }

    public static Icon getDeleteRowIcon() {
        return loadImage("DelRow16.gif");
    }

    public static Icon getDeleteColumnIcon() {
        return loadImage("del_col_16.png");
    }

    public static Icon getHighlighterIcon() {
        return loadImage("highlighter_16.png");
    }

    public static Icon getColorChooserIcon() {
        return loadImage("JColorChooserColor16.gif");
    }

    public static Icon getInsertTableIcon() {
        return loadImage("ins_table_16.png");
    }

    public static Icon getInsertColumnIcon() {
        return loadImage("ins_col_16.png");
    }

    public static Icon getInsertRowIcon() {
        return loadImage("InsRow16.gif");
    }

    public static Icon getGridlinesIcon() {
        return loadImage("gridlines_16.png");
    }

    public static Icon getFindIcon() {
        return loadImage("find_16.png");
    }

    public static Icon getHelpIcon() {
        return loadImage("help_16.png");
    }

    public static Icon getRejectChangeIcon() {
        return loadImage("reject_change_16.png");
    }

    public static Icon getAcceptChangeIcon() {
        return loadImage("accept_change_16.png");
    }

    public static Icon getPreviousChangeIcon() {
        return loadImage("previous_change_16.png");
    }

    public static Icon getNextChangeIcon() {
        return loadImage("next_change_16.png");
    }

    /**
     * The equals sign is part of the file name as it stands; the name contains no 32, so a missing
     * file yields a 16 pixel blank.
     */
    public static Icon getFullscreenIcon() {
        return loadImage("Fullscreen_Window=16-04.png");
    }

    public static Icon getInsertHorizontalRuleIcon() {
        return loadImage("ins_hr_16.png");
    }

    public static Icon getDeleteBookmarkIcon() {
        return loadImage("del_bookmark_16.png");
    }

    public static Icon getHyperlinkRemoveIcon() {
        return loadImage("Hyperlink_Remove-16-06.png");
    }

    public static Icon getOutdentRtlIcon() {
        return loadImage("outdent_16_rtl.png");
    }

    public static Icon getOutdentLtrIcon() {
        return loadImage("outdent_16_ltr.png");
    }

    public static Icon getTrackChangesToggleIcon() {
        return loadImage("enable_disable_track_changes_16.png");
    }

    public static Icon getFitToContentIcon() {
        return loadImage("fit_to_content_16.png");
    }

    public static Icon getOrderedListIcon() {
        return loadImage("OrderedList16.gif");
    }

    public static Icon getUnorderedListIcon() {
        return loadImage("UnorderedList16.gif");
    }

    public static Icon getAlignRightIcon() {
        return loadImage("align_right_16.png");
    }

    public static Icon getAlignCenterIcon() {
        return loadImage("align_center_16.png");
    }

    public static Icon getAlignLeftIcon() {
        return loadImage("align_left_16.png");
    }

    public static Icon getSubscriptIcon() {
        return loadImage("sub_16.png");
    }

    public static Icon getSuperscriptIcon() {
        return loadImage("sup_16.png");
    }

    public static Icon getPrintIcon() {
        return loadImage("print_16.png");
    }

    public static Icon getInsertDateTimeIcon() {
        return loadImage("ins_date_time_16.png");
    }

    public static Icon getFormatPainterIcon() {
        return loadImage("format_painter_16.png");
    }

    public static Icon getParagraphMarkerIcon() {
        return loadImage("paragraph_marker_16.png");
    }

    public static Icon getStrikeIcon() {
        return loadImage("strike_16.png");
    }

    public static Icon getRemoveFormattingIcon() {
        return loadImage("remove_formatting_16.png");
    }

    public static Icon getEquationIcon() {
        return loadImage("equation_16.png");
    }

    public static Icon getMergeIcon() {
        return loadImage("Merge16.gif");
    }

    public static Icon getSplitIcon() {
        return loadImage("Split16.gif");
    }

    public static Icon getRightToLeftIcon() {
        return loadImage("right2left_16.gif");
    }

    public static Icon getLeftToRightIcon() {
        return loadImage("left2right_16.gif");
    }

    /**
     * Like the spinner, the logos resolve beside HttpHelpers. Neither name contains 32, so even
     * the large logo falls back to a 16 by 16 blank when missing, not a larger one.
     */
    public static ImageIcon getSmallLogoIcon() {
        return loadIcon(HttpHelpers.class, "Small_Logo.png");
    }

    public static ImageIcon getLargeLogoIcon() {
        return loadIcon(HttpHelpers.class, "Large_Logo.png");
    }

    /**
     * These bullet icons live under Editor's images folder and are separate from the
     * ListStyle-relative list icons further down.
     */
    public static Icon getDiscBulletIcon() {
        return loadImage("disc_16.png");
    }

    public static Icon getCircleBulletIcon() {
        return loadImage("circle_16.png");
    }

    public static Icon getSquareBulletIcon() {
        return loadImage("square_16.png");
    }

    public static Icon getDecimalIcon() {
        return loadImage("decimal_16.png");
    }

    public static Icon getLowerAlphaIcon() {
        return loadImage("loweralpha_16.png");
    }

    public static Icon getUpperAlphaIcon() {
        return loadImage("upperalpha_16.png");
    }

    public static Icon getLowerRomanIcon() {
        return loadImage("lowerroman_16.png");
    }

    public static Icon getUpperRomanIcon() {
        return loadImage("upperroman_16.png");
    }

    /**
     * Resolved relative to ListStyle's package, in its own images subfolder, so uldisc.png is
     * looked up beside ListStyle's class, not Editor's.
     */
    public static Icon getUnorderedDiscIcon() {
        return loadIcon(ListStyle.class, "images/uldisc.png");
    }

    public static Icon getUnorderedCircleIcon() {
        return loadIcon(ListStyle.class, "images/ulcircle.png");
    }

    public static Icon getUnorderedSquareIcon() {
        return loadIcon(ListStyle.class, "images/ulsquare.png");
    }

    public static Icon getOrderedDecimalIcon() {
        return loadIcon(ListStyle.class, "images/oldecimal.png");
    }

    public static Icon getOrderedUpperAlphaIcon() {
        return loadIcon(ListStyle.class, "images/olupperalpha.png");
    }

    public static Icon getOrderedLowerAlphaIcon() {
        return loadIcon(ListStyle.class, "images/olloweralpha.png");
    }

    public static Icon getOrderedUpperRomanIcon() {
        return loadIcon(ListStyle.class, "images/olupperroman.png");
    }

    public static Icon getOrderedLowerRomanIcon() {
        return loadIcon(ListStyle.class, "images/ollowerroman.png");
    }

    /**
     * These call loadIcon with Editor directly instead of loadImage, but the path is the same one
     * loadImage would build: images/ prefixed and relative to Editor.
     */
    public static Icon getAddDefaultIcon() {
        return loadIcon(Editor.class, "images/icon-addDefault.png");
    }

    public static Icon getAddOverIcon() {
        return loadIcon(Editor.class, "images/icon-addOver.png");
    }

    public static Icon getAddDisabledIcon() {
        return loadIcon(Editor.class, "images/icon-addDisabled.png");
    }

    public static Icon getRemoveDefaultIcon() {
        return loadIcon(Editor.class, "images/icon-removeDefault.png");
    }

    public static Icon getRemoveOverIcon() {
        return loadIcon(Editor.class, "images/icon-removeOver.png");
    }

    /**
     * The bsod subfolder sits under HttpHelpers' package; none of the three names contains 32, so
     * each falls back to 16 pixels.
     */
    public static Icon getNewDocBsodIcon() {
        return loadIcon(HttpHelpers.class, "bsod/newDoc.png");
    }

    public static Icon getLoadLastBsodIcon() {
        return loadIcon(HttpHelpers.class, "bsod/loadLast.png");
    }

    public static Icon getReloadDocBsodIcon() {
        return loadIcon(HttpHelpers.class, "bsod/reloadDoc.png");
    }

    /**
     * The 32 in these names drives blankIcon: a missing Social_Media_32.png becomes a 32 by 32
     * transparent square rather than a 16 pixel one.
     */
    public static Icon getSocialMediaIcon() {
        return loadImage("Social_Media_32.png");
    }

    public static Icon getEmbedCodeIcon() {
        return loadImage("Embed_Code_32.png");
    }

    public static Icon getInsertVideoIcon() {
        return loadImage("Insert_Video_32.png");
    }

    public static Icon getAudioIcon() {
        return loadImage("Audio_32.png");
    }

    /**
     * Subfolder names pass through loadImage unchanged, giving
     * images/pageWidth/Set_Page_Width-16.png relative to Editor.
     */
    public static Icon getSetPageWidthIcon() {
        return loadImage("pageWidth/Set_Page_Width-16.png");
    }

    public static Icon getMonitorIcon() {
        return loadImage("pageWidth/Monitor-16.png");
    }

    public static Icon getMonitorWidescreenIcon() {
        return loadImage("pageWidth/Monitor_Widescreen-16.png");
    }

    public static Icon getSmartphoneLandscapeIcon() {
        return loadImage("pageWidth/Smartphone_Landscape-16.png");
    }

    public static Icon getSmartphonePortraitIcon() {
        return loadImage("pageWidth/Smartphone_Portrait-16.png");
    }

    public static Icon getTabletLandscapeIcon() {
        return loadImage("pageWidth/Tablet_Landscape-16.png");
    }

    public static Icon getTabletPortraitIcon() {
        return loadImage("pageWidth/Tablet_Portrait-16.png");
    }

    public static Icon getFitSizeIcon() {
        return loadImage("pageWidth/Fit_Size-16.png");
    }

    public static Icon getVideoOverlayIcon() {
        return loadImage("video_overlay_b_32.png");
    }

    public static Icon getSocialMediaOverlayIcon() {
        return loadImage("social_media_overlay_32.png");
    }

    /**
     * Unlike the icon getters, this returns the URL straight from Class.getResource, which is null
     * when the resource is absent; there is no blank fallback, so callers must handle null.
     */
    public static URL getAudioPlaceholderUrl() {
        return Editor.class.getResource("images/" + "audio_placeholder.png");
    }

    /**
     * Error_32.png contains 32, so a missing file yields a 32 pixel blank.
     */
    public static Icon getErrorIcon() {
        return loadImage("Error_32.png");
    }

    public static Icon getInsertMediaIcon() {
        return loadImage("Insert_Media-16.png");
    }

    public static Icon getInsertArticleIcon() {
        return loadImage("Insert_Article-16-06.png");
    }

    public static Icon getInsertBlockQuoteIcon() {
        return loadImage("Insert_BlockQuote-16-02.png");
    }

    public static Icon getInsertDivArticleIcon() {
        return loadImage("Insert_Div_Article_16-6.png");
    }

    public static Icon getInsertFigureIcon() {
        return loadImage("Insert_Figure-16-04.png");
    }

    public static Icon getInsertFooterIcon() {
        return loadImage("Insert_Footer-16-06.png");
    }

    public static Icon getInsertHeaderIcon() {
        return loadImage("Insert_Header-16-06.png");
    }

    public static Icon getInsertNavigationIcon() {
        return loadImage("Insert_Navigation-16-06.png");
    }

    public static Icon getInsertSectionMenuIcon() {
        return loadImage("insert_section_menu_16.png");
    }

    public static Icon getInsertAsideIcon() {
        return loadImage("insert_aside_16.png");
    }

    public static Icon getRemoveSectionMenuIcon() {
        return loadImage("remove_section_menu_16.png");
    }

    public static Icon getInsertSectionIcon() {
        return loadImage("insert_section_16.png");
    }

    /**
     * Even this name is a real resource lookup; if empty_16.png is missing, the fallback is itself
     * a 16 pixel transparent icon.
     */
    public static Icon getEmptyIcon() {
        return loadImage("empty_16.png");
    }

    public static Icon getCheckerMegamenuIcon() {
        return loadImage("checker_megamenu_16.png");
    }

    public static Icon getTextFormattingMegamenuIcon() {
        return loadImage("text_formatting_megamenu_16.png");
    }

    public static Icon getRefreshAssetIcon() {
        return loadImage("refresh_asset_16.png");
    }

    public static Icon getLanguageSelectIcon() {
        return loadImage("language_select_16.png");
    }

    /**
     * Class.getResource resolves a relative expression against clazz's package and one starting
     * with a slash against the classpath root. The expression is checked for null before
     * getResource or blankIcon uses it.
     */
    private static ImageIcon loadIcon(Class<?> clazz, String resourceExpression) {
        Checks.requireNonNull(resourceExpression);
        URL url;
        if ((url = clazz.getResource(resourceExpression)) == null) {
            return blankIcon(resourceExpression);
        }

        return new ImageIcon(url);
    }

    /**
     * A transparent placeholder for an image the build does not ship: 32 pixels square when the
     * name says 32, 16 otherwise.
     */
    private static ImageIcon blankIcon(String resourceExpression) {
        // Any occurrence counts and the whole path is searched: current_32.png gives 32, while
        // Insert_Symbol-16-4.png gives 16.
        int size = resourceExpression.contains("32") ? 32 : 16;
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * These three use absolute resource paths.
     */
    public static ImageIcon getCurrentFileIcon() {
        // Each path has 32 in its file name, so a missing file becomes a 32 pixel blank; because
        // of the leading slash, the Editor class argument only selects the class loader.
        return loadIcon(Editor.class, "/com/lorvoria/editlive/java2/editor/images/current_32.png");
    }

    public static ImageIcon getExistingFileIcon() {
        return loadIcon(Editor.class, "/com/lorvoria/editlive/java2/editor/images/existing_file_32.png");
    }

    public static ImageIcon getEmailAddressIcon() {
        return loadIcon(Editor.class, "/com/lorvoria/editlive/java2/editor/images/email_address_32.png");
    }

    /**
     * fileName is captured by the anonymous Thunk, and loadImage runs only when that inner get is
     * invoked; Memoize.memoizeLazy's wrapping decides when and how often that happens.
     */
    private static Thunk<Icon> createLazyIcon(final String fileName) {
        return Memoize.memoizeLazy(new Thunk<Icon>() {
            @Override
            public final Icon get() {
                return loadImage(fileName);
            }
        });
    }

    /**
     * A plain loadImage lookup placed after the helpers; it behaves like the other 16 pixel
     * getters.
     */
    public static Icon getAddHtmlIcon() {
        return loadImage("add_html_16.png");
    }
}
