/*
 * Plugin section under a fixed key that passes a search result's view id, search type, query and
 * row count to whatever renders the result menu. Each typed getter checks the stored type before
 * casting, so asking for the wrong kind of query fails with IllegalStateException.
 */
package com.valdador.pwfl.workflow.search;

import com.valdador.plugin.framework.web.support.Section;

import org.springframework.util.Assert;

public class SearchResultActionSection extends Section {

	public static final String KEY = "system.search.result.menu";

	private String viewId;
	private SearchType type;
	private SearchQuery query;
	private int count;

	public static enum SearchType {
		PROCESS, ACTIVITY
	}

	public SearchResultActionSection(String viewId, SearchType type, SearchQuery query, int count) {
		super(KEY);
		this.viewId = viewId;
		this.count = count;
		this.query = query;
		this.type = type;
	}

	public SearchType getSearchType() {
		return type;
	}

	public ProcessSearchQuery getProcessSearchQuery() {
		Assert.state(type == SearchType.PROCESS, "[Assertion failed] - this state invariant must be true");
		return (ProcessSearchQuery) query;
	}

	public ActivitySearchQuery getActivitySearchQuery() {
		Assert.state(type == SearchType.ACTIVITY, "[Assertion failed] - this state invariant must be true");
		return (ActivitySearchQuery) query;
	}

	/**
	 * The row count is whatever the creator passed in; nothing recomputes it from the query.
	 */
	public int count() {
		return count;
	}

	public String getViewId() {
		return viewId;
	}
}
