/*
 * Models an oEmbed result as one of four cases, photo, video, link or rich, each holding its own
 * payload together with an OEmbedCore. Each case is an anonymous subclass made by one of the of
 * factories, and its visit calls only the mapper for its own case, so callers handle all four
 * kinds in one call without type tests. visitValues, mapVideo, equals, hashCode and toString are
 * all built on visit, and equals nests a second visit on the other object so both cases are
 * compared at once.
 */
package app.editor;

import java.util.Arrays;

public abstract class EmbedVariant {
    /**
     * Callers supply one mapper per case; an implementation applies only its own case's mapper to
     * its payload and core and ignores the other three.
     */
    public abstract <T> T visit(
            BiMapper<PhotoEmbed, OEmbedCore, T> photoMapper,
            BiMapper<VideoEmbed, OEmbedCore, T> videoMapper,
            BiMapper<LinkEmbed, OEmbedCore, T> linkMapper,
            BiMapper<RichEmbed, OEmbedCore, T> richMapper);

    /**
     * The four factories work alike: the returned object captures the payload and core and hands
     * both to the mapper of its case, here photoMapper.
     */
    public static EmbedVariant ofPhoto(final PhotoEmbed product, final OEmbedCore core) {
        return new EmbedVariant() {
            public <T> T visit(
                    BiMapper<PhotoEmbed, OEmbedCore, T> photoMapper,
                    BiMapper<VideoEmbed, OEmbedCore, T> videoMapper,
                    BiMapper<LinkEmbed, OEmbedCore, T> linkMapper,
                    BiMapper<RichEmbed, OEmbedCore, T> richMapper
            ) {
                return photoMapper.apply(product, core);
            }
        };
    }

    public static EmbedVariant ofVideo(final VideoEmbed product, final OEmbedCore core) {
        return new EmbedVariant() {
            public <T> T visit(
                    BiMapper<PhotoEmbed, OEmbedCore, T> photoMapper,
                    BiMapper<VideoEmbed, OEmbedCore, T> videoMapper,
                    BiMapper<LinkEmbed, OEmbedCore, T> linkMapper,
                    BiMapper<RichEmbed, OEmbedCore, T> richMapper
            ) {
                return videoMapper.apply(product, core);
            }
        };
    }

    public static EmbedVariant ofLink(final LinkEmbed product, final OEmbedCore core) {
        return new EmbedVariant() {
            public <T> T visit(
                    BiMapper<PhotoEmbed, OEmbedCore, T> photoMapper,
                    BiMapper<VideoEmbed, OEmbedCore, T> videoMapper,
                    BiMapper<LinkEmbed, OEmbedCore, T> linkMapper,
                    BiMapper<RichEmbed, OEmbedCore, T> richMapper
            ) {
                return linkMapper.apply(product, core);
            }
        };
    }

    public static EmbedVariant ofRich(final RichEmbed product, final OEmbedCore core) {
        return new EmbedVariant() {
            public <T> T visit(
                    BiMapper<PhotoEmbed, OEmbedCore, T> photoMapper,
                    BiMapper<VideoEmbed, OEmbedCore, T> videoMapper,
                    BiMapper<LinkEmbed, OEmbedCore, T> linkMapper,
                    BiMapper<RichEmbed, OEmbedCore, T> richMapper
            ) {
                return richMapper.apply(product, core);
            }
        };
    }

    /**
     * Picks a constant by case, e.g. visitValues("p", "v", "l", "r") on a link variant returns
     * "l". Each constantBiFunction ignores the payload and core it receives.
     */
    public final <T> T visitValues(
            final T photoValue,
            final T videoValue,
            final T linkValue,
            final T richValue
    ) {
        return visit(
                Functions.<PhotoEmbed, OEmbedCore, T>constantBiFunction(photoValue),
                Functions.<VideoEmbed, OEmbedCore, T>constantBiFunction(videoValue),
                Functions.<LinkEmbed, OEmbedCore, T>constantBiFunction(linkValue),
                Functions.<RichEmbed, OEmbedCore, T>constantBiFunction(richValue)
        );
    }

    /**
     * These rebuild a variant of the same case from a payload and core; mapVideo passes them for
     * the three cases it leaves as they are.
     */
    private static BiMapper<PhotoEmbed, OEmbedCore, EmbedVariant> photoFactory = new BiMapper<PhotoEmbed, OEmbedCore, EmbedVariant>() {
        public EmbedVariant apply(PhotoEmbed photo, OEmbedCore core) {
            return ofPhoto(photo, core);
        }
    };
    private static BiMapper<VideoEmbed, OEmbedCore, EmbedVariant> videoFactory = new BiMapper<VideoEmbed, OEmbedCore, EmbedVariant>() {
        public EmbedVariant apply(VideoEmbed video, OEmbedCore core) {
            return ofVideo(video, core);
        }
    };
    private static BiMapper<LinkEmbed, OEmbedCore, EmbedVariant> linkFactory = new BiMapper<LinkEmbed, OEmbedCore, EmbedVariant>() {
        public EmbedVariant apply(LinkEmbed link, OEmbedCore core) {
            return ofLink(link, core);
        }
    };

