package com.valdador.pwfl.search;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;

import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the advanced process search over the fields of the Struts search form: a page with the
 * count of all rows (cancellable by the search's id while it runs), or a stream of the rows.
 */
public interface AdvanceProcessSearchDBHelper {

    void cancelSearchById(String searchId);

    CountedResult<AdvanceSearchResult> search(String searchId, AdvanceVariableForm[] searchVariables, String userName, int limit,
            int start, int orderType, String sortBy, boolean checkRights, Long viewId, boolean isExport,
            boolean exportArrayResultsInOneRow);

    Stream<AdvanceSearchResult> streamSearch(AdvanceVariableForm[] searchVariables, String userName, int limit, int start,
            int orderType, String sortBy, boolean checkRights, Long viewId, boolean isExport,
            boolean exportArrayResultsInOneRow);

    List<AdvanceSearchVariableTable> getSearchVariablesForView(Long viewId) throws ViewDoesNotExistException;
}
