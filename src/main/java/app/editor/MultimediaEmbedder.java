/*
 * Builds the dialogs for inserting or editing embedded media; each returns an AsyncSource of the
 * four-way result produced by the chosen tab. createEmbedOptions assembles tabs from configuration
 * flags, while createFromElement converts an existing element and offers the single tab that fits
 * it, or a fallback when conversion fails.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class MultimediaEmbedder {

    private MultimediaEmbedder() { /*i'm a static class*/ }

    /**
     * All dialogs share the MediaPredicates.valid check, and both callers here pass addOnly as
     * true.
     */
    static AsyncSource<EitherOfFour> createEmbedChooser(final Component component, final List<ChoiceOption<EitherOfFour>> tabs,
                                                    final String defaultSelectedTab, final String heading,
                                                    final boolean addOnly) {
        return ChoiceDialog.create(component, heading, tabs, defaultSelectedTab, MediaPredicates.valid, addOnly);
    }

    /**
     * Tabs come in a fixed order, oEmbed, embed code, video, audio, each only when its flag is on.
     * Example: only video and audio allowed gives two tabs with video preselected; with no flags
     * the list is empty and the default tab name is an empty string.
     */
    public static AsyncSource<EitherOfFour> createEmbedOptions(final EditLivePane pane, final ConfigSettings config) {
        final List<EnabledService> services = config.getMediaServices();
        final boolean useOembed = config.isAllowMediaServices();
        final boolean useEmbedCode = config.isAllowEmbedCode();
        final boolean useVideo = config.isAllowHtml5Video();
        final boolean useAudio = config.isAllowHtml5Audio();
        final List<ChoiceOption<EitherOfFour>> empty = Collections.emptyList();
        // Disabled kinds contribute the shared empty list, so the concatenation skips them.
        final List<ChoiceOption<EitherOfFour>> oembedTabs = useOembed ? Collections.singletonList(MediaTabs.oEmbedTab(services, Maybe.<EmbedDetails>empty())) : empty;
        final List<ChoiceOption<EitherOfFour>> embedCodeTabs = useEmbedCode ?
                                                           Collections.singletonList(ChoiceOption.of(IconLibrary.getEmbedCodeIcon(),
                                                                                                     ResourceStrings.getString(1639), "embedCode",
                                                                                                     InfoPanel.<EitherOfFour>create())) : empty;
        final List<ChoiceOption<EitherOfFour>> videoTabs = useVideo ? Collections.singletonList(MediaTabs.videoTab(Maybe.<MediaSource>empty())) : empty;
        final List<ChoiceOption<EitherOfFour>> audioTabs = useAudio ? Collections.singletonList(MediaTabs.audioTab(Maybe.<MediaSource>empty())) : empty;
        final List<ChoiceOption<EitherOfFour>> tabs =
                ListConcat.concat(oembedTabs, embedCodeTabs, videoTabs, audioTabs);
        return createEmbedChooser(pane, tabs, tabs.isEmpty() ? "" : tabs.get(0).description,
                                  ResourceStrings.getString(1636), true);
    }

    /**
     * A converted view picks its tab by case, embed details to the oEmbed tab with the given
     * services, the first media source to video and the second to audio, and that single tab is
     * preselected.
     */
    public static AsyncSource<EitherOfFour> createFromElement(final EditLivePane pane, final Collection<EnabledService> services,
                                                          final Element element,
                                                          final BiMapper<HTML.Tag, String, List<TreeNode>> toHtml) {
        return MediaConverter.convertElement(element, toHtml).fold(new Mapper<EitherOfThree, AsyncSource<EitherOfFour>>() {
            public final AsyncSource<EitherOfFour> apply(final EitherOfThree view) {
                final ChoiceOption<EitherOfFour> edit = view.fold(MediaTabs.oEmbedTabMapper(services), MediaTabs.videoTabMapper(), MediaTabs.audioTabMapper());
                return MultimediaEmbedder.createEmbedChooser(pane, Collections.singletonList(edit), edit.description,
                                                             ResourceStrings.getString(1669), true);
            }
        }, invalidElementFallback);
    }

    /**
     * Used when conversion fails: logs and returns Sources.never() instead of opening a dialog.
     */
    private static final Thunk<AsyncSource<EitherOfFour>> invalidElementFallback = new Thunk<AsyncSource<EitherOfFour>>() {
        public AsyncSource<EitherOfFour> get() {
            log.debug("Invalid multimedia element");
            return Sources.never();
        }
    };

    private static final Log log = LogFactory.getLog(MultimediaEmbedder.class);

}
