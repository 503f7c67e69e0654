package com.valdador.pwfl.search.results;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A cell of the search's results: its column, its value and how it is shown (a distinction's colours). */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdvanceProcessSearchResultValue {
    private String columnId;
    private String value;
    private Map<String, String> metaValue;
}
