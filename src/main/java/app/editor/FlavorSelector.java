/*
 * Picks the clipboard flavour a paste should be read with, from the flavours a Transferable offers
 * and the editor kit's content type. Flavour tests are small Mapper predicates, combined with
 * EnumSupport.and and EnumSupport.or. The ones that depend on the content type and the platform
 * are built anew on each call. canPaste and selectFlavor share filterFlavors, so whether a paste
 * is possible is answered by the same rules that choose the flavour. selectFlavor also logs every
 * offered flavour and the choice at debug level.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;

public final class FlavorSelector {
    private static final Log log = LogFactory.getLog(FlavorSelector.class);

    /**
     * Accepts only in-JVM object reference flavours whose representation class is exactly String;
     * any other class fails.
     */
    private static final Mapper<DataFlavor, Boolean> localObjectRefFilter = new Mapper<DataFlavor, Boolean>() {
        @Override
        public final Boolean apply(final DataFlavor dataFlavor) {
            return dataFlavor.getMimeType().startsWith("application/x-java-jvm-local-objectref")
                    && dataFlavor.getRepresentationClass() == String.class;
        }
    };

    private static final Mapper<DataFlavor, Boolean> stringClassFilter = new Mapper<DataFlavor, Boolean>() {
        @Override
        public final Boolean apply(final DataFlavor dataFlavor) {
            return dataFlavor.getRepresentationClass() == String.class;
        }
    };

    private static final Mapper<DataFlavor, Boolean> imageFilter
            = flavorEqualsFilter(DataFlavor.imageFlavor);

    /**
     * A flavour passes when it equals the standard string flavour or is a local String object
     * reference.
     */
    private static final Mapper<DataFlavor, Boolean> htmlStringFilter = EnumSupport.or(
            flavorEqualsFilter(DataFlavor.stringFlavor),
            localObjectRefFilter
    );

    private static final Mapper<DataFlavor, Boolean> plainTextFilter
            = mimePrefixFilter("text/plain");

    /** Matches flavours that hold a uri list as a string. */
    public static final Mapper<DataFlavor, Boolean> uriListFilter
            = new Mapper<DataFlavor, Boolean>() {
                // isMimeTypeEqual compares only the primary and sub type, so a charset or other
                // parameter does not stop a match; the String class test still must pass.
                @Override
                public Boolean apply(final DataFlavor flavor) {
                    return flavor.isMimeTypeEqual("text/uri-list")
                            && flavor.getRepresentationClass() == String.class;
                }
    };

    private FlavorSelector() { }

    /**
     * The editor kit's content type is used as the HTML mime type, so the answer depends on the
     * pane's current kit as well as on the offered flavours.
     */
    public static boolean canPaste(final JEditorPane editorPane, final List<DataFlavor> flavors) {
        final String contentType = editorPane.getEditorKit().getContentType();
        return filterFlavors(flavors, contentType, RuntimePlatform.platform).isPresent();
    }

    public static Maybe<DataFlavor> selectFlavor(
            final Transferable transferable, final EditLivePane editorPane) {
        // The order of getTransferDataFlavors only matters among flavours that match the same
        // filter; otherwise filter order decides.
        final List<DataFlavor> flavors = Arrays.asList(transferable.getTransferDataFlavors());
        final String mimeType = editorPane.getEditorKit().getContentType();
        final Maybe<DataFlavor> selected = filterFlavors(flavors, mimeType, RuntimePlatform.platform);

        // Both debug blocks build strings only when debug logging is on, so normal pastes skip the
        // formatting.
        if (log.isDebugEnabled()) {
            final StringBuffer flavorStrings = new StringBuffer("Available data flavors: \n");
            for (final DataFlavor f : flavors) {
                flavorStrings.append(f.getMimeType());
                flavorStrings.append(" - ");
                flavorStrings.append(f.getHumanPresentableName());
                flavorStrings.append('\n');
            }
            log.debug(flavorStrings);
        }

        if (log.isDebugEnabled()) {
            final String chosenFlavor = selected.mapOr(new Mapper<DataFlavor, String>() {
                @Override
                public String apply(final DataFlavor flavor) {
                    return flavor.getMimeType() + '-' + flavor.getHumanPresentableName();
                }
            }, "none");
            log.debug("Using flavour: " + chosenFlavor);

        }
        return selected;
    }

    // A file list comes first, then an image, then a uri list, and after those
    // the first flavour matched by the ordered html, plain text and string filters.
    private static Maybe<DataFlavor> filterFlavors(final List<DataFlavor> flavours,
                                                   final String htmlMimeType,
                                                   final PlatformInfo ecx) {
        // The x-editlive/html filters sit ahead of those for the kit's content type, so that
        // flavour is preferred when both are offered.
        final List<Mapper<DataFlavor, Boolean>> xHtmlFilters = mimeFilters("x-editlive/html", ecx);
        final List<Mapper<DataFlavor, Boolean>> htmlFilters = mimeFilters(htmlMimeType, ecx);
        final List<Mapper<DataFlavor, Boolean>> plainTextFilters = Collections.singletonList(plainTextFilter);

        final List<Mapper<DataFlavor, Boolean>> allFilters
                = ListConcat.concat(xHtmlFilters, htmlFilters, plainTextFilters);

        final Mapper<Mapper<DataFlavor, Boolean>, Mapper<DataFlavor, Boolean>> requireString =
            new Mapper<Mapper<DataFlavor, Boolean>, Mapper<DataFlavor, Boolean>>() {
                @Override
                public Mapper<DataFlavor, Boolean> apply(final Mapper<DataFlavor, Boolean> filter) {
                    return EnumSupport.and(stringClassFilter, filter);
                }
            };
        // stringFilters repeats every mime filter with an added String representation test.
        // Because it comes first in orderedFilters, any String-backed match wins over every
        // non-String one. For example, a String text/plain flavour is chosen before a
        // Reader-backed text/html one.
        final List<Mapper<DataFlavor, Boolean>> stringFilters = Lists.mapList(requireString, allFilters);

        final List<Mapper<DataFlavor, Boolean>> prefFilterOrder;
        // On the Mac an image is tried before plain text among the fallbacks, and elsewhere plain
        // text comes first. Either way, the String-backed text filters have already been tried.
        if (EditorUtils.isMac(ecx)) {
            prefFilterOrder = ListConcat.concat(xHtmlFilters, htmlFilters,
                    Arrays.asList(imageFilter, plainTextFilter, htmlStringFilter));
        } else {
            prefFilterOrder = ListConcat.concat(xHtmlFilters, htmlFilters,
                    Arrays.asList(plainTextFilter, imageFilter, htmlStringFilter));
        }
        final List<Mapper<DataFlavor, Boolean>> orderedFilters = ListConcat.concat(stringFilters, prefFilterOrder);

        // The later lookups are handed over as thunks, so the flavour list is not scanned for them
        // here.
        final Maybe<DataFlavor> fileListOrImage = filterByFlavor(DataFlavor.javaFileListFlavor, flavours)
                .orElseMaybe(lazyFilterResult(flavours, imageFilter));
        return fileListOrImage
                .orMaybe(filterByFlavor(DataFlavor.javaFileListFlavor, flavours)
                        .orElseMaybe(lazyFilterResult(flavours, uriListFilter)))
                .orMaybe(filterByFlavor(DataFlavor.javaFileListFlavor, flavours))
                .orElseMaybe(new LazyFlavorResult(flavours, orderedFilters));
    }

    private static Maybe<DataFlavor> filterByFlavor(final DataFlavor wanted, final List<DataFlavor> all) {
        return Iterables.findFirst(flavorEqualsFilter(wanted), all);
    }

    private static Thunk<Maybe<DataFlavor>> lazyFilterResult(
            final List<DataFlavor> flavors, final Mapper<DataFlavor, Boolean> f) {
        return new Thunk<Maybe<DataFlavor>>() {
            @Override
            public Maybe<DataFlavor> get() {
                return Iterables.findFirst(f, flavors);
            }
        };
    }

    /**
     * On the version 7 legacy platform, the single prefix filter becomes three filters tried in
     * the order all, fragment, selection. A flavour with no document parameter passes the first of
     * them.
     */
    private static List<Mapper<DataFlavor, Boolean>> mimeFilters(final String mimeType, final PlatformInfo ecx) {
        final Mapper<DataFlavor, Boolean> unqualified = mimePrefixFilter(mimeType);
        if (EditorUtils.isVersion7Legacy(ecx)) {
            return Arrays.asList(
                    parameterFilter(unqualified, "all"),
                    parameterFilter(unqualified, "fragment"),
                    parameterFilter(unqualified, "selection")
            );
        } else {
            return Collections.singletonList(unqualified);
        }
    }

    /** Matches data flavours that simply start with the specified string. */
    private static Mapper<DataFlavor, Boolean> mimePrefixFilter(final String prefix) {
        return new Mapper<DataFlavor, Boolean>() {
            @Override
            public Boolean apply(final DataFlavor flavor) {
                // getMimeType includes parameters, so "text/plain; charset=utf-8;
                // class=java.lang.String" still starts with text/plain.
                return flavor.getMimeType().startsWith(prefix);
            }
        };
    }

    private static Mapper<DataFlavor, Boolean> parameterFilter(final Mapper<DataFlavor, Boolean> f, final String document) {
        return new DocumentParameterFilter(f, document);
    }

    private static Mapper<DataFlavor, Boolean> flavorEqualsFilter(final DataFlavor df) {
        return new Mapper<DataFlavor, Boolean>() {
            @Override
            public Boolean apply(final DataFlavor flavor) {
                // Uses DataFlavor.equals, so the human presentable name plays no part in the
                // match.
                return df.equals(flavor);
            }
        };
    }
}
