package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.ephoxaction.filter.OrEnabledFilter;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Joins enabled filters: any of them, all of them, or the opposite of one.
 */
public final class EnabledFilters {

    private EnabledFilters() {
    }

    /** @return a filter enabled when any of the filters is. */
    public static EnabledFilter anyOf(Collection<? extends EnabledFilter> filters) {
        return new OrEnabledFilter(filters);
    }

    /** @return a filter enabled when all of the filters are. */
    public static EnabledFilter allOf(EnabledFilter... filters) {
        return combine(Arrays.asList(filters));
    }

    /** @return a filter enabled when all of the filters are. */
    public static EnabledFilter combine(Collection<? extends EnabledFilter> filters) {
        // The filters are copied, so later changes to the caller's collection do not affect this
        // filter.
        final List<EnabledFilter> all = new ArrayList<EnabledFilter>(filters);
        return new EnabledFilter() {
            public boolean isEnabled() {
                // With no filters this is always enabled.
                for (EnabledFilter filter : all) {
                    if (!filter.isEnabled()) {
                        return false;
                    }
                }
                return true;
            }

            // The listener is registered with every part. It hears each part's own change, with
            // that part's values, even when the combined result stays the same.
            public void addPropertyChangeListener(PropertyChangeListener listener) {
                for (EnabledFilter filter : all) {
                    filter.addPropertyChangeListener(listener);
                }
            }
        };
    }

    /** @return a filter enabled when the given one is not. */
    public static EnabledFilter not(final EnabledFilter filter) {
        return new EnabledFilter() {
            public boolean isEnabled() {
                return !filter.isEnabled();
            }

            public void addPropertyChangeListener(PropertyChangeListener listener) {
                // The listener receives the inner filter's events, and their values are not
                // inverted.
                filter.addPropertyChangeListener(listener);
            }
        };
    }
}
