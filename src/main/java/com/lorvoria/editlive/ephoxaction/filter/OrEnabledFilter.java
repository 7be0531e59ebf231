/*
 * Combines several enabled filters so the result is enabled when any of them is. Listeners
 * registered here are attached to every child filter. They therefore hear each child's own change
 * events rather than changes in the combined value.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import app.editor.Mapper;
import app.editor.Predicates;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class OrEnabledFilter implements EnabledFilter {

    public OrEnabledFilter(EnabledFilter first, EnabledFilter second) {
        filters = Arrays.asList(first, second);
    }

    public OrEnabledFilter(final Collection<? extends EnabledFilter> filters) {
        // Copies the given collection, so later changes to it do not alter this filter.
        this.filters = new ArrayList<EnabledFilter>(filters);
    }

    public final EnabledFilter getFirstFilter() {
        // Returns null rather than throwing when the list is too short; getSecondFilter does the
        // same below two entries.
        return filters.isEmpty() ? null : filters.get(0);
    }

    public final EnabledFilter getSecondFilter() {
        return filters.size() < 2 ? null : filters.get(1);
    }
    
    public final boolean isEnabled() {
        return Predicates.anyMatch(ENABLED_FUNCTION, this.filters);
    }

    public final void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        for (EnabledFilter filter : filters) {
            filter.addPropertyChangeListener(propertyChangeListener);
        }
    }

    private final List<EnabledFilter> filters;

    private static final Mapper<EnabledFilter, Boolean> ENABLED_FUNCTION = new Mapper<EnabledFilter, Boolean>() {
        @Override public final Boolean apply(final EnabledFilter filter) {
            return filter.isEnabled();
        }
    };

}
