/*
 * Single-method contract returning a counted page of a user's activities, skipping the excluded
 * ones, with paging and sort options.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;

import java.util.List;

@FunctionalInterface
public interface ActivitiesProvider {

    CountedResult<?> getActivities(
        String userId,
        List<String> excludedActivities,
        Integer start,
        Integer limit,
        String sort,
        SortDirection dir
    );

}
