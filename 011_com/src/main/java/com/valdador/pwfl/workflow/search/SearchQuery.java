/*
 * Holds a user name and an array of advanced-search variable forms and runs them as a search for
 * the first N rows. Protected helpers let subclasses activate variables and set or inspect their
 * values by name before querying; they change the shared array in place. The search services are
 * looked up from the Spring context at query time, so the class needs no injection.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.search.AdvanceProcessSearchService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SearchFormModelBuilder;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.Sneaky;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class SearchQuery {

	protected final AdvanceVariableForm[] searchVariables;

	protected String user;

	@Getter
	protected String externalSortProperty;

	@Getter
	protected SortDirection externalSortDirection;

	public SearchQuery(String user, AdvanceVariableForm[] searchVariables, String externalSortProperty,
					   SortDirection externalSortDirection) {
		this.searchVariables = searchVariables;
		this.user = user;
		this.externalSortProperty = externalSortProperty;
		this.externalSortDirection = externalSortDirection;
	}

	/**
	 * Leaves the sort property and direction null, and they are passed to the search service as
	 * they are.
	 */
	public SearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		this.user = user;
		this.searchVariables = searchVariables;
	}

	public List<AdvanceSearchResult> queryFirst(int count) {
		return getAdvanceSearchResults(count, null);
	}

	public List<AdvanceSearchResult> queryFirst(int count, String viewId) {
		return getAdvanceSearchResults(count, viewId);
	}

	/**
	 * Always reads from offset 0 with count as the page size. A non-blank viewId runs a view
	 * search, e.g. "12" becomes Long 12; a non-numeric id throws NumberFormatException. searchView
	 * is called through Sneaky.throwing.
	 */
	private List<AdvanceSearchResult> getAdvanceSearchResults(int count, String viewId) {
		SearchFormModelBuilder searchFormModelBuilder = SpringContext.getBean(SearchFormModelBuilder.class);
		AdvanceProcessSearchService advanceProcessSearchService = SpringContext.getBean(AdvanceProcessSearchService.class);
		SearchFormModelDto searchFormModelDto = searchFormModelBuilder.buildSearchFormModel(searchVariables);
		CountedResult<AdvanceSearchResult> searchResults;
		if (StringUtils.isNotBlank(viewId)) {
			searchResults = Sneaky.throwing(
					() -> advanceProcessSearchService.searchView(searchFormModelDto, Long.valueOf(viewId), user, 0, count,
							externalSortProperty, externalSortDirection, false));
		} else {
			searchResults = advanceProcessSearchService.search(searchFormModelDto, user, 0, count,
					externalSortProperty, externalSortDirection, false);
		}
		return searchResults.getData();
	}

	/**
	 * Only the first variable with this name is marked active; null entries are skipped, and an
	 * unknown name changes nothing.
	 */
	protected void selectVariable(String name) {
		for (AdvanceVariableForm var : searchVariables) {
			if (var != null && name.equals(var.getName())) {
				var.setActive("on");
				break;
			}
		}
	}

	protected void setCondition(String name, String value) {
		for (AdvanceVariableForm var : searchVariables) {
			if (var != null && name.equals(var.getName())) {
				var.setValue(value);
				break;
			}
		}
	}

	protected boolean hasCondition(String name, String value) {
		for (AdvanceVariableForm var : searchVariables) {
			if (var != null && name.equals(var.getName())) {
				// A null value counts as empty, so hasCondition(name, "") is true for an unset
				// variable. Only the first variable with the name is compared.
				String varValue = var.getValue() == null ? "" : var.getValue();
				return varValue.equals(value);
			}
		}
		return false;
	}

	/**
	 * Unlike hasCondition, this checks every variable with the name and matches on substring, e.g.
	 * "ab" matches "cab".
	 */
	protected boolean containsCondition(String name, String value) {
		return Arrays.stream(searchVariables)
				.filter(Objects::nonNull)
				.filter(x-> name.equals(x.getName()))
				.anyMatch(var -> {
					String varValue = var.getValue() == null ? "" : var.getValue();
					return varValue.contains(value);
				});
	}

	/**
	 * Returns the live array, so changes by callers affect later queries.
	 */
	public AdvanceVariableForm[] getSearchVariables() {
		return searchVariables;
	}


}
