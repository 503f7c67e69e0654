package com.valdador.pwfl.search.results;

import com.valdador.plugin.framework.web.support.MenuItem;

import java.util.List;

import lombok.Data;

/** A page of the search's results with the number of all rows, and the actions offered on them. */
@Data
public class AdvanceProcessSearchResults {
    private List<AdvanceProcessSearchResultsRow> data;
    private long total;
    private List<MenuItem> menuItems;
}
