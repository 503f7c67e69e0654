package com.valdador.pwfl.report.search;

import com.valdador.pwfl.search.CountedResult;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A report's result: the names of its columns and its rows with their number.
 */
@Getter
@Builder
public class ReportResults {

    private final List<String> columns;
    private final CountedResult<ReportResultRow> rows;
}
