/*
 * Request body for the search view sync endpoint: the inherited mapping data plus the list of
 * views to apply. The list is empty by default, so a body without views processes none.
 */
package com.valdador.pwfl.tenancy.synchronization.search;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

import java.util.List;

public class SearchViewsMapping extends SynchronizationMapping {

    private List<SearchViewSnapshot> views = Lists.newArrayList();

    public List<SearchViewSnapshot> getViews() {
        return views;
    }

    public void setViews(List<SearchViewSnapshot> views) {
        this.views = views;
    }

}
