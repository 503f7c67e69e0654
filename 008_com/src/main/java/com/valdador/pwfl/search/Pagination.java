/*
 * Holds the sort order and the start/limit window for a paged search. Instances come only from
 * create, which rejects a missing sorter or a blank sort property. The setters can later replace
 * any field without those checks.
 */
package com.valdador.pwfl.search;

import org.apache.commons.lang.StringUtils;

public class Pagination {
	private Sorter sorter;
	private Integer start;
	private Integer limit;

	private Pagination() {
	}

	private Pagination(Sorter sorter, Integer start, Integer limit) {
		this.sorter = sorter;
		this.start = start;
		this.limit = limit;
	}

	/**
	 * The start and limit values are not checked here and may be null.
	 */
	public static Pagination create(Sorter sorter, Integer start, Integer limit) {
		if (sorter == null) {
			throw new PaginationException("Sorter cannot be null.");
		}
		if (StringUtils.isBlank(sorter.getProperty())) {
			throw new PaginationException("Sort property cannot be null or empty.");
		}
		return new Pagination(sorter, start, limit);
	}

	public Sorter getSorter() {
		return sorter;
	}

	public void setSorter(Sorter sorter) {
		this.sorter = sorter;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
