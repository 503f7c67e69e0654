package com.valdador.pwfl.web.controller.api.documents;

import com.valdador.pwfl.search.SortDirection;

import java.util.List;

/**
 * The type Document full text search dto.
 */
public class DocumentFullTextSearchDto {

	/**
	 * Empty or null makes the controller return an empty page without searching.
	 */
	private String phrase;
	/**
	 * Ids of document classes to search. Only classes whose index directory exists and is not
	 * empty are searched.
	 */
	private List<Long> selectedClasses;
	private Boolean showContent;
	/**
	 * Offset and page size handed to Paginator.viewPageByOffset after all matches have been
	 * collected and filtered.
	 */
	private Integer start;
	private Integer limit;
	/**
	 * These defaults apply when the request body leaves these fields out.
	 */
	private String sortBy = "score";
	private SortDirection sortDirection = SortDirection.DESC;

	/**
	 * Gets phrase.
	 *
	 * @return the phrase
	 */
	public String getPhrase() {
		return this.phrase;
	}

	/**
	 * Gets selected classes.
	 *
	 * @return the selected classes
	 */
	public List<Long> getSelectedClasses() {
		return this.selectedClasses;
	}

	/**
	 * Gets show content.
	 *
	 * @return the show content
	 */
	public Boolean getShowContent() {
		return this.showContent;
	}

	/**
	 * Gets start.
	 *
	 * @return the start
	 */
	public Integer getStart() {
		return this.start;
	}

	/**
	 * Gets limit.
	 *
	 * @return the limit
	 */
	public Integer getLimit() {
		return this.limit;
	}

	/**
	 * Gets sort by.
	 *
	 * @return the sort by
	 */
	public String getSortBy() {
		return this.sortBy;
	}

	/**
	 * Gets sort direction.
	 *
	 * @return the sort direction
	 */
	public SortDirection getSortDirection() {
		return this.sortDirection;
	}

	/**
	 * Sets phrase.
	 *
	 * @param phrase the phrase
	 */
	public void setPhrase(final String phrase) {
		this.phrase = phrase;
	}

	/**
	 * Sets selected classes.
	 *
	 * @param selectedClasses the selected classes
	 */
	public void setSelectedClasses(final List<Long> selectedClasses) {
		this.selectedClasses = selectedClasses;
	}

	/**
	 * Sets show content.
	 *
	 * @param showContent the show content
	 */
	public void setShowContent(final Boolean showContent) {
		this.showContent = showContent;
	}

	/**
	 * Sets start.
	 *
	 * @param start the start
	 */
	public void setStart(final Integer start) {
		this.start = start;
	}

	/**
	 * Sets limit.
	 *
	 * @param limit the limit
	 */
	public void setLimit(final Integer limit) {
		this.limit = limit;
	}

	/**
	 * Sets sort by.
	 *
	 * @param sortBy the sort by
	 */
	public void setSortBy(final String sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * Sets sort direction.
	 *
	 * @param sortDirection the sort direction
	 */
	public void setSortDirection(final SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}
}
