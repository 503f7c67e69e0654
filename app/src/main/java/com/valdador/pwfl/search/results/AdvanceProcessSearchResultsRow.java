package com.valdador.pwfl.search.results;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A row of the search's results: its process, its activity (none for a search of processes) and its cells. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AdvanceProcessSearchResultsRow {
    private String processId;
    private String activityId;
    private List<AdvanceProcessSearchResultValue> values;
}
