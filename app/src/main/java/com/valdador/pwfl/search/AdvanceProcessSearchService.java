/*
 * Turns a search form into the Struts search fields with AdvanceVariableFormBuilder and runs the
 * search through AdvanceProcessSearchDBHelper, either as a counted page or as a stream of rows.
 * The view variants first look up the user's search view and then search within that view; the
 * others search without a view. Every call asks the helper to check rights. Only the streaming
 * calls let the caller put array values in one row; the counted searches always pass false.
 */
package com.valdador.pwfl.search;

import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.exception.NoPermissionToProcessException;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.stream.Stream;

import javax.naming.NoPermissionException;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The advanced process search by its form: the form's fields (AdvanceVariableFormBuilder) searched
 * by AdvanceProcessSearchDBHelper, for the processes the user may view; a view's search first
 * checks that the user may open the view. Rows from start, at most limit of them.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class AdvanceProcessSearchService {

    private final AdvanceProcessSearchDBHelper advanceProcessSearchDBHelper;
    private final AdvanceVariableFormBuilder advanceVariableFormBuilder;
    private final ViewService viewService;

    public CountedResult<AdvanceSearchResult> search(String searchId, SearchFormModelDto searchForm, String userName, int start,
            int limit, String sortBy, SortDirection sortDirection, boolean isExport) {
        // The helper takes limit before start, the reverse of this method's parameters. Rights are
        // checked, no view is used, and array results stay on separate rows.
        return advanceProcessSearchDBHelper.search(searchId, advanceVariableFormBuilder.buildAdvanceFormVariables(searchForm),
                userName, limit, start, orderType(sortDirection), sortBy, true, null, isExport, false);
    }

    public CountedResult<AdvanceSearchResult> search(SearchFormModelDto searchForm, String userName, int start, int limit,
            String sortBy, SortDirection sortDirection, boolean isExport) {
        // Passes a null search id, so the search has no id to be cancelled by.
        return search(null, searchForm, userName, start, limit, sortBy, sortDirection, isExport);
    }

    public CountedResult<AdvanceSearchResult> searchView(String searchId, SearchFormModelDto searchForm, Long viewId,
            String userName, int start, int limit, String sortBy, SortDirection sortDirection, boolean isExport)
            throws NoPermissionToProcessException, NoPermissionException, ViewDoesNotExistException {
        // The user's view is looked up first, so any exception from that lookup stops the search
        // before the helper runs. The id is passed as text, so a null viewId becomes the string
        // null.
        viewService.getUserSearchView(String.valueOf(viewId));
        return advanceProcessSearchDBHelper.search(searchId, advanceVariableFormBuilder.buildAdvanceFormVariables(searchForm),
                userName, limit, start, orderType(sortDirection), sortBy, true, viewId, isExport, false);
    }

    public CountedResult<AdvanceSearchResult> searchView(SearchFormModelDto searchForm, Long viewId, String userName, int start,
            int limit, String sortBy, SortDirection sortDirection, boolean isExport)
            throws NoPermissionToProcessException, NoPermissionException, ViewDoesNotExistException {
        return searchView(null, searchForm, viewId, userName, start, limit, sortBy, sortDirection, isExport);
    }

    public Stream<AdvanceSearchResult> streamSearch(SearchFormModelDto searchForm, String userName, int start, int limit,
            String sortBy, SortDirection sortDirection, boolean isExport, boolean arrayResultsInOneRow) {
        // The streaming search takes no search id, and the caller decides whether array values
        // share one row.
        return advanceProcessSearchDBHelper.streamSearch(advanceVariableFormBuilder.buildAdvanceFormVariables(searchForm),
                userName, limit, start, orderType(sortDirection), sortBy, true, null, isExport, arrayResultsInOneRow);
    }

    public Stream<AdvanceSearchResult> streamSearchView(SearchFormModelDto searchForm, Long viewId, String userName, int start,
            int limit, String sortBy, SortDirection sortDirection, boolean isExport, boolean arrayResultsInOneRow)
            throws NoPermissionToProcessException, NoPermissionException, ViewDoesNotExistException {
        viewService.getUserSearchView(String.valueOf(viewId));
        // Runs the same view lookup as searchView before the stream is built.
        return advanceProcessSearchDBHelper.streamSearch(advanceVariableFormBuilder.buildAdvanceFormVariables(searchForm),
                userName, limit, start, orderType(sortDirection), sortBy, true, viewId, isExport, arrayResultsInOneRow);
    }

    /** The order of the Struts search: 0 ascending, 1 descending. */
    private static int orderType(SortDirection sortDirection) {
        // Any direction other than DESC sorts ascending: DESC gives 1, while ASC or null gives 0.
        return sortDirection == SortDirection.DESC ? 1 : 0;
    }
}
