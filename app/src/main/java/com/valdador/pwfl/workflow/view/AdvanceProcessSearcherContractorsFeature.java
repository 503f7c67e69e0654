package com.valdador.pwfl.workflow.view;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.search.SearchCancellationHandler;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The advanced process search as the search helpers call it: the engine's search
 * (DBManagement.AdavanceProcessSearch) over the form's fields, limit rows from start (all for 0),
 * adding the number of all the rows found to countQuery, in place of the count query that the
 * engine's search needs none of. The engine's search runs in memory, so there is no query for a
 * cancellation handler to stop.
 */
public final class AdvanceProcessSearcherContractorsFeature {

    private AdvanceProcessSearcherContractorsFeature() {
    }

    public static ArrayList<AdvanceSearchResult> search(AdvanceVariableForm[] searchVariables,
            SearchCancellationHandler cancellationHandler, String userName, int limit, int start, int orderType, String sortBy,
            Vector<String> countQuery, boolean checkRights, boolean isExport, boolean onlyContractors, boolean distinct,
            boolean withViewVariables, Long viewId, boolean exportArrayResultsInOneRow) {
        return new DBManagement().AdavanceProcessSearch(searchVariables, userName, limit, start, orderType, sortBy, countQuery,
                checkRights, null, viewId == null ? null : viewId.toString());
    }

    public static ArrayList<AdvanceSearchResult> search(AdvanceVariableForm[] searchVariables, String userName, int limit,
            int start, int orderType, String sortBy, Vector<String> countQuery, boolean checkRights, boolean isExport,
            boolean onlyContractors, boolean distinct, boolean withViewVariables, Long viewId, boolean exportArrayResultsInOneRow) {
        return search(searchVariables, null, userName, limit, start, orderType, sortBy, countQuery, checkRights, isExport,
                onlyContractors, distinct, withViewVariables, viewId, exportArrayResultsInOneRow);
    }
}
