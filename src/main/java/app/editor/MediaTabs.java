/*
 * Creates the tab choices for the media editor. Each tab pairs an icon, a localized label and a
 * fixed key with a newly built panel holder for audio, video or oEmbed content. The mapper
 * variants wrap a present value in Maybe.some, so an existing source or embed can be turned into a
 * prefilled tab.
 */
package app.editor;

import java.util.Collection;

public final class MediaTabs
{
    public static ChoiceOption<EitherOfFour> audioTab (final Maybe<MediaSource> source)
    {
        // The audio panel is built right away, so each call returns a tab with its own widgets.
        return ChoiceOption.of (IconLibrary.getAudioIcon (), ResourceStrings.getString (1646), "audio", AudioPanel.create (source)); //$NON-NLS-1$
    }

    public static ChoiceOption<EitherOfFour> videoTab (final Maybe<MediaSource> source)
    {
        return ChoiceOption.of (IconLibrary.getInsertVideoIcon (), ResourceStrings.getString (1645), "video", SourceForm.createForm (source)); //$NON-NLS-1$
    }

    public static ChoiceOption<EitherOfFour> oEmbedTab (final Collection<EnabledService> enabledServices, final Maybe<EmbedDetails> embedDetails)
    {
        return ChoiceOption.of (IconLibrary.getSocialMediaIcon (), ResourceStrings.getString (1638), "oEmbed", EmbedPanelFactory.createEmbedPanel (enabledServices, embedDetails)); //$NON-NLS-1$
    }

    public static Mapper<MediaSource, ChoiceOption<EitherOfFour>> audioTabMapper ()
    {
        return new Mapper<MediaSource, ChoiceOption<EitherOfFour>> () {
            // The given source is always present here, so the audio form opens prefilled from it.
            @Override public final ChoiceOption<EitherOfFour> apply (final MediaSource source) { return audioTab (Maybe.some (source)); }
        };
    }

    public static Mapper<MediaSource, ChoiceOption<EitherOfFour>> videoTabMapper ()
    {
        return new Mapper<MediaSource, ChoiceOption<EitherOfFour>> () {
            @Override public final ChoiceOption<EitherOfFour> apply (final MediaSource source) { return videoTab (Maybe.some (source)); }
        };
    }

    public static Mapper<EmbedDetails, ChoiceOption<EitherOfFour>> oEmbedTabMapper (final Collection<EnabledService> enabledServices)
    {
        // The service collection is captured once and reused for every details value this mapper
        // is applied to.
        return new Mapper<EmbedDetails, ChoiceOption<EitherOfFour>> () {
            @Override public final ChoiceOption<EitherOfFour> apply (final EmbedDetails details) { return oEmbedTab (enabledServices, Maybe.some (details)); }
        };
    }
}