    private static BiMapper<RichEmbed, OEmbedCore, EmbedVariant> richFactory = new BiMapper<RichEmbed, OEmbedCore, EmbedVariant>() {
        public EmbedVariant apply(RichEmbed rich, OEmbedCore core) {
            return ofRich(rich, core);
        }
    };

    /**
     * Only the video case goes through f; photo, link and rich variants pass through the
     * factories, which wrap the same payload and core in a new variant of the same case.
     */
    public final EmbedVariant mapVideo(final BiMapper<VideoEmbed, OEmbedCore, EmbedVariant> f) {
        return visit(
                photoFactory,
                f,
                linkFactory,
                richFactory
        );
    }

    /**
     * Double dispatch: the outer visit finds this variant's case, and the inner visit on the other
     * variant gives constant false for every other case. So only two variants of the same case
     * reach a matcher, which then compares payload and core. The argument is cast to EmbedVariant
     * before any test.
     */
    @Override
    public boolean equals(final Object other) {
        final EmbedVariant embedVariant = (EmbedVariant) other;
        return visit(
                new BiMapper<PhotoEmbed, OEmbedCore, Boolean>() {
                    public Boolean apply(PhotoEmbed photo, OEmbedCore core) {
                        return embedVariant.visit(
                                new PhotoMatcher(photo, core),
                                Functions.<VideoEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                Functions.<LinkEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                Functions.<RichEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)));
                    }
                },
                new BiMapper<VideoEmbed, OEmbedCore, Boolean>() {
                    public Boolean apply(VideoEmbed video, OEmbedCore core) {
                        return embedVariant.visit(
                                Functions.<PhotoEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                new VideoMatcher(video, core),
                                Functions.<LinkEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                Functions.<RichEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)));
                    }
                },
                new BiMapper<LinkEmbed, OEmbedCore, Boolean>() {
                    public Boolean apply(LinkEmbed link, OEmbedCore core) {
                        return embedVariant.visit(
                                Functions.<PhotoEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                Functions.<VideoEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                new LinkMatcher(link, core),
                                Functions.<RichEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)));
                    }
                },
                new BiMapper<RichEmbed, OEmbedCore, Boolean>() {
                    public Boolean apply(RichEmbed rich, OEmbedCore core) {
                        return embedVariant.visit(
                                Functions.<PhotoEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                Functions.<VideoEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                Functions.<LinkEmbed, OEmbedCore, Boolean>constantBiFunction(Boolean.valueOf(false)),
                                new RichMatcher(rich, core));
                    }
                }
        ).booleanValue();
    }

    /**
     * Each case hashes its payload and core together with its case name, so a photo and a video
     * with equal payload and core still get different hashes; Arrays.hashCode also accepts null
     * elements.
     */
    @Override
    public int hashCode() {
        return visit(
                new BiMapper<PhotoEmbed, OEmbedCore, Integer>() {
                    public Integer apply(PhotoEmbed photo, OEmbedCore core) {
                        return Integer.valueOf(Arrays.hashCode(new Object[] {"photo", photo, core}));
                    }
                },
                new BiMapper<VideoEmbed, OEmbedCore, Integer>() {
                    public Integer apply(VideoEmbed video, OEmbedCore core) {
                        return Integer.valueOf(Arrays.hashCode(new Object[] {"video", video, core}));
                    }
                },
                new BiMapper<LinkEmbed, OEmbedCore, Integer>() {
                    public Integer apply(LinkEmbed link, OEmbedCore core) {
                        return Integer.valueOf(Arrays.hashCode(new Object[] {"link", link, core}));
                    }
                },
                new BiMapper<RichEmbed, OEmbedCore, Integer>() {
                    public Integer apply(RichEmbed rich, OEmbedCore core) {
                        return Integer.valueOf(Arrays.hashCode(new Object[] {"rich", rich, core}));
                    }
                }
        ).intValue();
    }

    /**
     * Renders as the case name, a colon and the payload, then a newline and the core, e.g. "rich:
     * " followed by the payload on the first line.
     */
    @Override
    public String toString() {
        return visit(
                new BiMapper<PhotoEmbed, OEmbedCore, String>() {
                    public String apply(PhotoEmbed photo, OEmbedCore core) {
                        return "photo: " + photo + '\n' + core;
                    }
                },
                new BiMapper<VideoEmbed, OEmbedCore, String>() {
                    public String apply(VideoEmbed video, OEmbedCore core) {
                        return "video: " + video + '\n' + core;
                    }
                },
                new BiMapper<LinkEmbed, OEmbedCore, String>() {
                    public String apply(LinkEmbed link, OEmbedCore core) {
                        return "link: " + link + '\n' + core;
                    }
                },
                new BiMapper<RichEmbed, OEmbedCore, String>() {
                    public String apply(RichEmbed rich, OEmbedCore core) {
                        return "rich: " + rich + '\n' + core;
                    }
                }
        );
    }
}
