package com.valdador.pwfl.web.controller.api.workflow.search.cache;

import lombok.Value;

/**
 * A row of a search's result as the group operations need it: its process and its activity (none
 * for a search of processes).
 */
@Value
public class SearchResultMeta {

    String processId;
    String activityId;
}
