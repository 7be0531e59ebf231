/*
 * Builds the source-list section of a media form: a heading, then a scrollable grid of SourceRow
 * rows kept by a RowList and seeded from the given sources. Each row's add button inserts a new
 * row after it, and its remove button removes it through that shared RowList. The returned
 * ComponentHolder reads the rows only when getPayload is called, so its payload reflects the
 * user's edits at that moment.
 */
package app.editor;

import net.miginfocom.swing.MigLayout;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class MediaSourcesPanel extends JPanel {
    /**
     * Adds its components straight into the caller's panel, and the holder returns that same panel
     * as its component.
     */
    public static ComponentHolder<List<Source>> buildPanel(final JPanel panel, final MediaKind kind,
            final List<Format> formats,
            List<Source> sources) {
        JLabel label = ComponentFactory.newLabel(ResourceStrings.getString(1644));
        panel.add(label, "span, shrinky");
        JPanel surface = new ScrollablePanel();
        surface.setLayout(new MigLayout("ins 0", "[pref!][fill,grow][pref!][pref!]"));
        final RowList rows = new RowList(surface);
        JScrollPane scrollpane = new JScrollPane(surface);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());
        scrollpane.setOpaque(false);
        scrollpane.getViewport().setOpaque(false);
        panel.add(scrollpane, "span, growx, hmin 115");
        // Wrapping each Source in a Maybe lets existing sources and the blank row go through the
        // same SourceRow.create call.
        List sourceRows = Lists.mapList(Maybe.someFunction(), sources);
        Maybe<Source> emptyMaybe = Maybe.empty();
        // Always show at least one (empty) row
        List<Maybe<Source>> payload = sourceRows.isEmpty() ? Collections.singletonList(emptyMaybe) : sourceRows;
        rows.addAll(Lists.mapList(new Mapper() {
            @Override
            public Object apply(Object t) {
                Maybe<Source> source = (Maybe<Source>) t;
                return SourceRow.create(formats,
                        new InsertAfterConsumer(rows, formats),
                        new Handler<SourceRow>() {
                            @Override
                            public void accept(SourceRow row) {
                                rows.remove(row);
                            }
                        },
                        source);
            }
        }, payload));
        // rows is captured here, so rows added or removed later are part of each getPayload
        // result.
        return new ComponentHolder() {
            @Override
            public Object getPayload() {
                List optionals = Lists.mapList(new Mapper() {
                    @Override
                    public Object apply(Object t) {
                        SourceRow r = (SourceRow) t;
                        // A row whose URL field is empty yields Maybe.empty() here, tagged with
                        // the panel's kind.
                        return r.toSource(kind);
                    }
                }, rows.getRows());
                return Options.flattenToList(optionals);
            }

            @Override
            public Component getComponent() {
                return panel;
            }
        };
    }
}
