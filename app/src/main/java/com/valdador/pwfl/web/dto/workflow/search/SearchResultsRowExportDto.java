package com.valdador.pwfl.web.dto.workflow.search;

import com.valdador.pwfl.search.results.AdvanceProcessSearchResultValue;

import java.util.List;

import lombok.Data;

/** A row of the search's results the client selected for an export. */
@Data
public class SearchResultsRowExportDto {
    private String processId;
    private String activityId;
    private List<AdvanceProcessSearchResultValue> values;
}
